/*
 * Configuration screen for stopping recognition that takes no input: it finishes as soon as it is
 * set up and always validates. It gives the base activity a fixed blurb and the bundle from
 * StopRecognizeHelper.
 */
package com.zenrotro.taskernow.ui;

import android.os.Bundle;

import locale.plugin.ui.PluginActivity;

import com.zenrotro.taskernow.R;

import actions.StopRecognizeHelper;

public class FireStopRecognize extends PluginActivity {

    @Override
    protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {
        // finish immediately
        finish();
    }

    @Override
    protected String getBlurb() {
        return getString(R.string.activity_rec_stop);
    }

    @Override
    protected Bundle getBundle() {
        return StopRecognizeHelper.createBundle(this);
    }

    public FireStopRecognize() {
        super(StopRecognizeHelper.class);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
