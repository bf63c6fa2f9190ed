/*
 * True on API level 19 (KitKat) and later, judged from the running platform's SDK_INT.
 */
package app.compat;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public class BuildVersion {

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
