/*
 * The launcher screen: a single padded text view with the app's explanation, and no other
 * behavior.
 */
package com.zenrotro.taskernow.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrotro.taskernow.R;

/**
 * The launcher screen: the app is used from Tasker.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        TextView text = new TextView(this);
        // Padding is given in pixels, so its visual size depends on screen density.
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.main_text);
        setContentView(text);
    }
}
