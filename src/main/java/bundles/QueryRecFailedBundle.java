/*
 * Builds the bundle of the event raised when recognition failed, which carries only its action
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
public class QueryRecFailedBundle extends PluginConfigurer {

    public QueryRecFailedBundle() {
        super(ActionType.RECOGNIZE_FAILED);
    }

    /**
     * The bare bundle is the whole configuration.
     */
    public static Bundle create(Context context) {
        return newBundle(ActionType.RECOGNIZE_FAILED);
    }
}
