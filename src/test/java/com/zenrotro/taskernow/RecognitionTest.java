/*
 * Drives the plug-in through TaskerHost and checks each speech path from end to end. After
 * Android.installRecognizer() a fired recognition action starts RecognizeService, and the tests
 * feed its ShadowSpeechRecognizer with results or errors; without it the action opens
 * GetVoiceActivity, which asks a recognizer activity for a result. Success is read from the
 * completion: finish code -1 and the variables. Every failure must finish with 2 and must also
 * cause a query of the QueryRecFailed event that is stored before each test. The other tests cover
 * the assistant entries, UnlockActivity, MainActivity's text and how HeadsetHelper turns SCO and
 * headset broadcasts into listener calls.
 */
package com.zenrotro.taskernow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;
import com.zenrotro.taskernow.services.RecognizeService;
import com.zenrotro.taskernow.services.voice.MyVoiceInteractionSessionService;
import com.zenrotro.taskernow.services.voice.VoiceService;
import com.zenrotro.taskernow.ui.GetVoiceActivity;
import com.zenrotro.taskernow.ui.MainActivity;
import com.zenrotro.taskernow.ui.QueryRecFailed;
import com.zenrotro.taskernow.ui.UnlockActivity;
import com.zenrotro.taskernow.ui.VoiceActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import actions.RecognizerHelper;
import actions.StopRecognizeHelper;
import bundles.QueryRecFailedBundle;
import headset.HeadsetHelper;
import headset.HeadsetListener;
import standin.TaskerHost;

