/*
 * Plugin screen for the no-match condition with nothing to edit: initPlugin closes it at once,
 * isValid always passes, and the bundle comes from QueryNoMatchBundle.create.
 */
package com.zenrotro.taskernow.ui;

import android.os.Bundle;

import locale.plugin.ui.PluginActivity;

import com.zenrotro.taskernow.R;

import java.util.ArrayList;
import java.util.List;

import bundles.QueryNoMatchBundle;

public class QueryNoMatchActivity extends PluginActivity {

	public QueryNoMatchActivity() {
        super(QueryNoMatchBundle.class);
    }

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	protected Bundle getBundle() {
       return QueryNoMatchBundle.create(this);
	}

	@Override
	protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {
       finish();
	}

	@Override
	protected String getBlurb() {
		return getString(R.string.activity_no_match);
	}

	/**
	 * Only %tntext is offered, in the name, title and description form that QueryActivity also
	 * uses.
	 */
	@Override
    protected List<String> getVariableNames() {
        List<String> variableNames = new ArrayList<String>();

        variableNames.add("%tntext\n" + getString(R.string.tntext_title)
                + "\n" + getString(R.string.tntext_title_desc));

        return variableNames;
    }
}
