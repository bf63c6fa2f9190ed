/*
 * Base for receivers of the host's broadcasts: a subclass picks at construction whether it answers
 * as a setting or as a condition, reports its outcome with reportResult, and hands work to a
 * service through launch or forward. The setting flag decides which family of result codes is
 * used.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import tasker.TaskerPlugin;

/**
 * A receiver of the host's broadcasts, answering a setting (fire) or a condition (query).
 */
public abstract class PluginReceiver extends BroadcastReceiver {

    /**
     * True for a setting (fire) receiver, false for a condition (query) receiver; fixed for the
     * receiver's lifetime.
     */
    private final boolean setting;

    protected PluginReceiver(boolean setting) {
        this.setting = setting;
    }

    /** Sets the host's result code; only an ordered broadcast has one. */
    protected void reportResult(boolean ok) {
        if (!isOrderedBroadcast())
            return;
        // Settings answer OK or FAILED, conditions SATISFIED or UNSATISFIED; the same boolean maps
        // to either pair.
        if (setting)
            setResultCode(ok ? TaskerPlugin.Setting.RESULT_CODE_OK : TaskerPlugin.Setting.RESULT_CODE_FAILED);
        else
            setResultCode(ok ? TaskerPlugin.Condition.RESULT_CODE_SATISFIED
                    : TaskerPlugin.Condition.RESULT_CODE_UNSATISFIED);
    }

    /**
     * Overridable entry point; by default it only calls forward.
     */
    protected void launch(Context context, Intent intent) {
        forward(context, intent);
    }

    /**
     * Starts the service; on O and later in the foreground unless the package is exempt from
     * battery optimizations, as ForegroundNotifier then shows no notification.
     */
    public static void forward(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .isIgnoringBatteryOptimizations(context.getPackageName()))
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
