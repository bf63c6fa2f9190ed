/*
 * Builds the bundle of the GOOGLE_NOW action, which carries only its action type.
 */
package bundles;

import android.content.Context;
import android.os.Bundle;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of an editor with nothing to set.
 */
public class GoogleNowBundle extends PluginConfigurer {

    public GoogleNowBundle() {
        super(ActionType.GOOGLE_NOW);
    }

    /**
     * The bare bundle is the whole configuration.
     */
    public static Bundle create(Context context) {
        return newBundle(ActionType.GOOGLE_NOW);
    }
}
