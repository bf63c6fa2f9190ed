/*
 * Acts as the voice interaction service. Once the system reports it ready, it creates an always-on
 * hotword detector for the "Ok Google" phrase in US English, and starts listening only when that
 * phrase is enrolled. A detected hotword, or a voice assist launched from the lock screen, opens
 * GetVoiceActivity in a new task. On shutdown it stops recognition and discards any exception.
 */
package com.zenrotro.taskernow.services.voice;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.voice.AlwaysOnHotwordDetector;
import android.service.voice.VoiceInteractionService;

import com.zenrotro.taskernow.ui.GetVoiceActivity;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VoiceService extends VoiceInteractionService {

    /**
     * Set in onReady and read by the detector callback and onShutdown. It is null until onReady
     * runs, which is why onShutdown checks it.
     */
    public AlwaysOnHotwordDetector hotwordDetector;

    @Override
    public void onLaunchVoiceAssistFromKeyguard() {
        Intent intent = new Intent(this, GetVoiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onReady() {
        super.onReady();
        hotwordDetector = createAlwaysOnHotwordDetector("Ok Google", Locale.US, new AlwaysOnHotwordDetector.Callback() {
            @Override
            public void onAvailabilityChanged(int status) {
                if (status == AlwaysOnHotwordDetector.STATE_KEYPHRASE_ENROLLED) {
                    // The multiple-triggers flag keeps the detector armed after each detection, so
                    // the phrase can fire again without restarting recognition.
                    hotwordDetector.startRecognition(AlwaysOnHotwordDetector.RECOGNITION_FLAG_ALLOW_MULTIPLE_TRIGGERS);
                }
            }
            @Override
            public void onError() {
            }
            @Override
            public void onRecognitionPaused() {
            }
            @Override
            public void onRecognitionResumed() {
            }
            @Override
            public void onDetected(AlwaysOnHotwordDetector.EventPayload eventPayload) {
                Intent intent = new Intent(VoiceService.this, GetVoiceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onShutdown() {
        try {
            if (hotwordDetector != null) {
                hotwordDetector.stopRecognition();
            }
        }
        catch (Exception ignore) {}
    }
}
