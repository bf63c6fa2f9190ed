/*
 * Plugin screen with nothing to edit: initPlugin closes it at once, isValid always passes, the
 * bundle comes from GoogleNowBundle.create and the blurb is the google_now string.
 */
package com.zenrotro.taskernow.ui;

import android.os.Bundle;

import locale.plugin.ui.PluginActivity;

import com.zenrotro.taskernow.R;

import bundles.GoogleNowBundle;

public class GoogleNowActivity extends PluginActivity {

	public GoogleNowActivity() {
		super(GoogleNowBundle.class);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	protected Bundle getBundle() {
        return GoogleNowBundle.create(this);
	}

	@Override
	protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {
		finish();
	}

	@Override
	protected String getBlurb() {
		return getResources().getString(R.string.google_now);
	}
}
