/*
 * Runs every plug-in job end to end and prints what came back at each step. For each step,
 * `configure` fills an editor activity, saves it and returns the saved bundle, and the host fires
 * that bundle. The test then drives the Android side: it starts the queued service, feeds results
 * or errors into the shadow speech recognizer, answers the notification and runs the scheduled
 * job. `lastQuery` reports the newest event query the host recorded. The steps share one host, the
 * installed recognizer and the step 1 `recognize` bundle, so their order matters: events added in
 * steps 4, 5 and 8 stay registered for all later steps.
 */
package com.zenrotro.taskernow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;
import com.zenrotro.taskernow.receivers.ReplyReceiver;
import com.zenrotro.taskernow.ui.DetectLang;
import com.zenrotro.taskernow.ui.FireBestMatchActivity;
import com.zenrotro.taskernow.ui.FireRecognizerActivity;
import com.zenrotro.taskernow.ui.FireStopRecognize;
import com.zenrotro.taskernow.ui.FireTextToSpeech;
import com.zenrotro.taskernow.ui.GoogleNowActivity;
import com.zenrotro.taskernow.ui.NotifyActivity;
import com.zenrotro.taskernow.ui.QueryActivity;
import com.zenrotro.taskernow.ui.QueryNoMatchActivity;
import com.zenrotro.taskernow.ui.QueryRecFailed;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import standin.TaskerHost;

