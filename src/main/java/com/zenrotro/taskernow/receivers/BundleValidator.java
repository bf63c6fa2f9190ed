/*
 * Accepts a bundle only when it is non-null and holds the ACTION key; any other content is not
 * checked.
 */
package com.zenrotro.taskernow.receivers;

import android.os.Bundle;

/**
 * A bundle that the host hands back is usable when it says what it does.
 */
public class BundleValidator {

    public static boolean isValid(Bundle bundle) {
        return bundle != null && bundle.containsKey("com.zenrotro.taskernow.extra.ACTION");
    }
}
