/*
 * Drives the plug-in protocol from the host's side. Editors are opened through `TaskerHost`, then
 * saved, cancelled or given variables, and their results are read back. The test also covers how a
 * bundle that cannot be read is emptied, how a configurer checks the action type, how an unknown
 * action is reported, and that the finish signal needs a completion intent.
 */
package com.zenrotro.taskernow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.EditText;

import com.zenrotro.taskernow.receivers.FireReceiver;
import com.zenrotro.taskernow.ui.FireTextToSpeech;
import com.zenrotro.taskernow.ui.QueryNoMatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import actions.StopRecognizeHelper;
import actions.TextToSpeechHelper;
import plugin.BundleScrubber;
import standin.TaskerHost;
import tasker.TaskerPlugin;

/** The plug-in protocol as the host drives it: editing, results, scrubbing. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Each test gets a fresh host.
     */
    private final TaskerHost host = new TaskerHost();

    @Test
    public void editorSavesBundleTruncatedBlurbAndVariables() {
        // The text has 72 characters; with the 15-character "Voice command: " prefix that makes
        // 87, and the blurb keeps only the first 60.
        String text = "a very long command that is spoken to every voice command event there is";
        FireTextToSpeech editor = host.open(FireTextToSpeech.class, null);
        ((EditText) editor.findViewById(R.id.editTextText)).setText(text);
        shadowOf(editor).clickMenuItem(R.id.twofortyfouram_locale_menu_save);

        TaskerHost.Edit saved = host.result(editor);
        assertEquals(Activity.RESULT_OK, saved.resultCode);
        assertEquals(text, saved.bundle.getString("com.zenrotro.taskernow.extra.TEXT"));
        assertEquals(("Voice command: " + text).substring(0, 60), saved.blurb);
        // The replace-keys extra names the text key, so the host substitutes its variables in that
        // value.
        assertEquals("com.zenrotro.taskernow.extra.TEXT",
                saved.bundle.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"));

        // The no-match editor sets its result without a save click.
        TaskerHost.Edit noMatch = host.result(host.open(QueryNoMatchActivity.class, null));
        assertEquals("No match", noMatch.blurb);
        // Each relevant-variable entry starts with the name followed by a newline, and the rest of
        // its fields follow.
        assertTrue(noMatch.relevantVariables[0].startsWith("%tntext\n"));
    }

    @Test
    public void editorWithoutActionBarCreatesItsMenu() {
        // The editor is built under a theme without an action bar, with the host as its caller and
        // a host icon registered before setup.
        ActivityController<FireTextToSpeech> controller = Robolectric.buildActivity(FireTextToSpeech.class);
        controller.get().setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
        shadowOf(controller.get()).setCallingPackage(TaskerHost.PACKAGE);
        shadowOf(Android.app().getPackageManager()).setApplicationIcon(TaskerHost.PACKAGE, new ColorDrawable(Color.BLUE));
        FireTextToSpeech editor = controller.setup().get();
        assertNull(editor.getActionBar());
        // With no action bar, the editor still builds its options menu and reports success.
        assertTrue(editor.onCreateOptionsMenu(new RoboMenu(editor)));
    }

    @Test
    public void dontSaveGivesNoResult() {
        // Opening with a saved bundle fills the field from it.
        FireTextToSpeech editor = host.open(FireTextToSpeech.class, TextToSpeechHelper.createBundle("hi"));
        assertEquals("hi", ((EditText) editor.findViewById(R.id.editTextText)).getText().toString());
        // "Don't save" finishes the editor as cancelled and gives back no bundle.
        shadowOf(editor).clickMenuItem(R.id.twofortyfouram_locale_menu_dontsave);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, host.result(editor).resultCode);
        assertNull(host.result(editor).bundle);
    }

    @Test
    public void pickedVariableLandsAtTheCursor() {
        FireTextToSpeech editor = host.open(FireTextToSpeech.class, null);
        EditText field = editor.findViewById(R.id.editTextText);
        field.setText("say  now");
        // The cursor sits at index 4, between the two spaces, so the picked "%location" lands
        // there, giving "say %location now".
        field.setSelection(4);
        editor.findViewById(R.id.variable).performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(0);
        assertEquals("say %location now", field.getText().toString());
    }

    /** A value that can't be read back, like a class this app does not have. */
    public static class Unreadable implements Parcelable {
        public void writeToParcel(Parcel dest, int flags) {}
        public int describeContents() { return 0; }
        public static final Creator<Unreadable> CREATOR = new Creator<Unreadable>() {
            public Unreadable createFromParcel(Parcel in) { throw new IllegalStateException("unknown class"); }
            public Unreadable[] newArray(int size) { return new Unreadable[size]; }
        };
    }

    @Test
    public void unreadableBundleIsScrubbed() {
        Bundle sent = new Bundle();
        sent.putString("text", "x");
        sent.putParcelable("evil", new Unreadable());
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(sent);
        parcel.setDataPosition(0);
        // The bundle is read back with an entry whose creator throws.
        Bundle received = parcel.readBundle(Unreadable.class.getClassLoader());
        parcel.recycle();

        // Scrubbing reports true and empties the bundle, dropping the readable "text" entry as
        // well.
        assertTrue(BundleScrubber.scrub(received));
        assertTrue(received.isEmpty());
        Bundle fine = TextToSpeechHelper.createBundle("hi");
        // A readable bundle gives false and keeps its contents.
        assertFalse(BundleScrubber.scrub(fine));
        assertEquals("hi", fine.getString("com.zenrotro.taskernow.extra.TEXT"));
    }

    @Test
    public void configurerValidatesOnlyItsOwnActionType() {
        // Only a bundle of this configurer's own action type is accepted; another type or null is
        // refused.
        assertTrue(new TextToSpeechHelper().validate(TextToSpeechHelper.createBundle("hi")));
        assertFalse(new TextToSpeechHelper().validate(StopRecognizeHelper.createBundle(Android.app())));
        assertFalse(new TextToSpeechHelper().validate(null));
    }

    @Test
    public void badActionIsReportedOnlyOnOrderedBroadcasts() {
        Bundle bad = new Bundle();
        // Action 99 is not a known action, and the ordered fire reports code 2.
        bad.putInt("com.zenrotro.taskernow.extra.ACTION", 99);
        assertEquals(2, host.fire(bad, -1).code);

        // a plain broadcast has no result to set: reportResult must not try
        new FireReceiver().onReceive(Android.app(), new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bad));
    }

    @Test
    public void signalFinishWithoutCompletionIntentSendsNothing() {
        // With no completion intent, `signalFinish` returns false and sends no broadcast.
        assertFalse(TaskerPlugin.Setting.signalFinish(Android.app(), new Intent(), -1, new Bundle()));
        assertTrue(shadowOf(Android.app()).getBroadcastIntents().isEmpty());
    }
}
