/*
 * Plugin screen for the recognition-failed condition with nothing to edit: initPlugin closes it at
 * once, isValid always passes, the bundle comes from QueryRecFailedBundle.create and the blurb is
 * activity_rec_failed.
 */
package com.zenrotro.taskernow.ui;

import android.os.Bundle;

import locale.plugin.ui.PluginActivity;

import com.zenrotro.taskernow.R;

import bundles.QueryRecFailedBundle;

public class QueryRecFailed  extends PluginActivity {

    public QueryRecFailed() {
        super(QueryRecFailedBundle.class);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected Bundle getBundle() {
        return QueryRecFailedBundle.create(this);
    }

    @Override
    protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {
        finish();
    }

    @Override
    protected String getBlurb() {
        return getString(R.string.activity_rec_failed);
    }
}
