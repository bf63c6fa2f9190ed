/*
 * Constants and helpers for the plug-in side of the host protocol. Host capabilities arrive as one
 * int of bit flags, which hostSupports tests. Results and variables go back either in the editor's
 * result extras or, for settings, through the completion intent named in the fire intent.
 * Pass-through data rides on a query request so that it comes back with the query. Setting's
 * bundle helpers and Event share the one pass-through key.
 */
package tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The plug-in side of Tasker's extensions to the Locale plug-in protocol: variables returned to
 * the host, results sent after the fire broadcast, and data passed through a query request.
 */
public class TaskerPlugin {

    public static final String EXTRAS_PREFIX = "net.dinglisch.android.tasker.extras.";
    public static final String EXTRA_HOST_CAPABILITIES = EXTRAS_PREFIX + "HOST_CAPABILITIES";
    public static final String EXTRA_VARIABLES_BUNDLE = EXTRAS_PREFIX + "VARIABLES";

    /**
     * Each capability is a single bit, so several can be combined in one int and tested with a
     * mask.
     */
    public static final int EXTRA_HOST_CAPABILITY_SETTING_RETURN_VARIABLES = 2;
    public static final int EXTRA_HOST_CAPABILITY_CONDITION_RETURN_VARIABLES = 4;
    public static final int EXTRA_HOST_CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT = 8;
    public static final int EXTRA_HOST_CAPABILITY_RELEVANT_VARIABLES = 16;
    public static final int EXTRA_HOST_CAPABILITY_SETTING_SYNCHRONOUS_EXECUTION = 32;
    public static final int EXTRA_HOST_CAPABILITY_REQUEST_QUERY_DATA_PASS_THROUGH = 64;

    /**
     * Tasker's rule for a variable name: "%", then at least two word characters, the first and
     * last of which are not "_".
     */
    public static boolean variableNameValid(String name) {
        // For example, "%lang" and "%what" pass. "%_who" fails on its first character, and "%a"
        // fails because it has only one character after the percent sign.
        return name != null && name.matches("%[\\w&&[^_]]\\w*[\\w&&[^_]]");
    }

    public static boolean hostSupports(Bundle extras, int capability) {
        // For example, capabilities 48 hold the bits 32 and 16, so asking for 16 gives true and
        // asking for 64 gives false. Missing extras or a missing key read as 0, which gives false.
        return extras != null && (extras.getInt(EXTRA_HOST_CAPABILITIES, 0) & capability) != 0;
    }

    public static void addVariableBundle(Bundle resultExtras, Bundle vars) {
        resultExtras.putBundle(EXTRA_VARIABLES_BUNDLE, vars);
    }

    public static class Setting {
        public static final String EXTRA_PLUGIN_COMPLETION_INTENT = EXTRAS_PREFIX + "COMPLETION_INTENT";
        public static final String EXTRA_RESULT_CODE = EXTRAS_PREFIX + "RESULT_CODE";

        public static final int RESULT_CODE_OK = -1;
        public static final int RESULT_CODE_FAILED = 2;
        public static final int RESULT_CODE_PENDING = 3;

        /** Stores the data that the host passes through from a query request to its query. */
        public static void addBundle(Intent requestQuery, Bundle data) {
            // Uses the same key as Event.addPassThroughData, so hasBundle and getBundle find data
            // stored by either method.
            Event.addPassThroughData(requestQuery, data);
        }

        public static boolean hasBundle(Bundle extras) {
            return extras != null && extras.containsKey(Event.EXTRA_PASS_THROUGH_DATA);
        }

        public static Bundle getBundle(Intent query) {
            return query.getBundleExtra(Event.EXTRA_PASS_THROUGH_DATA);
        }

        /**
         * Sends the result code and variables to the completion intent that the host put in the
         * fire intent; does nothing when there is none.
         */
        public static boolean signalFinish(Context context, Intent fireIntent, int resultCode, Bundle vars) {
            // The completion intent is stored as a URI string. When the fire intent or that extra
            // is missing, nothing is sent and false is returned.
            String uri = fireIntent == null ? null : fireIntent.getStringExtra(EXTRA_PLUGIN_COMPLETION_INTENT);
            if (uri == null)
                return false;
            try {
                // A malformed URI throws here and, like any failure while sending, makes the
                // method return false instead of propagating.
                Intent completion = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                completion.putExtra(EXTRA_RESULT_CODE, resultCode);
                // Variables are optional; without them, only the result code is sent.
                if (vars != null)
                    completion.putExtra(EXTRA_VARIABLES_BUNDLE, vars);
                context.sendBroadcast(completion);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static class Condition {
        public static final int RESULT_CODE_SATISFIED = 16;
        public static final int RESULT_CODE_UNSATISFIED = 17;

        /** The host accepts variables from a condition. */
        public static boolean isVariableRequested(Bundle extras) {
            return hostSupports(extras, EXTRA_HOST_CAPABILITY_CONDITION_RETURN_VARIABLES);
        }
    }

    public static class Event {
        public static final String EXTRA_PASS_THROUGH_DATA = EXTRAS_PREFIX + "PASS_THROUGH_DATA";
        /** The time in ms that the host waits for an action's result, sent with the fire intent. */
        public static final String EXTRA_TIMEOUT = EXTRAS_PREFIX + "TIMEOUT";

        public static void addPassThroughData(Intent requestQuery, Bundle data) {
            requestQuery.putExtra(EXTRA_PASS_THROUGH_DATA, data);
        }

        public static int getTimeout(Bundle extras) {
            // -1 is returned both for null extras and for an absent key.
            return extras == null ? -1 : extras.getInt(EXTRA_TIMEOUT, -1);
        }
    }
}
