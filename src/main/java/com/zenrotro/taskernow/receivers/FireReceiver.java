/*
 * Handles the host's fire-setting broadcast by scrubbing and validating the extras, then
 * dispatching on the stored action index. Recognition builds an intent carrying the timeout, the
 * original broadcast as feedback, the headset and trigger flags, an optional command filter and a
 * language. It then either starts the voice activity or breaks out of the switch to launch() for
 * the recognition service. Language detection and best match set the ordered result to pending and
 * forward the work to the helper service, and text-to-speech sends a query broadcast. The other
 * cases stop the service, open the unlock screen or post a wearable reply notification, and an
 * exception during dispatch reports failure.
 */
package com.zenrotro.taskernow.receivers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.filters.CommandFilterFactory;
import com.zenrotro.taskernow.services.HelperService;
import com.zenrotro.taskernow.services.RecognizeService;
import com.zenrotro.taskernow.ui.GetVoiceActivity;
import com.zenrotro.taskernow.ui.UnlockActivity;
import com.zenrotro.taskernow.ui.VoiceActivity;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import app.util.NotificationChannels;

import plugin.ActionType;
import plugin.BundleScrubber;

import tasker.TaskerPlugin;

import base.PluginReceiver;

/*
 * FireReceiver
 * 
 * Handles fire setting requests from the host.
 * 
 */
public class FireReceiver extends PluginReceiver
{

	//
	// implementation of PluginReceiver
	//

	public FireReceiver()
	{
		super(true);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		// Any other broadcast delivered to this receiver is ignored and gets no result code.
		if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(action))
			return;

		//
		// verify bundle
		//

		BundleScrubber.scrub(intent);

		final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		BundleScrubber.scrub(bundle);

