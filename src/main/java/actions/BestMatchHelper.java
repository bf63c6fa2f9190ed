/*
 * Builds the best-match action's settings bundle from a text and a single string of options,
 * tagged with the BEST_MATCH action type.
 */
package actions;

import android.content.Context;
import android.os.Bundle;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of the best-match action: the text, and the options under MATCH.
 */
public class BestMatchHelper extends PluginConfigurer {

    public BestMatchHelper() {
        super(ActionType.BEST_MATCH);
    }

    public static Bundle createBundle(Context context, String text, String options) {
        Bundle bundle = newBundle(ActionType.BEST_MATCH);
        bundle.putString("com.zenrotro.taskernow.extra.TEXT", text);
        // The options travel as one string; HelperService's scorer, given such a string, splits it
        // on commas and trims each part.
        bundle.putString("com.zenrotro.taskernow.extra.MATCH", options);
        return bundle;
    }
}
