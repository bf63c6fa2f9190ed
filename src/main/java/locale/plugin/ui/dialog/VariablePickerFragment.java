/*
 * Shows the relevant variables as a list of descriptions. On a tap, it sends the picked variable's
 * name to the hosting activity together with the id of the text field it was opened for.
 * newInstance stores both the id and the list in the arguments, so they are still there when
 * onCreateDialog runs, including after the fragment is recreated.
 */
package locale.plugin.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.zenrotro.taskernow.ui.relvevantVariables.RelevantVariable;

import java.util.ArrayList;

/**
 * Lists the relevant variables; the picked one's name goes to the activity's insertText for the
 * bound field.
 */
public class VariablePickerFragment extends DialogFragment {

    public static final String TAG = "variable_picker";

    public interface Listener {
        void insertText(int viewId, String text);
    }

    public static VariablePickerFragment newInstance(int textViewId, ArrayList<RelevantVariable> variables) {
        VariablePickerFragment fragment = new VariablePickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("view", textViewId);
        arguments.putSerializable("variables", variables);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int viewId = getArguments().getInt("view");
        // The list is read back as the ArrayList stored by newInstance, hence the unchecked cast.
        final ArrayList<RelevantVariable> variables =
                (ArrayList<RelevantVariable>) getArguments().getSerializable("variables");
        // Rows show descriptions only. The index of a tapped row is also the index into variables,
        // so the two arrays must keep the same order.
        String[] names = new String[variables.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = variables.get(i).getDescription();
        return new AlertDialog.Builder(getActivity())
                .setItems(names, (dialog, which) -> ((Listener) getActivity())
                        .insertText(viewId, variables.get(which).getName().split("\n", 2)[0]))
                .create();
    }
}
