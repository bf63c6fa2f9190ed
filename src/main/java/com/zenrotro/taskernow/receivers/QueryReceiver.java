package com.zenrotro.taskernow.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrotro.taskernow.core.TaskerFilter;
import com.zenrotro.taskernow.filters.CommandFilter;
import com.zenrotro.taskernow.filters.CommandFilterFactory;

import java.util.ArrayList;
import java.util.Map;

import history.QueryLog;

import plugin.ActionType;
import plugin.BundleScrubber;

import tasker.TaskerPlugin;

import base.PluginReceiver;

/*
 * QueryReceiver
 * 
 * handles query conditions
 * 
 */
public final class QueryReceiver extends PluginReceiver
{

	public QueryReceiver()
	{
		super(false);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if (!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(action))
			return;

		//
		// verify bundle
		//

		BundleScrubber.scrub(intent);

		final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		BundleScrubber.scrub(bundle);

		//
		// verify settings bundle
		//

		if (TaskerPlugin.Setting.hasBundle(intent.getExtras()))
		{
			final Bundle data = TaskerPlugin.Setting.getBundle(intent);

			// A settings bundle announced but unreadable is unsatisfied, the same code as every other
			// failure path here.
			if (data == null)
			{
				setResultCode(TaskerPlugin.Condition.RESULT_CODE_UNSATISFIED);
				return;
			}

			BundleScrubber.scrub(data);

			// The text may be null. LOCAL defaults to true and OFFLINE to false; ReplyReceiver
			// sets only LOCAL false, so replies report "wear" and "false".
			final String text = data.getString("com.zenrotro.taskernow.text", null);

			final boolean is_local = data.getBoolean("com.zenrotro.taskernow.extra.LOCAL", true);
			final boolean is_offline = data.getBoolean("com.zenrotro.taskernow.extra.OFFLINE", false);

			final String assist_action = data.getString("com.zenrotro.taskernow.extra.ASSIST_ACTION", null);
			final ArrayList<String> assist_items = data.getStringArrayList("com.zenrotro.taskernow.extra.ASSIST_ITEMS");

			if (BundleValidator.isValid(bundle))
			{
				switch (ActionType.values()[bundle.getInt("com.zenrotro.taskernow.extra.ACTION")])
				{
					// NO_MATCH is always satisfied; %tntext is set even when the text is null.
					case NO_MATCH:
						// add %tntext variable
						if (TaskerPlugin.Condition.isVariableRequested(intent.getExtras()))
						{

							final Bundle variableBundle = new Bundle();
							variableBundle.putString("%tntext", text);

							TaskerPlugin.addVariableBundle(getResultExtras(true), variableBundle);
						}

						setResultCode(TaskerPlugin.Condition.RESULT_CODE_SATISFIED);
						break;

					// Same code as NO_MATCH, but no variables are added.
					case RECOGNIZE_FAILED:
						setResultCode(TaskerPlugin.Condition.RESULT_CODE_SATISFIED);
						break;

					default:
					{
						// process command filter (if need)
						final CommandFilterFactory.FilterType type = CommandFilterFactory.FilterType.values()[bundle.getInt("com.zenrotro.taskernow.extra.MATCH")];
						final String filter = bundle.getString("com.zenrotro.taskernow.extra.TEXT");
						final boolean punct = bundle.getBoolean("com.zenrotro.taskernow.extra.PUNCT");
						final TaskerFilter tasker_filter = TaskerFilter.fromBundle(bundle);

						boolean is_variable = false;
						boolean is_action = false;
						boolean is_item = false;

						CommandFilter command_filter = null;
						// A null or empty TEXT leaves no command filter, and then any non-null
						// text passes the first check.
						if (!TextUtils.isEmpty(filter))
							command_filter = CommandFilterFactory.create(filter, type, punct);

						// process if text is not null also variables
						if (text != null)
						{
							// The checks are chained, so each runs only if the previous passed.
							// With null text all three stay false and the result is unsatisfied.
							is_variable =
									(command_filter == null || command_filter.matches(text));
							is_action = is_variable && tasker_filter.matchesAction(assist_action);
							is_item = is_action && tasker_filter.matchesItems(assist_items);
						}

						// Because of the chaining this equals is_item. For example, text matches
						// but action fails gives false, false and unsatisfied.
						final boolean is_match = is_variable && is_action && is_item;

						if (is_match)
						{
							// build variables
							if (TaskerPlugin.Condition.isVariableRequested(intent.getExtras()))
							{
								final Bundle variableBundle = new Bundle();

								// put system variables
								variableBundle.putString("%tntext", text);
								// Only LOCAL false, as sent by ReplyReceiver, gives "wear".
								if (is_local)
									variableBundle.putString("%tnsource", "phone");
								else
									variableBundle.putString("%tnsource", "wear");

								// The value is always "true" or "false".
								variableBundle.putString("%tnoffline",
														 Boolean.toString(is_offline).toLowerCase());

								// add assist data if exist
								if (assist_action != null)
								{
									variableBundle.putString("%tnaction", assist_action);
								}

								if (assist_items != null)
								{
									variableBundle.putStringArrayList("%tnitems", assist_items);
								}

								// copy all variables
								if (command_filter != null)
								{
									Map<String, String> variables = command_filter.getVariables();
									if (variables != null)
									{
										for (Map.Entry<String, String> entry : variables.entrySet())
										{
											// Filter variables are added after the system ones and
											// can overwrite a same-named key. Empty values are
											// skipped, so they never blank one out.
											if (!TextUtils.isEmpty(entry.getValue()))
											{
												variableBundle.putString(entry.getKey(),
																		 entry.getValue());
											}
										}

									}
								}

								TaskerPlugin.addVariableBundle(getResultExtras(true),
															   variableBundle);
							}

							// The log records a hit only when all filters pass; otherwise a miss
							// is logged, with the text possibly null.
							QueryLog.logMatch(context, text);

							// finish receiver
							setResultCode(TaskerPlugin.Condition.RESULT_CODE_SATISFIED);
						}

						// no match: unsatisfied
						else
						{
							QueryLog.logMiss(context, text);

							setResultCode(TaskerPlugin.Condition.RESULT_CODE_UNSATISFIED);
						}
					}
				}
				
				return;
			}

			setResultCode(TaskerPlugin.Condition.RESULT_CODE_UNSATISFIED);
			return;

		}

		setResultCode(TaskerPlugin.Condition.RESULT_CODE_UNSATISFIED);
	}
}
