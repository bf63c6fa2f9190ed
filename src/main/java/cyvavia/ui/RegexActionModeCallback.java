/*
 * Provides the text-selection action mode for a sentence row's EditText, whose menu offers two
 * ways to turn the selected text into a variable. On a click the text is split at the selection
 * into before, selected and after parts. A selection already enclosed in angle brackets is
 * rejected with a toast. Otherwise the parts go to the VariableActionListener, which does the
 * rewrite; the all-variables path also passes the row's adapter position.
 */
package cyvavia.ui;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrotro.taskernow.R;

/**
 * Action mode callback for the sentence adapter editText, allows the creation of variables.
 */
public class RegexActionModeCallback implements ActionMode.Callback {

    private EditText editText;
    private Context context;
    private VariableActionListener listener;

    private SentenceViewHolder viewHolder;

    public RegexActionModeCallback(Context context, EditText editText,
                                   SentenceViewHolder viewHolder,
                                   VariableActionListener listener) {
        this.editText = editText;
        this.context = context;
        this.viewHolder = viewHolder;
        this.listener = listener;
    }

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.create_var, menu);
        return true;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so the inflated items stay
        // as they are.
        return false;
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        String selectedText = editText.getText().toString().substring(start, end);
        // For "turn on wifi" with "on" selected (start 5, end 7), selectedText is "on", beforeText
        // is "turn " and afterText is " wifi".
        String beforeText = editText.getText().toString().substring(0, start);
        String afterText;
        if (end >= editText.getText().toString().length()) {
            afterText = "";
        } else {
            afterText = editText.getText().toString()
                    .substring(end, editText.getText().toString().length());
        }

        switch (item.getItemId()) {
            case R.id.create_all_var:
                // The selection is already wrapped in <...>
                if (start > 0 && end < editText.getText().toString().length() &&
                        editText.getText().toString().charAt(start-1) == '<' &&
                        editText.getText().toString().charAt(end) == '>') {
                    Toast.makeText(context, R.string.error_var, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // The position is read at click time, so it is the row's current place in the
                // adapter, which the listener receives as the row to leave out.
                listener.createAllVariables(editText, selectedText, beforeText,
                        afterText, viewHolder.getAdapterPosition());
                return true;
            case R.id.create_single_var:
                if (start > 0 && end < editText.getText().toString().length() &&
                        editText.getText().toString().charAt(start-1) == '<' &&
                        editText.getText().toString().charAt(end) == '>') {
                    Toast.makeText(context, R.string.error_var, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // Only the surrounding parts are passed; the selected text itself is not sent on
                // this path.
                listener.createSingleVariable(editText, beforeText, afterText);
                return true;
        }
        // Any other menu item is not handled here, and false lets the framework deal with it.
        return false;
    }

    @Override public void onDestroyActionMode(ActionMode mode) {}
}
