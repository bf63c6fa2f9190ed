/*
 * Wraps the package manager and app-ops service of a held Context to look up application info,
 * package info and labels, and to test whether a package belongs to a UID. The lookup methods pass
 * the caller's flags straight through and let NameNotFoundException reach the caller.
 * isPackageInUid picks its check by platform level. PackageHelperProvider builds one shared
 * instance, from the application context when there is one.
 */
package app.packages;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.compat.BuildVersion;

public class PackageHelper {

    /**
     * Every lookup goes through this context's package manager or system services, and it stays
     * fixed for the helper's life.
     */
    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * @see PackageManager#getApplicationInfo(String, int)
     * @throws PackageManager.NameNotFoundException
     */
    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
    /**
     * @see PackageManager#getPackageInfo(String, int)
     */
    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }
    /**
     * Wrapper for {@link android.content.pm.PackageManager#getApplicationLabel}
     *
     * @return Package's application label
     * @throws PackageManager.NameNotFoundException
     */
    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // Takes two calls: the info is fetched with flags 0, then the manager resolves its label,
        // so an unknown package throws before any label lookup.
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(packageName, 0));
    }
    /**
     * Check whether a specified package belongs to a given UID.
     * @return true if the given package is in the UID, false if not or the package is invalid
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isPackageInUid(int uid, String packageName) {
        if (BuildVersion.isKitKatOrLater()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(
                        Context.APP_OPS_SERVICE);
                // A missing service is raised as NullPointerException, which the SecurityException
                // catch below does not absorb, so it reaches the caller instead of yielding false.
                if (appOpsManager==null)
                    throw new NullPointerException(
                            "context.getSystemService(Context.APP_OPS_SERVICE) is null");
                // checkPackage throws SecurityException when the package is not in the UID, and
                // the catch turns that into false; reaching the return means it matched.
                appOpsManager.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            // Older platforms scan the UID's package names instead. A null packageName or a null
            // array falls through to false; for example, a UID owning {a, b} with packageName b
            // returns true on the second pass.
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packageName != null && packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    if (packageName.equals(packages[i]))
                        return true;
                }
            }
            return false;
        }
    }
}
