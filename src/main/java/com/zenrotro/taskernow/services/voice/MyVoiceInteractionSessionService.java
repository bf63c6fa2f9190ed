/*
 * Hands each assist request on to other code: when a new session gets assist data, it either opens
 * GetVoiceActivity in a new task or starts RecognizeService, as VoiceActivity.shouldUseGetVoice
 * picks, and then hides itself on API 23 and later. The assist structure and content go to the
 * superclass and are not read here.
 */
package com.zenrotro.taskernow.services.voice;

import android.annotation.TargetApi;
import android.app.assist.AssistContent;
import android.app.assist.AssistStructure;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

import com.zenrotro.taskernow.services.RecognizeService;
import com.zenrotro.taskernow.ui.GetVoiceActivity;
import com.zenrotro.taskernow.ui.VoiceActivity;

public class MyVoiceInteractionSessionService extends VoiceInteractionSessionService {

    @Override
    public VoiceInteractionSession onNewSession(Bundle bundle) {
        return new VoiceInteractionSession(this) {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onHandleAssist(Bundle data, AssistStructure structure, AssistContent content) {
                super.onHandleAssist(data, structure, content);
                // The branch on VoiceActivity.shouldUseGetVoice decides whether an activity or a background
                // service handles the request.
                if (VoiceActivity.shouldUseGetVoice(getContext())) {
                    Intent intent = new Intent(getContext(), GetVoiceActivity.class);
                    // The session context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    getContext().startService(new Intent(getContext(), RecognizeService.class));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Hiding the session once the work is handed off keeps its window from staying
                    // on screen. The guard matches the API level that onHandleAssist targets.
                    hide();
                }
            }
        };
    }

}
