/*
 * Builds the bundle for the stop-recognition action, which carries only its action type.
 */
package actions;

import android.content.Context;
import android.os.Bundle;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of an editor with nothing to set.
 */
public class StopRecognizeHelper extends PluginConfigurer {

    public StopRecognizeHelper() {
        super(ActionType.STOP_RECOGNIZE);
    }

    /**
     * Nothing to store beyond the type, so the bare bundle is returned.
     */
    public static Bundle createBundle(Context context) {
        return newBundle(ActionType.STOP_RECOGNIZE);
    }
}
