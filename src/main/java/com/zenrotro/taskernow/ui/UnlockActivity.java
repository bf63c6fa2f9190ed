/*
 * Opens the system voice assistant, showing over the lock screen and waking the screen if needed,
 * then closes itself at once.
 */
package com.zenrotro.taskernow.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Opens the voice assistant, over the lock screen when the device is locked, then closes.
 */
public class UnlockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the screen turn on and the activity show while locked on older
        // platforms.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().setFlags(flags, flags);

        // On O and later the keyguard is also asked to dismiss, but only when it is actually
        // locked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null && km.isKeyguardLocked())
                km.requestDismissKeyguard(this, null);
        }

        try {
            // NEW_TASK starts the assistant in its own task, separate from this activity, which is
            // about to finish.
            startActivity(new Intent(Intent.ACTION_VOICE_ASSIST).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
            // no voice assistant installed
        }
        // Finishes whether or not an assistant was started.
        finish();
    }
}
