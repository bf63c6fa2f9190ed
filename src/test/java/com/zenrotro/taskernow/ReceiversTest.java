/*
 * Covers every way the host reaches the plug-in. It checks each fire branch: recognize,
 * text-to-speech, assistant, notification reply, and a failing service start. It also checks the
 * voice-command and no-match queries. A query answers 16 when the event matches and 17 when it
 * does not. In the no-match chain, a recognition result that no voice-command event takes
 * schedules a job, and running that job queries the no-match event with the text.
 */
package com.zenrotro.taskernow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.zenrotro.taskernow.filters.CommandFilter;
import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;
import com.zenrotro.taskernow.receivers.ReplyReceiver;
import com.zenrotro.taskernow.services.RecognizeService;
import com.zenrotro.taskernow.ui.QueryActivity;
import com.zenrotro.taskernow.ui.QueryNoMatchActivity;
import com.zenrotro.taskernow.ui.UnlockActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import actions.RecognizerHelper;
import actions.TextToSpeechHelper;
import bundles.GoogleNowBundle;
import bundles.NotifyBundle;
import bundles.QueryBundle;
import bundles.QueryNoMatchBundle;
import standin.TaskerHost;

/** The host's entries: every fire branch, every query branch, and the no-match chain. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * A fresh host for each test, so the registered events and recorded queries start empty.
     */
    private final TaskerHost host = new TaskerHost();
    /**
     * The class name by which the host addresses the voice-command event in direct queries.
     */
    private static final String COMMANDS = QueryActivity.class.getName();

    /**
     * Builds a template event with punctuation removal on, action filter "play*" and items filter
     * "!*podcast", neither in regex mode.
     */
    private static Bundle command(String text) {
        return QueryBundle.create(text, FilterType.TEMPLATE, true, "play*", false, "!*podcast", false);
    }

    /**
     * Builds the pass-through data a recognition result carries: the text, the offline flag, the
     * assistant action and its items.
     */
    private static Bundle spoken(String text, String action, String... items) {
        Bundle data = new Bundle();
        data.putString("com.zenrotro.taskernow.text", text);
        data.putBoolean("com.zenrotro.taskernow.extra.OFFLINE", true);
        data.putString("com.zenrotro.taskernow.extra.ASSIST_ACTION", action);
        data.putStringArrayList("com.zenrotro.taskernow.extra.ASSIST_ITEMS", new ArrayList<>(Arrays.asList(items)));
        return data;
    }

    @Test
    public void recognizeStartsTheServiceOnOrderedBroadcastsOnly() {
        Android.installRecognizer();
        Bundle recognize = RecognizerHelper.createBundle(Android.app(), "call <who>", FilterType.TEMPLATE,
                true, "es-ES", true, true);
        // A plain broadcast starts no service; recognition starts only on an ordered fire.
        Android.app().sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", recognize));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(Android.app()).getNextStartedService());

        // The timeout given to the fire becomes the service's TIMEOUT extra, and the language,
        // headset and trigger flags, feedback and filter are passed along with it.
        assertEquals(3, host.fire(recognize, 4000).code);
        Intent started = shadowOf(Android.app()).getNextStartedService();
        assertEquals(RecognizeService.class.getName(), started.getComponent().getClassName());
        assertEquals(4000, started.getIntExtra("com.zenrotro.taskernow.extra.TIMEOUT", 0));
        assertEquals("es-ES", started.getStringExtra("com.zenrotro.taskernow.extra.LANG"));
        assertTrue(started.getBooleanExtra("com.zenrotro.taskernow.extra.HEADSET", false));
        assertTrue(started.getBooleanExtra("com.zenrotro.taskernow.extra.TRIGGER_CONDITIONS", false));
        assertNotNull(started.getParcelableExtra("com.zenrotro.taskernow.extra.FEEDBACK"));
        CommandFilter filter = started.getParcelableExtra("com.zenrotro.taskernow.extra.FILTER");
        // Punctuation removal is on, so "Call Ana!" still matches the parcelled template.
        assertTrue(filter.matches("Call Ana!"));
    }

    @Test
    public void recognitionServiceThatCannotStartFailsTheAction() {
        Android.installRecognizer();
        ShadowContextImpl base = Shadow.extract(Android.app().getBaseContext());
        // With the power service removed, the recognition service cannot start and the fire
        // reports code 2.
        base.removeSystemService(Context.POWER_SERVICE);
        Bundle recognize = RecognizerHelper.createBundle(Android.app(), "", FilterType.EXACT, false, "", false, false);
        assertEquals(2, host.fire(recognize, 4000).code);
    }

    @Test
    public void textToSpeechReachesTheVoiceCommandEvents() {
        // Events with null action and items filters are matched by the text alone.
        host.addEvent(QueryActivity.class, QueryBundle.create("play <song>", FilterType.TEMPLATE, false, null, null, null, null));
        host.fire(TextToSpeechHelper.createBundle("play yesterday"), -1);
        assertEquals(1, host.queries.size());
        assertEquals(16, host.queries.get(0).code);
        // Text sent through this action is marked with source "phone".
        assertEquals("phone", host.queries.get(0).variables.getString("%tnsource"));
        assertEquals("yesterday", host.queries.get(0).variables.getString("%song"));
    }

    @Test
    public void googleNowOpensUnlockActivityWhenOverlaysMayBeDrawn() {
        // Without overlay permission no activity is started; once it is granted, `UnlockActivity`
        // opens.
        ShadowSettings.setCanDrawOverlays(false);
        host.fire(GoogleNowBundle.create(Android.app()), -1);
        assertNull(shadowOf(Android.app()).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        host.fire(GoogleNowBundle.create(Android.app()), -1);
        assertEquals(UnlockActivity.class.getName(), shadowOf(Android.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationReplyReachesTheVoiceCommandEvents() {
        // This event's rule is an empty EXACT rule, and it still answers 16 for the reply "lights
        // off" below.
        host.addEvent(QueryActivity.class, QueryBundle.create("", FilterType.EXACT, false, null, null, null, null));
        host.fire(NotifyBundle.create(Android.app()), -1);
        NotificationManager manager = Android.app().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("wear_channel", notification.getChannelId());
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(notification).getActions().get(0);
        // The reply text must be placed under this result key for `ReplyReceiver` to read it.
        assertEquals("extra_voice_reply", reply.getRemoteInputs()[0].getResultKey());

        Intent answer = new Intent(Android.app(), ReplyReceiver.class);
        Bundle results = new Bundle();
        results.putCharSequence("extra_voice_reply", "lights off");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, results);
        Android.app().sendBroadcast(answer);
        ShadowLooper.idleMainLooper();
        assertEquals(16, host.queries.get(0).code);
        // Replies that come from the notification are marked with source "wear".
        assertEquals("wear", host.queries.get(0).variables.getString("%tnsource"));
        assertEquals("lights off", host.queries.get(0).variables.getString("%tntext"));
    }

    @Test
    public void voiceCommandQueryAnswersByItsFilters() {
        TaskerHost.Answer match = host.query(COMMANDS, command("play <song>"), spoken("Play, Yesterday!", "play music", "song"));
        assertEquals(16, match.code);
        Bundle vars = match.variables;
        // %tntext keeps the original punctuation, while %song is captured after punctuation
        // removal, giving "Yesterday".
        assertEquals("Play, Yesterday!", vars.getString("%tntext"));
        assertEquals("phone", vars.getString("%tnsource"));
        assertEquals("true", vars.getString("%tnoffline"));
        assertEquals("play music", vars.getString("%tnaction"));
        assertEquals(Arrays.asList("song"), vars.getStringArrayList("%tnitems"));
        assertEquals("Yesterday", vars.getString("%song"));

        // Each of these fails one rule: the text misses the template, the action misses "play*",
        // an item contains "podcast", or the data is null.
        assertEquals(17, host.query(COMMANDS, command("play <song>"), spoken("stop it", "play music", "song")).code);
        assertEquals(17, host.query(COMMANDS, command("play <song>"), spoken("play it", "pause", "song")).code);
        assertEquals(17, host.query(COMMANDS, command("play <song>"), spoken("play it", "play", "a podcast")).code);
        assertEquals(17, host.query(COMMANDS, command("play <song>"), null).code);
    }

    @Test
    public void noMatchEventAnswersWithTheText() {
        TaskerHost.Answer answer = host.query(QueryNoMatchActivity.class.getName(),
                QueryNoMatchBundle.create(Android.app()), spoken("fly me", null));
        assertEquals(16, answer.code);
        assertEquals("fly me", answer.variables.getString("%tntext"));
    }

    private static List<JobInfo> pendingJobs() {
        return Android.app().getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    @Test
    public void noMatchFiresOnlyForATextThatNoEventMatched() throws Exception {
        // Two voice-command events and the no-match event are registered before any result is
        // broadcast.
        host.addEvent(QueryActivity.class, command("play <song>"));
        host.addEvent(QueryActivity.class, QueryBundle.create("stop", FilterType.EXACT, false, null, null, null, null));
        host.addEvent(QueryNoMatchActivity.class, QueryNoMatchBundle.create(Android.app()));

        // "stop" fits the EXACT event, so no job is scheduled.
        Android.app().sendBroadcast(withText(RecognizeService.getResultIntent(), "stop"));
        ShadowLooper.idleMainLooper();
        assertTrue(pendingJobs().isEmpty());

        Android.app().sendBroadcast(withText(RecognizeService.getResultIntent(), "sing along"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, pendingJobs().size());
        JobInfo job = pendingJobs().get(0);
        // The job id is the text's hash code, so the same unmatched text maps to the same job.
        assertEquals("sing along".hashCode(), job.getId());

        // The query count is noted first so the job's query can be found by its index.
        int before = host.queries.size();
        Android.runJob(job);
        ShadowLooper.idleMainLooper();
        TaskerHost.Answer noMatch = host.queries.get(before);
        assertEquals(QueryNoMatchActivity.class.getName(), noMatch.editor);
        assertEquals(16, noMatch.code);
        assertEquals("sing along", noMatch.variables.getString("%tntext"));
    }

    /**
     * Adds the text to the result intent as pass-through data, the form in which the receivers
     * read it.
     */
    private static Intent withText(Intent query, String text) {
        Bundle data = new Bundle();
        data.putString("com.zenrotro.taskernow.text", text);
        tasker.TaskerPlugin.Event.addPassThroughData(query, data);
        return query;
    }
}
