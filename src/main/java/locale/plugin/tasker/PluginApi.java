/*
 * Thin wrappers over TaskerPlugin's capability bits and extras that an editor uses when it returns
 * its result. The capability checks read the host's extras, and the setters write keys onto the
 * result intent or the bundle.
 */
package locale.plugin.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import tasker.TaskerPlugin;

/**
 * What an editor hands the host besides its bundle: the variables the action or event sets, the
 * keys the host fills in before firing, and how long the host waits for the result.
 */
public class PluginApi {

    public static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";

    /**
     * True only when the host's capability bits include relevant variables; null extras give
     * false.
     */
    public static boolean hasVariableNames(Bundle extras) {
        return TaskerPlugin.hostSupports(extras, TaskerPlugin.EXTRA_HOST_CAPABILITY_RELEVANT_VARIABLES);
    }

    public static String[] getVariableNames(Bundle extras) {
        // Returns null when the key is absent.
        return extras.getStringArray(EXTRA_RELEVANT_VARIABLES);
    }

    public static void setVariableNames(Intent result, String[] names) {
        result.putExtra(EXTRA_RELEVANT_VARIABLES, names);
    }

    public static class Variables {
        public static final String EXTRA_REQUESTED_TIMEOUT = TaskerPlugin.EXTRAS_PREFIX + "REQUESTED_TIMEOUT";
        public static final String EXTRA_VARIABLE_REPLACE_KEYS = TaskerPlugin.EXTRAS_PREFIX + "VARIABLE_REPLACE_KEYS";

        public static boolean hostSupportsSynchronousExecution(Bundle extras) {
            return TaskerPlugin.hostSupports(extras, TaskerPlugin.EXTRA_HOST_CAPABILITY_SETTING_SYNCHRONOUS_EXECUTION);
        }

        /** Asks the host to wait this many ms for the action's result. */
        public static void requestTimeoutMS(Intent result, int timeoutMs) {
            result.putExtra(EXTRA_REQUESTED_TIMEOUT, timeoutMs);
        }

        /**
         * Reads the capabilities from the extras of the intent that opened the editor.
         */
        public static boolean supportsLocalVariables(Activity editor) {
            return TaskerPlugin.hostSupports(editor.getIntent().getExtras(),
                    TaskerPlugin.EXTRA_HOST_CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT);
        }

        /** The bundle keys whose values the host fills in before it fires. */
        public static void setLocalVariableNames(Bundle bundle, String[] keys) {
            // Keys are joined with single spaces. For example, the TEXT and LANG keys become one
            // string holding both key names separated by a space, as the editor test expects.
            bundle.putString(EXTRA_VARIABLE_REPLACE_KEYS, TextUtils.join(" ", keys));
        }
    }
}
