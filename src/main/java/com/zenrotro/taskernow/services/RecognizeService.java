/*
 * Runs one speech recognition at a time in the background and delivers its outcome. onStartCommand
 * ends any listening request as failed, reads the request's extras, arms a timeout and starts
 * listening, at once or after the headset's audio callbacks. Whichever comes first, a result, an
 * error, the timeout, a new request or the service's destruction, goes through report, which the
 * listening flag lets run only once per request. report applies the command filter and passes text
 * or failure to sendResult, which broadcasts query events and answers the feedback intent.
 */
package com.zenrotro.taskernow.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.filters.CommandFilter;
import com.zenrotro.taskernow.ui.QueryActivity;
import com.zenrotro.taskernow.ui.QueryRecFailed;

import java.util.ArrayList;
import java.util.Map;

import app.util.LocaleUtils;
import headset.HeadsetHelper;
import headset.HeadsetListener;
import tasker.TaskerPlugin;

/**
 * Background speech recognition: what GetVoiceActivity does, with SpeechRecognizer instead of the
 * recognizer dialog. The result goes to the host through the feedback (fire) intent and, when
 * there is none or trigger conditions are set, to the voice-command events as a query.
 */
public class RecognizeService extends Service implements RecognitionListener, HeadsetListener {

    private ForegroundNotifier notifier;
    private HeadsetHelper headsetHelper;
    private SpeechRecognizer recognizer;
    private final Handler handler = new Handler();
    /**
     * Times the request out as a failure; posted per request and removed in report.
     */
    private final Runnable timeoutTask = () -> finishRecognition(null);

    /**
     * True from the start of a request until its first report; it makes report run once and stops
     * late callbacks from starting the recognizer.
     */
    private boolean listening;
    /**
     * Set each time listening starts, from the network state then, and reported as %tnoffline.
     */
    private boolean offline;
    private Intent feedbackIntent;
    private CommandFilter commandFilter;
    private String language;
    /**
     * When true, a recognized text is also broadcast to the voice-command events even though a
     * feedback intent exists.
     */
    private boolean triggerConditions;

    /** Asks the host to query its events that were edited with the given activity. */
    public static Intent createQueryIntent(Class<? extends Activity> editor) {
        // The host answers by querying every event configured with the named editor activity,
        // passing along any pass-through data added to this intent.
        return new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
                .putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", editor.getName());
    }

    public static Intent createQueryIntent() {
        return createQueryIntent(QueryActivity.class);
    }

    public static Intent getResultIntent() {
        return createQueryIntent();
    }

    public static Intent getFailedIntent() {
        return createQueryIntent(QueryRecFailed.class);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new ForegroundNotifier(this, new ForegroundNotifier.NotificationConfig(
                R.drawable.ic_mic_white, R.string.app_listening, R.string.recognize, 1));
        // Listens for headset state so recognition can wait for headset audio.
        headsetHelper = new HeadsetHelper(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the service foreground before the slow recognition begins.
        notifier.start();
        // a new request ends the one still listening as failed
        report(null);
        // A null intent (a restart) is treated as a request with no extras, so every default
        // applies.
        Intent request = intent == null ? new Intent() : intent;
        feedbackIntent = request.getParcelableExtra("com.zenrotro.taskernow.extra.FEEDBACK");
        commandFilter = request.getParcelableExtra("com.zenrotro.taskernow.extra.FILTER");
        language = request.getStringExtra("com.zenrotro.taskernow.extra.LANG");
        triggerConditions = request.getBooleanExtra("com.zenrotro.taskernow.extra.TRIGGER_CONDITIONS", false);
        // Milliseconds; a missing or negative value becomes 30000, while 0 makes the timeout fire
        // right after onStartCommand returns, failing the request.
        int timeout = request.getIntExtra("com.zenrotro.taskernow.extra.TIMEOUT", 30000);
        if (timeout < 0)
            timeout = 30000;

        listening = true;
        // Armed before listening so the request can't outlive the timeout even if the headset
        // never answers.
        handler.postDelayed(timeoutTask, timeout);
        // with a headset, listening waits for its audio callbacks
        if (!request.getBooleanExtra("com.zenrotro.taskernow.extra.HEADSET", false) || !headsetHelper.start())
            startListening();
        return START_NOT_STICKY;
    }

    private void startListening() {
        // A headset callback after the request was reported must not start a new recognition.
        if (!listening)
            return;
        Intent recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // With no connection the recognizer is asked to prefer offline recognition.
        offline = !isOnline(this);
        if (offline)
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
        if (language != null && LocaleUtils.isValidLocale(language))
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // The recognizer is made once per service instance and reused across requests; onDestroy
        // frees it.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(this);
        }
        recognizer.startListening(recognizeIntent);
    }

