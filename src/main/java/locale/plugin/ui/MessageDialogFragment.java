/*
 * Shows an alert dialog whose title and message come from string resource ids held in the fragment
 * arguments. newInstance stores the ids under "title" and "msg", and onCreateDialog reads them
 * back, so a fragment recreated by the system rebuilds the same dialog.
 */
package locale.plugin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * Basic message dialog to show simple messages to the user.
 */
public class MessageDialogFragment extends DialogFragment
{
    public static MessageDialogFragment newInstance(int titleId, int messageId) {
        MessageDialogFragment message = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleId);
        bundle.putInt("msg", messageId);
        message.setArguments(bundle);
        return message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int msg = getArguments().getInt("msg");
        SpannableString message = new SpannableString(getResources().getString(msg));
        // Web and email addresses in the message become tappable links. The OK button has no
        // listener, so it only dismisses the dialog.
        Linkify.addLinks(message, Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES);
        return new AlertDialog.Builder(getActivity()).
                setTitle(title).
                setMessage(message).
                setPositiveButton(android.R.string.ok, null)
                .create();
    }

}
