/*
 * Builds the editor's subtitle from the host's breadcrumb extra. For the breadcrumb "Tasks" and
 * the app name "App" it gives "Tasks > App"; without a breadcrumb it gives just the app name.
 */
package locale.plugin.title;

import android.content.Context;
import android.content.Intent;

/**
 * The editor's subtitle: the host's breadcrumb, then the app name.
 */
public class PluginSubtitle {

    public static String getSubtitle(Context context, Intent intent, String appName) {
        String breadcrumb = intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB");
        if (breadcrumb == null)
            return appName;
        return breadcrumb + " > " + appName;
    }
}