/** Speech recognition: the background service, the recognizer dialog and the assistant entries. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    private final TaskerHost host = new TaskerHost();
    private final Context app = Android.app();
    /**
     * Every test fires this action. Its language must reach the recognizer intent, and text that
     * fits the <what> slot fills %what, so "Turn the light on" gives "the light".
     */
    private final Bundle template = RecognizerHelper.createBundle(app, "turn <what> on", FilterType.TEMPLATE,
            false, "en-US", false, false);

    @Before
    public void storeFailedEvent() {
        // Stored before each test so that a failure query request from the plug-in gets an answer;
        // assertFailed reads that answer as the last entry of host.queries.
        host.addEvent(QueryRecFailed.class, QueryRecFailedBundle.create(app));
    }

    private static Bundle spoken(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return results;
    }

    private static ShadowSpeechRecognizer recognizer() {
        // This is always the recognizer created most recently, so in a test that fires several
        // times, the steps after each listen call reach the one started last.
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * Checks the fire's ordered result, starts the service that the fire queued, and checks that
     * it is RecognizeService and that the bundle's language reached the recognizer intent. The
     * controller is returned so that a test can destroy the service.
     */
    private ServiceController<?> listen(TaskerHost.Answer answer) throws Exception {
        assertEquals(3, answer.code);
        ServiceController<?> service = Android.startNextService();
        assertTrue(service.get() instanceof RecognizeService);
        assertEquals("en-US", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        return service;
    }

    private void assertFailed(TaskerHost.Answer answer) {
        // The completion and the failure query are both handled on the main looper, so it must be
        // idled before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(2), answer.finishCode);
        assertEquals(16, host.queries.get(host.queries.size() - 1).code);
        assertEquals(QueryRecFailed.class.getName(), host.queries.get(host.queries.size() - 1).editor);
    }

    @Test
    public void backgroundRecognizerReturnsTextAndTemplateVariable() throws Exception {
        Android.installRecognizer();
        TaskerHost.Answer answer = host.fire(template, -1);
        listen(answer);
        // The capital T still fits "turn <what> on". %tntext keeps the whole text as spoken, and
        // %what keeps only the slot.
        recognizer().triggerOnResults(spoken("Turn the light on"));
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(-1), answer.finishCode);
        assertEquals("Turn the light on", answer.finishVariables.getString("%tntext"));
        assertEquals("the light", answer.finishVariables.getString("%what"));
        assertTrue(host.queries.isEmpty());
    }

    /**
     * Three failures in a row, each with a new fire, Answer and service: text that does not fit
     * the template, a recognizer error, and no result before the 5000 ms timeout.
     */
    @Test
    public void refusedTextErrorAndTimeoutFail() throws Exception {
        Android.installRecognizer();
        TaskerHost.Answer refused = host.fire(template, -1);
        listen(refused);
        recognizer().triggerOnResults(spoken("open the door"));
        assertFailed(refused);

        TaskerHost.Answer error = host.fire(template, -1);
        listen(error);
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFailed(error);

        TaskerHost.Answer late = host.fire(template, 5000);
        listen(late);
        // 4 s is still under the 5000 ms timeout, so nothing has finished yet.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(late.finishCode);
        // 2 s more makes 6 s in all, past the timeout, so the action must now end as failed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFailed(late);
    }

    /**
     * Robolectric only records the stop request, so the test runs the service's onDestroy itself
     * through destroy(). After that, the action that was still open must finish as failed.
     */
    @Test
    public void stopRecognitionWhileListeningFails() throws Exception {
        Android.installRecognizer();
        TaskerHost.Answer answer = host.fire(template, -1);
        ServiceController<?> service = listen(answer);
        host.fire(StopRecognizeHelper.createBundle(app), -1);
        assertEquals(RecognizeService.class.getName(), shadowOf(Android.app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFailed(answer);
    }

    /**
     * No recognizer service is installed here, so the fire opens GetVoiceActivity. The resolve
     * info gives ACTION_RECOGNIZE_SPEECH an activity to answer it, which GetVoiceActivity then
     * starts for result.
     */
    @Test
    public void recognizerDialogReturnsTemplateVariable() {
        ResolveInfo dialog = new ResolveInfo();
        dialog.activityInfo = new ActivityInfo();
        dialog.activityInfo.packageName = "com.example.recognizer";
        dialog.activityInfo.name = "com.example.recognizer.Dialog";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), dialog);

        TaskerHost.Answer answer = host.fire(template, -1);
        Intent started = shadowOf(Android.app()).getNextStartedActivity();
        assertEquals(GetVoiceActivity.class.getName(), started.getComponent().getClassName());
        GetVoiceActivity activity = Robolectric.buildActivity(GetVoiceActivity.class, started).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("en-US", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The reply comes back through onActivityResult. "turn the radio on" gives %what "the
        // radio", the action finishes with -1, and the activity closes.
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("turn the radio on"))));
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(-1), answer.finishCode);
        assertEquals("the radio", answer.finishVariables.getString("%what"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Both queues are read on every call, so one call consumes the next activity and the next
     * service but reports only one, with the activity taking precedence. If neither was started,
     * it throws NullPointerException.
     */
    private String nextStarted() {
        Intent activity = shadowOf(Android.app()).getNextStartedActivity();
        Intent service = shadowOf(Android.app()).getNextStartedService();
        return activity != null ? activity.getComponent().getClassName() : service.getComponent().getClassName();
    }

    /**
     * The hand-off to GetVoiceActivity or RecognizeService happens before the exception, so
     * callers still find it with nextStarted.
     */
    private static void assist(MyVoiceInteractionSessionService service) {
        try {
            service.onNewSession(null).onHandleAssist(new Bundle(), null, null);
        } catch (IllegalStateException sessionNotShownBySystem) {
            // hide() after the hand-off needs a session that the system showed
        }
    }

    /**
     * One check decides every entry. With no recognizer installed, shouldUseGetVoice is true, and
     * both VoiceActivity (which finishes at once) and the assistant session start
     * GetVoiceActivity; once a recognizer is installed, both start RecognizeService instead.
     */
    @Test
    public void voiceEntriesRouteByShouldUseGetVoice() {
        assertTrue(VoiceActivity.shouldUseGetVoice(app));
        assertTrue(Robolectric.buildActivity(VoiceActivity.class).setup().get().isFinishing());
        assertEquals(GetVoiceActivity.class.getName(), nextStarted());
        MyVoiceInteractionSessionService assist = Robolectric.buildService(MyVoiceInteractionSessionService.class).create().get();
        assist(assist);
        assertEquals(GetVoiceActivity.class.getName(), nextStarted());

        Android.installRecognizer();
        assertFalse(VoiceActivity.shouldUseGetVoice(app));
        Robolectric.buildActivity(VoiceActivity.class).setup();
        assertEquals(RecognizeService.class.getName(), nextStarted());
        assist(assist);
        assertEquals(RecognizeService.class.getName(), nextStarted());

        // A launch from the lock screen starts GetVoiceActivity even though a recognizer is now
        // installed.
        Robolectric.buildService(VoiceService.class).create().get().onLaunchVoiceAssistFromKeyguard();
        assertEquals(GetVoiceActivity.class.getName(), nextStarted());
    }

    /**
     * UnlockActivity only hands over to the voice assist action and then finishes. MainActivity's
     * content is a TextView whose text mentions being used from Tasker.
     */
    @Test
    public void unlockActivityOpensTheAssistantAndMainActivityShows() {
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        assertEquals(Intent.ACTION_VOICE_ASSIST, shadowOf(unlock).getNextStartedActivity().getAction());
        assertTrue(unlock.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("used from Tasker"));
    }

    @Test
    public void headsetHelperReportsScoStates() {
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of each listener method as it is called, so the order
        // of the callbacks can be compared.
        HeadsetListener listener = (HeadsetListener) java.lang.reflect.Proxy.newProxyInstance(
                HeadsetListener.class.getClassLoader(), new Class<?>[]{HeadsetListener.class},
                (proxy, method, args) -> calls.add(method.getName()));
        // With Bluetooth unsupported, start() must report false; support is turned back on for the
        // rest of the test.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(new HeadsetHelper(app, listener).start());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        HeadsetHelper helper = new HeadsetHelper(app, listener);
        // With an enabled adapter and SCO available off call, start() must succeed.
        assertTrue(helper.start());
        // Each row is {new state, previous state}. Connected after connecting gives
        // onAudioConnected, disconnected after connected gives onAudioDisconnected, and error
        // gives onAudioConnectFailed; the headset broadcast sent after them gives
        // onHeadsetConnected.
        int[][] states = {
                {AudioManager.SCO_AUDIO_STATE_CONNECTED, AudioManager.SCO_AUDIO_STATE_CONNECTING},
                {AudioManager.SCO_AUDIO_STATE_DISCONNECTED, AudioManager.SCO_AUDIO_STATE_CONNECTED},
                {AudioManager.SCO_AUDIO_STATE_ERROR, AudioManager.SCO_AUDIO_STATE_DISCONNECTED}};
        for (int[] state : states)
            app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                    .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state[0])
                    .putExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, state[1]));
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAudioConnected", "onAudioDisconnected", "onAudioConnectFailed",
                "onHeadsetConnected"), calls);
        helper.stop();
        calls.clear();

        // After stop() and a fresh start(), disconnected straight after connecting gives
        // onAudioUnavailable rather than onAudioDisconnected, so the previous state picks the
        // callback.
        assertTrue(helper.start());
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTING));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAudioUnavailable"), calls);
        helper.stop();
    }
}
