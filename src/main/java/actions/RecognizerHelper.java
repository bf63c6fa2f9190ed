/*
 * Builds the recognize action's settings bundle: optional text and language, the filter type, and
 * the punctuation, headset and event-trigger switches, tagged with RECOGNIZE_ACTION.
 */
package actions;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of the recognize action. An empty statement is not stored: it means any command.
 */
public class RecognizerHelper extends PluginConfigurer {

    public RecognizerHelper() {
        super(ActionType.RECOGNIZE_ACTION);
    }

    public static Bundle createBundle(Context context, String text, FilterType type, boolean punct,
                                      String lang, boolean headset, boolean eventTrigger) {
        Bundle bundle = newBundle(ActionType.RECOGNIZE_ACTION);
        // A null or empty text leaves the key absent rather than stored as empty, which is what
        // marks "any command".
        if (!TextUtils.isEmpty(text))
            bundle.putString("com.zenrotro.taskernow.extra.TEXT", text);
        // The filter type is stored by ordinal, so reordering FilterType's constants would change
        // what already saved bundles mean.
        bundle.putInt("com.zenrotro.taskernow.extra.MATCH", type.ordinal());
        bundle.putBoolean("com.zenrotro.taskernow.extra.PUNCT", punct);
        // Likewise a null or empty language leaves the key out, so readers see no language at all.
        if (!TextUtils.isEmpty(lang))
            bundle.putString("com.zenrotro.taskernow.extra.LANG", lang);
        bundle.putBoolean("com.zenrotro.taskernow.extra.HEADSET", headset);
        bundle.putBoolean("com.zenrotro.taskernow.extra.EVENT_TRIGGER", eventTrigger);
        return bundle;
    }
}
