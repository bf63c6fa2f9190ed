/*
 * Builds the bundle of the event raised when no command matched, which carries only its action
 * type.
 */
package bundles;

import android.content.Context;
import android.os.Bundle;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of an editor with nothing to set.
 */
public class QueryNoMatchBundle extends PluginConfigurer {

    public QueryNoMatchBundle() {
        super(ActionType.NO_MATCH);
    }

    /**
     * The bare bundle is the whole configuration.
     */
    public static Bundle create(Context context) {
        return newBundle(ActionType.NO_MATCH);
    }
}
