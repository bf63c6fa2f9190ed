/*
 * Builds the detect-language action's settings bundle from a text and a list of candidate language
 * codes, tagged with the LANG_DETECT action type.
 */
package actions;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import locale.plugin.api.PluginConfigurer;
import plugin.ActionType;

/**
 * The bundle of the detect-language action: the text and the candidate language codes.
 */
public class DetectLangHelper extends PluginConfigurer {

    public DetectLangHelper() {
        super(ActionType.LANG_DETECT);
    }

    public static Bundle createBundle(Context context, String text, ArrayList<String> langs) {
        Bundle bundle = newBundle(ActionType.LANG_DETECT);
        bundle.putString("com.zenrotro.taskernow.extra.TEXT", text);
        // The codes are kept as a list; HelperService's detector, given such a list, gives up when
        // it holds fewer than two codes.
        bundle.putStringArrayList("com.zenrotro.taskernow.extra.LANGS", langs);
        return bundle;
    }
}