    /**
     * Reports the text, or a failure when it is null, then stops the service.
     */
    private void finishRecognition(String text) {
        // report comes first so the result is delivered while the state still exists; the later
        // onDestroy then finds listening false and reports nothing more.
        report(text);
        stopSelf();
    }

    private void report(String text) {
        // Already reported: every later call, including those from onDestroy, the timeout or a
        // late callback, does nothing.
        if (!listening)
            return;
        listening = false;
        // Cancels the timeout and the recognizer so neither can produce a second outcome for this
        // request.
        handler.removeCallbacks(timeoutTask);
        if (recognizer != null)
            recognizer.cancel();
        headsetHelper.stop();

        Bundle variables = new Bundle();
        // Without a filter any text passes; with one, a text that does not match becomes a
        // failure.
        if (text != null && commandFilter != null) {
            if (!commandFilter.matches(text)) {
                text = null;
            } else if (commandFilter.getVariables() != null) {
                // The filter's variables go to the host only when non-empty; empty captures are
                // left out.
                for (Map.Entry<String, String> entry : commandFilter.getVariables().entrySet())
                    if (!TextUtils.isEmpty(entry.getValue()))
                        variables.putString(entry.getKey(), entry.getValue());
            }
        }

        // The request's state stays set here; the next onStartCommand overwrites it.
        sendResult(this, feedbackIntent, triggerConditions, text, offline, variables);
    }

    /**
     * A null text is a failure: the failed event, and failed to the host. A text goes to the
     * voice-command events when there is no feedback intent or trigger conditions are set, and to
     * the host with %tntext, %tnoffline and the filter's variables.
     */
    public static void sendResult(Context context, Intent feedbackIntent, boolean triggerConditions,
                                  String text, boolean offline, Bundle variables) {
        // Failure path: the failed-recognition events are queried with empty pass-through data,
        // and the feedback intent is answered FAILED.
        if (text == null) {
            Intent failIntent = getFailedIntent();
            TaskerPlugin.Event.addPassThroughData(failIntent, new Bundle());
            context.sendBroadcast(failIntent);
            TaskerPlugin.Setting.signalFinish(context, feedbackIntent, TaskerPlugin.Setting.RESULT_CODE_FAILED, null);
            return;
        }
        // With no feedback intent nothing else would see the text, so the voice-command events get
        // it as a query.
        if (feedbackIntent == null || triggerConditions) {
            Bundle query = new Bundle();
            query.putString("com.zenrotro.taskernow.text", text);
            query.putBoolean("com.zenrotro.taskernow.extra.OFFLINE", offline);
            // Marks the query as coming from this service's own recognition.
            query.putBoolean("com.zenrotro.taskernow.extra.LOCAL", true);
            Intent conditions = getResultIntent();
            TaskerPlugin.Event.addPassThroughData(conditions, query);
            context.sendBroadcast(conditions);
        }
        // The caller's bundle is filled in place with the text and offline state before it is
        // sent.
        variables.putString("%tntext", text);
        variables.putString("%tnoffline", Boolean.toString(offline));
        // Answered OK even when the text was also broadcast as a query.
        TaskerPlugin.Setting.signalFinish(context, feedbackIntent, TaskerPlugin.Setting.RESULT_CODE_OK, variables);
    }

    @Override
    public void onDestroy() {
        // stopped before a result (Stop recognition): a failure
        report(null);
        // Destroyed after report has already cancelled it, so no callback can arrive on a released
        // recognizer.
        if (recognizer != null)
            recognizer.destroy();
        notifier.stopForegroundNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // RecognitionListener

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first result counts, matching the one result requested; an empty or missing
        // list is a failure.
        finishRecognition(texts == null || texts.isEmpty() ? null : texts.get(0));
    }

    @Override
    public void onError(int error) {
        // Any recognizer error code ends the request as a failure.
        finishRecognition(null);
    }

    @Override public void onReadyForSpeech(Bundle params) {}
    @Override public void onBeginningOfSpeech() {}
    @Override public void onRmsChanged(float rmsdB) {}
    @Override public void onBufferReceived(byte[] buffer) {}
    @Override public void onEndOfSpeech() {}
    @Override public void onPartialResults(Bundle partialResults) {}
    @Override public void onEvent(int eventType, Bundle params) {}

    // HeadsetListener: listening goes ahead whether or not headset audio connected

    @Override public void onHeadsetConnected() {}
    @Override public void onHeadsetDisconnected() {}
    @Override public void onAudioDisconnected() {}

    @Override
    public void onAudioConnected() {
        // Audio is ready; startListening ignores this if the request has already been reported.
        startListening();
    }

    @Override
    public void onAudioConnectFailed() {
        startListening();
    }

    @Override
    public void onAudioUnavailable() {
        startListening();
    }
}
