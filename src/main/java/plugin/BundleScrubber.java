/*
 * Reads every value of a bundle to force it to unpack its contents. Any failure empties the
 * bundle, and for an intent its extras are replaced.
 */
package plugin;

import android.content.Intent;
import android.os.Bundle;

/**
 * Guards against bundles that can't be read, such as one holding a Serializable of a class this
 * app does not have: their contents are cleared.
 */
public class BundleScrubber {

    public static boolean scrub(Intent intent) {
        if (intent == null)
            return false;
        if (scrub(intent.getExtras())) {
            // Returns true only when the extras had to be dropped, after giving the intent an
            // empty extras bundle.
            intent.replaceExtras(new Bundle());
            return true;
        }
        return false;
    }

    public static boolean scrub(Bundle bundle) {
        if (bundle == null)
            return false;
        try {
            // Fetching each value makes the bundle unpack its contents, so a value it can't read
            // throws here and not at a later caller.
            for (String key : bundle.keySet())
                bundle.get(key);
            return false;
        } catch (Exception e) {
            bundle.clear();
            return true;
        }
    }
}
