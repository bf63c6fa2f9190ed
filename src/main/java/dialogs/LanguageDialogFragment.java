/*
 * Shows a list dialog of the speech recognizer's languages. onCreate sends an ordered broadcast
 * that asks the recognizer for its languages. When the answer arrives, the receiver fills the
 * shared list and tells the hosting activity, which is expected to call refresh so that the
 * adapter built in onCreateDialog redraws. A tap hands the chosen tag to the activity's
 * onLanguageSelected. Both callbacks cast the activity to Listener, so the hosting activity must
 * implement it.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the languages that the speech recognizer supports. They are asked for with the
 * recognizer's voice-details broadcast; its answer goes to the listener's onLanguageDialogRefresh,
 * which calls refresh. A picked tag goes to onLanguageSelected.
 */
public class LanguageDialogFragment extends DialogFragment {

    public static final String TAG = "language_dialog";

    public interface Listener {
        void onLanguageSelected(String tag);

        void onLanguageDialogRefresh();
    }

    /**
     * The broadcast receiver and the adapter share this list. It is filled in place rather than
     * replaced, so the adapter, which wraps this same list, sees the new items.
     */
    private final ArrayList<String> languages = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /**
     * Does nothing until onCreateDialog has built the adapter. An early call loses nothing,
     * because the adapter reads the list when it is created.
     */
    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        // getVoiceDetailsIntent targets the recognizer's own receiver when one is known. When it
        // returns null, the plain language-details action is broadcast instead.
        Intent details = RecognizerIntent.getVoiceDetailsIntent(activity);
        if (details == null)
            details = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        // The broadcast is ordered so that the receiver passed here runs last, after the
        // recognizer has put its answer into the result extras. Activity.RESULT_OK is the starting
        // result code.
        activity.sendOrderedBroadcast(details, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<String> supported = getResultExtras(true)
                        .getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                // When the answer holds no language list, the previous list is kept and no refresh
                // is requested.
                if (supported == null)
                    return;
                languages.clear();
                languages.addAll(supported);
                ((Listener) activity).onLanguageDialogRefresh();
            }
        }, null, Activity.RESULT_OK, null, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter wraps the languages field itself, so later changes to that list show up
        // after refresh.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, languages);
        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, (dialog, which) ->
                        ((Listener) getActivity()).onLanguageSelected(languages.get(which)))
                .create();
    }
}
