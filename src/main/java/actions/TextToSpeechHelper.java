/*
 * Builds the bundle for the action that sends a text as a spoken command: the text under TEXT,
 * tagged TEXT_TO_SPEECH.
 */
package actions;

import android.os.Bundle;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of the action that sends a text as a spoken command.
 */
public class TextToSpeechHelper extends PluginConfigurer {

    public TextToSpeechHelper() {
        super(ActionType.TEXT_TO_SPEECH);
    }

    public static Bundle createBundle(String text) {
        Bundle bundle = newBundle(ActionType.TEXT_TO_SPEECH);
        // The text is stored as given, null included.
        bundle.putString("com.zenrotro.taskernow.extra.TEXT", text);
        return bundle;
    }
}
