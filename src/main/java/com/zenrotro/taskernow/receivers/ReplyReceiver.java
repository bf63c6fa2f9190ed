/*
 * Receives the reply action from the wearable notification, takes the spoken text from the remote
 * input results and rebroadcasts it as a query with LOCAL false, so a matching condition reports
 * "wear" as %tnsource.
 */
package com.zenrotro.taskernow.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrotro.taskernow.services.RecognizeService;

import androidx.core.app.RemoteInput;

import tasker.TaskerPlugin;

public class ReplyReceiver extends BroadcastReceiver
{
	
	/**
	 * Returns null when the intent has no remote input results or the "extra_voice_reply" key is
	 * absent, and onReceive then does nothing.
	 */
	private CharSequence getVoiceReply(Intent intent)
	{
		Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
		
		if (remoteInput != null)
			return remoteInput.getCharSequence("extra_voice_reply");
		
		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		CharSequence voiceText = getVoiceReply(intent);
		
		if (voiceText != null)
		{
			//
			// create bundle for query
			//
			
            final Bundle data = new Bundle();
            data.putString("com.zenrotro.taskernow.text", voiceText.toString());
            // OFFLINE is not set here, so QueryReceiver falls back to its default of false.
            data.putBoolean("com.zenrotro.taskernow.extra.LOCAL", false);
			
			//
			// start request query intent
			//
			
			Intent query = RecognizeService.createQueryIntent();
			TaskerPlugin.Setting.addBundle(query, data);
			
			context.sendBroadcast(query);
		}
	}
	
}
