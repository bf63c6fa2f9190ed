/*
 * Keeps one process-wide PackageHelper, built lazily on the first get call from that call's
 * application context, or from the given context if that is null. Later calls return the same
 * helper and ignore their context.
 */
package app.packages;

import android.content.Context;

public class PackageHelperProvider {

    private static PackageHelperProvider sInstance = new PackageHelperProvider();

    private PackageHelper helper = null;

    public final synchronized PackageHelper obtainHelper(Context context) {
        if (helper==null) {
            if (context.getApplicationContext()!=null)
                context = context.getApplicationContext();
            helper = new PackageHelper(context);
        }
        return helper;
    }

    public static PackageHelper get(Context context) {
        return sInstance.obtainHelper(context);
    }

}
