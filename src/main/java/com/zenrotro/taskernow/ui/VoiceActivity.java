/*
 * Entry activity of the voice-command intent: it chooses between background recognition in
 * RecognizeService and GetVoiceActivity, starts that one, and finishes without showing anything.
 */
package com.zenrotro.taskernow.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import androidx.core.content.ContextCompat;

import com.zenrotro.taskernow.services.RecognizeService;

/**
 * What the voice-command intent opens: it hands recognition to RecognizeService, or to
 * GetVoiceActivity when the background recognizer can't run, then closes.
 */
public class VoiceActivity extends Activity {

    /**
     * True when the background recognizer can't run: no RECORD_AUDIO permission, or no
     * recognition service.
     */
    public static boolean shouldUseGetVoice(Context context) {
        // Either a missing RECORD_AUDIO grant or no recognition service on the device is enough to
        // fall back.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || !SpeechRecognizer.isRecognitionAvailable(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started with no extras, so RecognizeService uses its defaults: no
        // feedback intent, so a recognized text goes to the voice-command events, and a 30000 ms
        // timeout.
        if (shouldUseGetVoice(this))
            startActivity(new Intent(this, GetVoiceActivity.class));
        else
            startService(new Intent(this, RecognizeService.class));
        finish();
    }
}
