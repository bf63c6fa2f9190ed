/*
 * Static helpers for starting an activity for a result: launchForResult hands the intent, request
 * code and options bundle straight to Activity.startActivityForResult, so the result comes back to
 * that activity.
 */
package app.compat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompatHelper extends androidx.core.content.ContextCompat {
    public interface ResultHandle {
    }

    // No handle is provided
    public static ResultHandle createResultHandle() {
        return null;
    }

    public static void launchForResult(Activity activity, Intent intent, int requestCode, Bundle bundle) {
        activity.startActivityForResult(intent, requestCode, bundle);
    }
}
