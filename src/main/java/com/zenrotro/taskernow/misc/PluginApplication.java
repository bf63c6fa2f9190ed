package com.zenrotro.taskernow.misc;

import android.app.Application;

/*
 * Implementation of Application
 */
public final class PluginApplication extends Application
{

	//
	// implementation of Application
	//

	@Override
	public void onCreate() {
		// Only the superclass setup runs; the plugin adds no startup state.
		super.onCreate();
	}

}