/**
 * The start: drives every job as Tasker would, through the host stand-in, under Robolectric with
 * the real manifest and resources, and prints what the plug-in returned at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * One host for the whole run, so the events it is given and the queries it records accumulate
     * from step to step.
     */
    private final TaskerHost host = new TaskerHost();

    /** Types into the editor's fields (id, text), picks a match type when given, saves. */
    private Bundle configure(Class<? extends Activity> editor, FilterType type, Object... fields) {
        // A null bundle opens the editor blank, as for a new action or event.
        Activity screen = host.open(editor, null);
        // `fields` holds pairs of view id and text, such as (`R.id.editText1`, "turn <what> on");
        // an odd count would index past the end at `fields[i + 1]`.
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        // The spinner position is taken from the enum ordinal, so the spinner entries must follow
        // the declaration order of `FilterType`.
        if (type != null)
            ((Spinner) screen.findViewById(R.id.spinner)).setSelection(type.ordinal());
        // The language editor gets its first three list rows checked; step 2's label names them as
        // English, Spanish and French.
        if (screen instanceof DetectLang)
            for (int i = 0; i < 3; i++)
                ((ListView) screen.findViewById(R.id.langListView)).setItemChecked(i, true);
        // Lets queued main-thread work run, so that `isFinishing` reflects editors that close on
        // their own.
        ShadowLooper.idleMainLooper();
        // An editor that already finished itself has set its result, so pressing save is skipped
        // for it.
        if (!screen.isFinishing())
            shadowOf(screen).clickMenuItem(R.id.twofortyfouram_locale_menu_save);
        // The host reads back the result code, bundle, blurb and relevant variables that the
        // activity set.
        TaskerHost.Edit saved = host.result(screen);
        // Relevant-variable entries contain newlines (`ProtocolTest` shows "%tntext\n..."), so the
        // newlines are replaced to keep each printed line whole.
        System.out.println("   saved \"" + saved.blurb + "\""
                + (saved.relevantVariables == null ? "" : ", variables " + Arrays.toString(saved.relevantVariables).replace("\n", " ")));
        return saved.bundle;
    }

    private static void say(String step) {
        System.out.println(step);
    }

    /**
     * Wraps the newest `SpeechRecognizer`, so call it only after the recognition service has been
     * started and has created one.
     */
    private static ShadowSpeechRecognizer recognizer() {
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private String lastQuery() {
        // Takes the last recorded query; this throws if no event has been queried yet.
        TaskerHost.Answer answer = host.queries.get(host.queries.size() - 1);
        // Keeps only the simple class name, e.g. "com.zenrotro.taskernow.ui.QueryActivity" becomes
        // "QueryActivity".
        return answer.editor.substring(answer.editor.lastIndexOf('.') + 1) + " event: " + answer;
    }

    @Test
    public void run() throws Exception {
        // The recognizer must be installed before any recognize action is fired.
        Android.installRecognizer();
        // Overlay permission is granted here because step 6 only starts its activity when overlays
        // are allowed (see `ReceiversTest`).
        ShadowSettings.setCanDrawOverlays(true);

        say("1. Recognize speech (template \"turn <what> on\", the recognizer hears \"turn the lights on\")");
        Bundle recognize = configure(FireRecognizerActivity.class, FilterType.TEMPLATE, R.id.editText1, "turn <what> on");
        // The second argument is passed on as the timeout extra (`ReceiversTest` fires 4000 and
        // reads it back); here it is -1.
        TaskerHost.Answer answer = host.fire(recognize, -1);
        // Runs the service that the fire just started; the recognizer only exists from this point
        // on.
        ServiceController<?> service = Android.startNextService();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("turn the lights on")));
        // The heard text "turn the lights on" fits the template, so %what becomes "the lights".
        recognizer().triggerOnResults(heard);
        // Delivers the broadcasts and callbacks that the recognition result queued.
        ShadowLooper.idleMainLooper();
        say("   fired: " + answer);

        say("2. Detect language (English, Spanish, French) of \"¿Dónde está la estación de tren?\"");
        answer = host.fire(configure(DetectLang.class, null, R.id.originalText, "¿Dónde está la estación de tren?"), -1);
        Android.startNextService();
        // Waits up to 20000 for the helper's finish signal before the answer is printed.
        host.awaitFinish(answer, 20000);
        say("   fired: " + answer);

        say("3. Best match of \"kitchen lights\" among \"garage door, kitchen light, bedroom light\"");
        answer = host.fire(configure(FireBestMatchActivity.class, null, R.id.editTextInput, "kitchen lights",
                R.id.editTextOptions, "garage door, kitchen light, bedroom light"), -1);
        Android.startNextService();
        host.awaitFinish(answer, 20000);
        say("   fired: " + answer);

        say("4. Text as a spoken command \"play yesterday\", to a Voice command event \"play <song>\"");
        // The voice-command event is registered before firing so the spoken text has an event to
        // reach.
        host.addEvent(QueryActivity.class, configure(QueryActivity.class, FilterType.TEMPLATE, R.id.editText1, "play <song>"));
        answer = host.fire(configure(FireTextToSpeech.class, null, R.id.editTextText, "play yesterday"), -1);
        say("   fired: " + answer + "; " + lastQuery());

        say("5. Stop recognition while the recognizer listens");
        // Registers the recognition-failed event, so a stopped recognition shows up as a query.
        host.addEvent(QueryRecFailed.class, configure(QueryRecFailed.class, null));
        TaskerHost.Answer listening = host.fire(recognize, -1);
        service = Android.startNextService();
        answer = host.fire(configure(FireStopRecognize.class, null), -1);
        // The shadow records the stop; only then is the service destroyed, which runs its
        // teardown.
        if (shadowOf(Android.app()).getNextStoppedService() != null)
            service.destroy();
        ShadowLooper.idleMainLooper();
        say("   fired: " + answer + "; the recognition: " + listening + "; " + lastQuery());

        say("6. Open the voice assistant");
        answer = host.fire(configure(GoogleNowActivity.class, null), -1);
        say("   fired: " + answer + "; started " + shadowOf(Android.app()).getNextStartedActivity().getComponent().getShortClassName());

        say("7. Notification with a voice reply, answered \"play let it be\"");
        answer = host.fire(configure(NotifyActivity.class, null), -1);
        // The notification is looked up by id 5, the same id `ReceiversTest` reads.
        Notification notification = shadowOf(Android.app().getSystemService(NotificationManager.class)).getNotification(5);
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(notification).getActions().get(0);
        say("   fired: " + answer + "; notification \"" + notification.extras.getString(Notification.EXTRA_TITLE)
                + "\" with action \"" + reply.getTitle() + "\"");
        Intent spoken = new Intent(Android.app(), ReplyReceiver.class);
        Bundle words = new Bundle();
        // The reply is stored under the remote input's own result key so that `ReplyReceiver`
        // finds it.
        words.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "play let it be");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), spoken, words);
        Android.app().sendBroadcast(spoken);
        ShadowLooper.idleMainLooper();
        say("   reply: " + lastQuery());

        say("8. No match: the command \"sing along\" that no Voice command event takes");
        // "sing along" does not fit the "play <song>" event from step 4, so only this no-match
        // event can take it.
        host.addEvent(QueryNoMatchActivity.class, configure(QueryNoMatchActivity.class, null));
        host.fire(configure(FireTextToSpeech.class, null, R.id.editTextText, "sing along"), -1);
        // At this point the last query is still the voice-command one; the no-match event waits
        // for the scheduled job.
        say("   " + lastQuery());
        // The unmatched text left exactly one pending job, which is run here by hand.
        Android.runJob(Android.app().getSystemService(JobScheduler.class).getAllPendingJobs().get(0));
        say("   after the no-match job: " + lastQuery());

        say("9. Recognition failed: the recognizer reports an error");
        // Reuses the step 1 bundle; this time the recognizer is made to fail instead of returning
        // results.
        answer = host.fire(recognize, -1);
        Android.startNextService();
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        ShadowLooper.idleMainLooper();
        say("   fired: " + answer + "; " + lastQuery());
    }
}
