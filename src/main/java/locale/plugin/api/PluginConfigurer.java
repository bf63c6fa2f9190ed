/*
 * Base for editors that tag each bundle with the ordinal of one ActionType and later recognize
 * their own bundles by that ordinal.
 */
package locale.plugin.api;

import android.os.Bundle;

import plugin.ActionType;

/**
 * Builds and checks the bundle of one editor: every bundle holds its ActionType's ordinal under
 * com.zenrotro.taskernow.extra.ACTION.
 */
public abstract class PluginConfigurer {

    public static final String EXTRA_ACTION = "com.zenrotro.taskernow.extra.ACTION";

    private final ActionType type;

    protected PluginConfigurer(ActionType type) {
        this.type = type;
    }

    protected static Bundle newBundle(ActionType type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTION, type.ordinal());
        return bundle;
    }

    public boolean validate(Bundle bundle) {
        // A bundle without the key reads -1, which no ordinal equals, so null bundles and untagged
        // bundles both fail. Reordering ActionType would make already stored bundles fail as well.
        return bundle != null && bundle.getInt(EXTRA_ACTION, -1) == type.ordinal();
    }
}
