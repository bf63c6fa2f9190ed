/*
 * Builds the bundle of the NOTIFY action, which carries only its action type.
 */
package bundles;

import android.content.Context;
import android.os.Bundle;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of an editor with nothing to set.
 */
public class NotifyBundle extends PluginConfigurer {

    public NotifyBundle() {
        super(ActionType.NOTIFY);
    }

    /**
     * The bare bundle is the whole configuration.
     */
    public static Bundle create(Context context) {
        return newBundle(ActionType.NOTIFY);
    }
}
