/*
 * Builds the voice-command event's bundle: the text to match, the filter type, the punctuation
 * switch, and optional action and items filters, each with its own regex flag.
 */
package bundles;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of the voice-command event. A null or empty action or items filter is not stored,
 * so that TaskerFilter treats it as absent.
 */
public class QueryBundle extends PluginConfigurer {

    public QueryBundle() {
        super(ActionType.VOICE_COMMAND);
    }

    public static Bundle create(String text, FilterType type, boolean punct, String actionFilter,
                                Boolean actionRegex, String itemsFilter, Boolean itemsRegex) {
        Bundle bundle = newBundle(ActionType.VOICE_COMMAND);
        // The text is stored unconditionally, even when null or empty.
        bundle.putString("com.zenrotro.taskernow.extra.TEXT", text);
        // Stored by ordinal, so the order of FilterType's constants must stay stable for saved
        // bundles.
        bundle.putInt("com.zenrotro.taskernow.extra.MATCH", type.ordinal());
        bundle.putBoolean("com.zenrotro.taskernow.extra.PUNCT", punct);
        if (!TextUtils.isEmpty(actionFilter)) {
            bundle.putString("com.zenrotro.taskernow.extra.ACTION_FILTER", actionFilter);
            // A null actionRegex counts as false; the flag is written only beside a non-empty
            // filter, so a flag never appears without its filter.
            bundle.putBoolean("com.zenrotro.taskernow.extra.ACTION_REGEX", Boolean.TRUE.equals(actionRegex));
        }
        if (!TextUtils.isEmpty(itemsFilter)) {
            // Same rule for the items filter: an empty filter drops both the filter and its flag.
            bundle.putString("com.zenrotro.taskernow.extra.ITEMS_FILTER", itemsFilter);
            bundle.putBoolean("com.zenrotro.taskernow.extra.ITEMS_REGEX", Boolean.TRUE.equals(itemsRegex));
        }
        return bundle;
    }
}
