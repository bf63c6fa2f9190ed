/*
 * Runs one speech-recognition pass in the foreground and reports the outcome through
 * RecognizeService.sendResult. onCreate reads the feedback intent, optional command filter,
 * timeout, language and headset flag from the launching intent. Unless the headset helper takes
 * over, it then arms a timeout and starts recognition. Recognition goes through the system
 * recognizer activity once any keyguard is dismissed, and onActivityResult hands the transcript to
 * handleSpeechResults, which applies the filter and collects its variables. Failure paths such as
 * no recognizer app, keyguard refusal, a cancelled result, no filter match or the timeout all
 * report failure through cancelRecognition.
 */
package com.zenrotro.taskernow.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import app.util.LocaleUtils;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.filters.CommandFilter;
import com.zenrotro.taskernow.services.RecognizeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import headset.HeadsetHelper;
import headset.HeadsetListener;

public class GetVoiceActivity extends Activity implements HeadsetListener {

    private String language;
    private Intent feedbackIntent;
    /**
     * Forwarded unchanged to RecognizeService.sendResult; comes from the TRIGGER_CONDITIONS extra
     * and defaults to false.
     */
    private boolean triggerConditions;
    private Handler handler;
    /**
     * Posted on handler in onCreate with the timeout delay and removed in onDestroy, so it cannot
     * fire after the activity is gone.
     */
    private TimeoutRunnable timeoutTask;

    /**
     * Null when the launching intent has no FILTER extra, in which case any non-empty transcript
     * counts as success.
     */
    private CommandFilter commandFilter;

    private HeadsetHelper headsetHelper;

    /**
     * On failure, text and offline are null. Reported as the background recognizer does, by
     * RecognizeService.sendResult.
     */
    private void sendResult(String text, Boolean offline, boolean success, Bundle variables){
        // A failed result always carries null text, and Boolean.TRUE.equals turns a null offline
        // flag into false.
        RecognizeService.sendResult(this, feedbackIntent, triggerConditions,
                success ? text : null, Boolean.TRUE.equals(offline), variables);
    }

    private void startRecognition() {
        Intent recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        //recognize in speech offline if possible
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !RecognizeService.isOnline(this))
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);

        // Without a valid locale the language extra is omitted, so the recognizer falls back to
        // its own default.
        if (language != null && LocaleUtils.isValidLocale(language)) {
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }

        recognizeIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.app_listening));
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Only one transcript is requested, and handleSpeechResults reads just index 0.
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // A null resolution means no installed app handles the recognize action, so failure is
        // reported and the activity closes instead of calling startActivityForResult.
        if (recognizeIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_SHORT).show();
            cancelRecognition();
            finish();
        } else {
            // Request code 1 is the only code onActivityResult acts on.
            startActivityForResult(recognizeIntent, 1);
        }
    }

    /**
     * requestDismissKeyguard needs API 26. On a locked device recognition starts only after the
     * user unlocks, and an error or cancel reports failure and finishes the activity.
     */
    private void startRecognitionAfterKeyguard(){
        // Below API 26 recognition starts at once, and the lock-screen window flags from onCreate
        // are what let the prompt appear over a locked device.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            if(km != null && km.isKeyguardLocked()){
                km.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                    @Override
                    public void onDismissError() {
                        cancelRecognition();
                        GetVoiceActivity.this.finish();
                    }

                    @Override
                    public void onDismissSucceeded() {
                        startRecognition();
                    }

                    @Override
                    public void onDismissCancelled() {
                        cancelRecognition();
                        GetVoiceActivity.this.finish();
                    }
                });
                return;
            }
        }
        startRecognition();
    }

    /**
     * Only the first transcript is used. For example, if the filter matches and getVariables
     * returns name=Bob and room empty, the bundle holds just name=Bob. Without a filter the
     * transcript succeeds with an empty bundle, and a non-match or empty list reports failure.
     */
    public void handleSpeechResults(List<String> results) {
        if (results != null && results.size() != 0) {
            //variables map
            Bundle localVariables = new Bundle();

            if(commandFilter == null){
                sendResult(results.get(0), false, true, localVariables);
            }else{
                if(commandFilter.matches(results.get(0))){
                    //filter matches
                    //populate variables map
                    Map<String, String> variables = commandFilter.getVariables();
                    if (variables != null) {
                        for (Map.Entry<String, String> entry : variables.entrySet()) {
                            // TextUtils.isEmpty is true for both null and empty values, so neither
                            // is copied.
                            if (!TextUtils.isEmpty(entry.getValue()))
                                localVariables.putString(entry.getKey(), entry.getValue());
                        }
                    }

                    sendResult(results.get(0), false, true, localVariables);
                }else{
                    //fail
                    cancelRecognition();
                }
            }
        } else {
            // fail
            cancelRecognition();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, but the activity still finishes below.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                handleSpeechResults(matches);
            } else {
                // fail
                cancelRecognition();
            }
        }
        // The activity finishes after any result, so each launch handles a single recognition.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //start even if screen is locked
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


        handler = new Handler();
        timeoutTask = new TimeoutRunnable();
        headsetHelper = new HeadsetHelper(this, this);

        feedbackIntent = getIntent().getParcelableExtra("com.zenrotro.taskernow.extra.FEEDBACK");
        commandFilter = getIntent().getParcelableExtra("com.zenrotro.taskernow.extra.FILTER");

        // Missing extra gives 30000 ms, and a negative value such as -1 is also replaced by 30000.
        // Zero is kept, so the timeout task runs as soon as the main looper reaches it.
        int timeout = getIntent().getIntExtra("com.zenrotro.taskernow.extra.TIMEOUT",30000);
        if(timeout < 0)
            timeout = 30000;

        language = getIntent().getStringExtra("com.zenrotro.taskernow.extra.LANG");
        triggerConditions = getIntent().getBooleanExtra("com.zenrotro.taskernow.extra.TRIGGER_CONDITIONS", false);
        boolean headset = getIntent().getBooleanExtra("com.zenrotro.taskernow.extra.HEADSET", false);

        if(headset){
            //start headset connection
            if(!headsetHelper.start()){
                handler.postDelayed(timeoutTask, timeout);
                startRecognitionAfterKeyguard();
            }
        }else{
            handler.postDelayed(timeoutTask, timeout);
            startRecognitionAfterKeyguard();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        headsetHelper.stop();
        // Removing the pending timeout keeps it from reporting a second result and finishing an
        // already destroyed activity.
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * Runs on the main thread through handler and reports failure for a recognition that has not
     * produced a result in time.
     */
    private class TimeoutRunnable implements Runnable{
        @Override
        public void run() {
            //fail
            cancelRecognition();
            finish();
        }
    }

    /**
     * Reports failure but does not finish, so each caller either finishes itself or relies on
     * onActivityResult to do it.
     */
    private void cancelRecognition(){
        sendResult(null, null, false, null);
    }

    //bluetooth Callback
    @Override
    public void onHeadsetConnected() {

    }

    @Override
    public void onHeadsetDisconnected() {

    }

    @Override
    public void onAudioConnected() {
        // A connected or a failed audio link both go ahead with recognition, respecting the
        // keyguard.
        startRecognitionAfterKeyguard();
    }

    @Override
    public void onAudioConnectFailed() {
        startRecognitionAfterKeyguard();
    }

    @Override
    public void onAudioUnavailable() {
        // Unlike the other two audio callbacks, this one skips the keyguard check and launches the
        // recognizer directly.
        startRecognition();
    }

    @Override
    public void onAudioDisconnected() {

    }
}