		if (BundleValidator.isValid(bundle))
		{
			// intent for the recognition service, only set by RECOGNIZE_ACTION
			Intent next;

			try
			{
				// The stored int is used as an ordinal into ActionType.values(), so an index past
				// the enum's size throws ArrayIndexOutOfBoundsException, which the catch below
				// reports as a failure.
				final ActionType action_type = ActionType.values()[bundle.getInt("com.zenrotro.taskernow.extra.ACTION")];
				switch (action_type)
				{
					case RECOGNIZE_ACTION:
					{
						// must be ordered...
						if (!isOrderedBroadcast())
							return;

						// Pending tells the host to wait for a later completion signal rather than
						// treat the return from onReceive as the end of the action.
						setResultCode(TaskerPlugin.Setting.RESULT_CODE_PENDING);

						next = new Intent();

						next.putExtra("com.zenrotro.taskernow.extra.TIMEOUT", TaskerPlugin.Event.getTimeout(intent.getExtras()));
						// The whole incoming intent is carried along, so whoever finishes
						// recognition still has the host's original extras for reporting back.
						next.putExtra("com.zenrotro.taskernow.extra.FEEDBACK", intent);
						next.putExtra("com.zenrotro.taskernow.extra.HEADSET", bundle.getBoolean(
								"com.zenrotro.taskernow.extra.HEADSET"));
						// An absent trigger flag defaults to false.
						next.putExtra("com.zenrotro.taskernow.extra.TRIGGER_CONDITIONS", bundle.getBoolean(
								"com.zenrotro.taskernow.extra.EVENT_TRIGGER", false));

						// process filter and add to intent
						final String filter = bundle.getString("com.zenrotro.taskernow.extra.TEXT");
						if (filter != null)
						{
							// The match type is another ordinal lookup, with the same out-of-range
							// failure, and a filter is only built when the bundle has text.
							next.putExtra("com.zenrotro.taskernow.extra.FILTER", CommandFilterFactory.create(
									filter,
									CommandFilterFactory.FilterType.values()[bundle.getInt(
											"com.zenrotro.taskernow.extra.MATCH")],
									bundle.getBoolean("com.zenrotro.taskernow.extra.PUNCT")));
						}

						// add language
						final String lang = bundle.getString("com.zenrotro.taskernow.extra.LANG");
						if (lang != null) next.putExtra("com.zenrotro.taskernow.extra.LANG", lang);

						// set get voice if need...
						if (VoiceActivity.shouldUseGetVoice(context))
						{
							// Starting an activity from a receiver context needs
							// FLAG_ACTIVITY_NEW_TASK, and this branch returns without launch(), so
							// the result stays pending.
							next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							next.setPackage(context.getPackageName());
							next.setClass(context, GetVoiceActivity.class);

							context.startActivity(next);
							return;
						}
						
						next.setPackage(context.getPackageName());
						next.setClass(context, RecognizeService.class);
					
					} // RECOGNIZE_ACTION
						// Only this case breaks out of the switch, so it is the only path that
						// reaches launch(); every other case returns.
						break;

					case LANG_DETECT:
					{
						// must be ordered...
						if (!isOrderedBroadcast())
							return;

						setResultCode(TaskerPlugin.Setting.RESULT_CODE_PENDING);

						// The work is handed to HelperService. A failed forward downgrades the
						// result from pending to failed, and the case returns without launch().
						final Intent detect = HelperService.createDetectIntent(
								context,
								bundle.getString("com.zenrotro.taskernow.extra.TEXT"),
								bundle.getStringArrayList("com.zenrotro.taskernow.extra.LANGS"),
								intent);

						try
						{
							PluginReceiver.forward(context, detect);
						}

						catch (Exception e)
						{
							setResultCode(TaskerPlugin.Setting.RESULT_CODE_FAILED);
						}
					} // LANG_DETECT
						return;

					case BEST_MATCH:
					{
						// must be ordered...
						if (!isOrderedBroadcast())
							return;

						setResultCode(TaskerPlugin.Setting.RESULT_CODE_PENDING);

						final String text = bundle.getString("com.zenrotro.taskernow.extra.TEXT");
						final String match = bundle.getString("com.zenrotro.taskernow.extra.MATCH");

						final Intent bestMatch = HelperService.createBestMatchIntent(
								context,
								text,
								match,
								intent);

						try
						{
							// Same pattern as LANG_DETECT: pending on hand-off, failed if forwarding throws.
							PluginReceiver.forward(context, bestMatch);
						}

						catch (Exception e)
						{
							setResultCode(TaskerPlugin.Setting.RESULT_CODE_FAILED);
						}
					}
						return;

					case TEXT_TO_SPEECH:
					{
						// process text
						final String tts_text = bundle.getString("com.zenrotro.taskernow.extra.TEXT");

						// build extras
						final Bundle data = new Bundle();
						// Empty or null text returns before anything is broadcast, and no result
						// code is set.
						if (TextUtils.isEmpty(tts_text)) return;

						data.putString("com.zenrotro.taskernow.text", tts_text);
						// These are keys QueryReceiver reads from the settings bundle, where LOCAL
						// true becomes %tnsource "phone" and OFFLINE true becomes %tnoffline
						// "true".
						data.putBoolean("com.zenrotro.taskernow.extra.LOCAL", true);
						data.putBoolean("com.zenrotro.taskernow.extra.OFFLINE", true);

						Intent query = RecognizeService.createQueryIntent();
						TaskerPlugin.Setting.addBundle(query, data);
						context.sendBroadcast(query);					
					} // TEXT_TO_SPEECH
						return;

					case STOP_RECOGNIZE:
					{
						Intent stop = new Intent();
						stop.setPackage(context.getPackageName());
						stop.setClass(context, RecognizeService.class);

						// Stopping is unconditional and needs no ordered broadcast or result code.
						context.stopService(stop);

					} // STOP_RECOGNIZE
						return;

					case GOOGLE_NOW:
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{

							// On M and later, without overlay permission the case returns silently
							// and nothing is launched.
							if (!Settings.canDrawOverlays(context)) return;

							// use overlays
							context.startActivity(new Intent(context, UnlockActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
						else
						{
							// use regular activity
							context.startActivity(new Intent(context, UnlockActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}

					} // GOOGLE_NOW
						return;

					case NOTIFY:
					{
						final String replyLabel = context.getResources().getString(R.string.reply_label);
						// The key "extra_voice_reply" must match the one ReplyReceiver reads, or
						// replies arrive as null and are dropped.
						RemoteInput remoteInput = new RemoteInput.Builder("extra_voice_reply")
								.setLabel(replyLabel)
								.build();

						//
						// reply receiver
						//

						final int reply_flags;
						// The reply is filled in by the system, so it must stay mutable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
						{
							reply_flags = PendingIntent.FLAG_MUTABLE |
									PendingIntent.FLAG_UPDATE_CURRENT;
						}
						else
						{
							reply_flags = PendingIntent.FLAG_UPDATE_CURRENT;
						}

						// Request code 0 with FLAG_UPDATE_CURRENT makes repeated notifications
						// share one PendingIntent, whose extras are updated each time.
						PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context,
								0, new Intent(context, ReplyReceiver.class), reply_flags);

						// Create the reply action and add the remote input
						NotificationCompat.Action replyAction =
								new NotificationCompat.Action.Builder(R.drawable.ic_wear_reply,
										replyLabel, replyPendingIntent)
										.addRemoteInput(remoteInput)
										.build();

						//
						// build notification
						//

						NotificationChannels.ChannelSpec spec = NotificationChannels.ChannelSpec.WEAR;

						// The channel is created before the builder uses spec.getId(), so the id
						// exists when the notification is posted.
						NotificationChannels.createChannel(context, spec);

						Notification notification =
								new NotificationCompat.Builder(context, spec.getId())
										.setSmallIcon(R.drawable.ic_mic_white)
										.setSound(Uri.parse("android.resource://com.zenrotro.taskernow/" + R.raw.notification_sound))
										.setContentTitle(context.getResources()
												.getString(R.string.plugin_name))
										.setContentText(context.getResources().getString(
												R.string.notification_text))
										.extend(new NotificationCompat.WearableExtender()
												.addAction(replyAction))
										.build();

						//
						// fire notification
						//

						NotificationManagerCompat manager = NotificationManagerCompat.from(context);

						// With notifications disabled, the notification is built but silently not
						// posted, and the fixed id makes each new post replace the previous one.
						if (manager.areNotificationsEnabled())
							manager.notify(5, notification);

					} // NOTIFY
						return;

					default:
						return;
				}
			} // try

			// catch any potential exceptions
			catch (Exception e)
			{
				// This catch covers failures anywhere in dispatch, including bad ordinals and
				// failed activity starts, but not the launch below.
				reportResult(false);
				return;
			}

			// start recognition service
			try
			{
				// A failed launch is reported as a failure instead of the pending code.
				launch(context, next);
			}

			catch (Exception e)
			{
				reportResult(false);
			}
		}
	}

}
