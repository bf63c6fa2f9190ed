package cyvavia.ui;

import android.widget.EditText;

/**
 * Listener for getting callbacks from the RegexActionModeCallback for when a variable is created.
 */
public interface VariableActionListener {
    void createSingleVariable(EditText from, String begin, String end);
    /**
     * The sequence is the selected text. The except value comes from the view holder's getAdapterPosition().
     */
    void createAllVariables(EditText from, String sequence, String begin, String end,
                            int except);
}
