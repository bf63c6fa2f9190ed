/*
 * Robolectric tests that open each editor through TaskerHost, edit its views and save it through
 * the menu item. They then check the bundle, blurb, timeout and relevant variables the host
 * receives, and reopen the editor with the saved bundle to check that the fields are refilled.
 * Helpers type into fields, pick a filter type in the spinner and save; spinner positions are
 * FilterType ordinals. The latest toast text shows which validation rule failed.
 */
package com.zenrotro.taskernow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;
import com.zenrotro.taskernow.ui.DetectLang;
import com.zenrotro.taskernow.ui.FireBestMatchActivity;
import com.zenrotro.taskernow.ui.FireRecognizerActivity;
import com.zenrotro.taskernow.ui.QueryActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.TaskerHost;

/** The editors with settings, opened and saved through the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own host.
     */
    private final TaskerHost host = new TaskerHost();

    private static void type(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private static String text(Activity editor, int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    private static void select(Activity editor, FilterType type) {
        ((Spinner) editor.findViewById(R.id.spinner)).setSelection(type.ordinal());
        // The spinner's selection listener may run later on the main looper, so the looper is
        // drained before the editor's reaction to the new type is checked.
        ShadowLooper.idleMainLooper();
    }

    private TaskerHost.Edit save(Activity editor) {
        // Saving goes through the editor's save menu item, so the same path runs as for a user
        // tap; host.result then collects what the editor returned.
        shadowOf(editor).clickMenuItem(R.id.twofortyfouram_locale_menu_save);
        return host.result(editor);
    }

    @Test
    public void recognizerEditorSavesAndRefills() {
        FireRecognizerActivity editor = host.open(FireRecognizerActivity.class, null);
        // A new editor opened without a bundle starts with an empty command text.
        assertEquals("", text(editor, R.id.editText1));
        type(editor, R.id.editText1, "turn <what> on");
        select(editor, FilterType.TEMPLATE);
        type(editor, R.id.editTextLang, "en-US");
        ((Switch) editor.findViewById(R.id.headset)).setChecked(true);
        TaskerHost.Edit saved = save(editor);

        assertEquals("turn <what> on", saved.bundle.getString("com.zenrotro.taskernow.extra.TEXT"));
        assertEquals(FilterType.TEMPLATE.ordinal(), saved.bundle.getInt("com.zenrotro.taskernow.extra.MATCH"));
        assertEquals("en-US", saved.bundle.getString("com.zenrotro.taskernow.extra.LANG"));
        assertTrue(saved.bundle.getBoolean("com.zenrotro.taskernow.extra.HEADSET"));
        // The blurb combines the command text with the language in parentheses.
        assertEquals("Recognize turn <what> on (en-US)", saved.blurb);
        // 30000 ms is the timeout the recognizer editor asks the host to wait.
        assertEquals(30000, saved.timeout);
        // The template's placeholder <what> becomes the first relevant variable, %what, ahead of
        // %tntext. Each entry holds the name before a newline.
        assertTrue(saved.relevantVariables[0].startsWith("%what\n"));
        assertTrue(saved.relevantVariables[1].startsWith("%tntext\n"));
        // Only the text and language keys are listed for variable replacement, joined by a single
        // space.
        assertEquals("com.zenrotro.taskernow.extra.TEXT com.zenrotro.taskernow.extra.LANG",
                saved.bundle.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"));

        // Reopening with the saved bundle must restore the text, the filter type and the headset
        // switch.
        FireRecognizerActivity again = host.open(FireRecognizerActivity.class, saved.bundle);
        assertEquals("turn <what> on", text(again, R.id.editText1));
        assertEquals(FilterType.TEMPLATE.ordinal(), ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertTrue(((Switch) again.findViewById(R.id.headset)).isChecked());

        // Saving an untouched editor leaves out the text and language keys instead of storing
        // empty strings.
        FireRecognizerActivity empty = host.open(FireRecognizerActivity.class, null);
        Bundle any = save(empty).bundle;
        assertFalse(any.containsKey("com.zenrotro.taskernow.extra.TEXT"));
        assertFalse(any.containsKey("com.zenrotro.taskernow.extra.LANG"));
    }

    @Test
    public void spinnerFollowsFilterTypeOrderAndPunctuationLocks() {
        FireRecognizerActivity editor = host.open(FireRecognizerActivity.class, null);
        Spinner spinner = editor.findViewById(R.id.spinner);
        // The spinner has one row per FilterType, and the rows follow ordinal order, so a position
        // is an ordinal.
        assertEquals(FilterType.values().length, spinner.getCount());
        assertEquals("Enhanced template", spinner.getItemAtPosition(FilterType.ENHANCED_TEMPLATE.ordinal()));
        Switch punctuation = editor.findViewById(R.id.checkBox);
        punctuation.setChecked(true);
        // For REGEX and ENHANCED_TEMPLATE, the punctuation switch is first turned on under EXACT.
        // This shows that switching to the type both disables and unchecks it.
        for (FilterType type : new FilterType[]{FilterType.REGEX, FilterType.ENHANCED_TEMPLATE}) {
            select(editor, FilterType.EXACT);
            punctuation.setChecked(true);
            select(editor, type);
            assertFalse(punctuation.isEnabled());
            assertFalse(punctuation.isChecked());
        }
        // Returning to a type such as CONTAINS_ALL enables the switch again.
        select(editor, FilterType.CONTAINS_ALL);
        assertTrue(punctuation.isEnabled());
    }

    @Test
    public void languageFieldTakesALocaleOrAVariable() {
        FireRecognizerActivity editor = host.open(FireRecognizerActivity.class, null);
        // A locale tag, a variable and an indexed array variable are all accepted as the language.
        for (String lang : new String[]{"es-ES", "%lang", "%arr(2)"}) {
            type(editor, R.id.editTextLang, lang);
            assertTrue(lang, editor.isValid());
        }
        // Free text is rejected with the general invalid-input toast.
        type(editor, R.id.editTextLang, "english please");
        assertFalse(editor.isValid());
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        // With an empty language, the TEMPLATE placeholder <_who> gives "%_who", which fails the
        // variable-name rule because its first character after "%" is an underscore.
        type(editor, R.id.editText1, "call <_who>");
        type(editor, R.id.editTextLang, "");
        select(editor, FilterType.TEMPLATE);
        assertFalse(editor.isValid());
        assertEquals("Invalid variable name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageDialogListsTheRecognizersLanguages() {
        // Registered before the editor opens, this receiver plays the recognizer's part. It puts
        // two tags into the ordered broadcast's result extras, which the dialog's own receiver
        // reads after it.
        Android.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
                        new ArrayList<>(Arrays.asList("en-US", "es-ES")));
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
        FireRecognizerActivity editor = host.open(FireRecognizerActivity.class, null);
        // The language button opens the dialog. Idling the looper delivers the broadcast, and the
        // answer then reaches the list through the refresh.
        editor.findViewById(R.id.lang_button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Clicking row 1 picks "es-ES", which the editor writes into the language field.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("es-ES", text(editor, R.id.editTextLang));
    }

    @Test
    public void detectLangNeedsTwoToSixLanguages() {
        DetectLang editor = host.open(DetectLang.class, null);
        ListView languages = editor.findViewById(R.id.langListView);
        type(editor, R.id.originalText, "hola amigos");
        // With only one language checked, the list is below the minimum of two.
        languages.setItemChecked(0, true);
        assertFalse(editor.isValid());
        assertEquals("Select at least two languages", ShadowToast.getTextOfLatestToast());
        // Checking rows 0 to 6 makes seven languages, above the maximum of six.
        for (int i = 1; i < 7; i++)
            languages.setItemChecked(i, true);
        assertFalse(editor.isValid());
        assertEquals("Select at most six languages", ShadowToast.getTextOfLatestToast());
        // Unchecking rows 2 to 6 leaves rows 0 and 1, which are stored as ["en", "es"].
        for (int i = 2; i < 7; i++)
            languages.setItemChecked(i, false);

        TaskerHost.Edit saved = save(editor);
        assertEquals(Arrays.asList("en", "es"), saved.bundle.getStringArrayList("com.zenrotro.taskernow.extra.LANGS"));
        assertEquals("Detect language among English, Spanish", saved.blurb);
        // Language detection asks the host to wait 20000 ms.
        assertEquals(20000, saved.timeout);
        DetectLang again = host.open(DetectLang.class, saved.bundle);
        assertEquals(2, ((ListView) again.findViewById(R.id.langListView)).getCheckedItemCount());
        assertEquals("hola amigos", text(again, R.id.originalText));

        // An unknown code such as "xx" matches no row when the editor reopens, so only the Spanish
        // row is checked.
        saved.bundle.putStringArrayList("com.zenrotro.taskernow.extra.LANGS", new ArrayList<>(Arrays.asList("xx", "es")));
        DetectLang changed = host.open(DetectLang.class, saved.bundle);
        assertEquals(1, ((ListView) changed.findViewById(R.id.langListView)).getCheckedItemCount());
    }

    @Test
    public void bestMatchSavesTheOptions() {
        FireBestMatchActivity editor = host.open(FireBestMatchActivity.class, null);
        // The input text alone is not enough; the options field must be filled as well.
        type(editor, R.id.editTextInput, "kitchen");
        assertFalse(editor.isValid());
        type(editor, R.id.editTextOptions, "garage, kitchen light");
        TaskerHost.Edit saved = save(editor);
        // The options are stored exactly as typed, under the MATCH key.
        assertEquals("garage, kitchen light", saved.bundle.getString("com.zenrotro.taskernow.extra.MATCH"));
        // The first relevant variable is the %tnbest array.
        assertTrue(saved.relevantVariables[0].startsWith("%tnbest()"));
        assertEquals("kitchen", text(host.open(FireBestMatchActivity.class, saved.bundle), R.id.editTextInput));
    }

    @Test
    public void voiceCommandEditorAcceptsAnEmptyTextAndStoresFilters() {
        // An editor saved untouched still returns RESULT_OK, and its blurb shows that it matches
        // any command, action and items.
        QueryActivity editor = host.open(QueryActivity.class, null);
        TaskerHost.Edit any = save(editor);
        assertEquals(Activity.RESULT_OK, any.resultCode);
        assertEquals("Command: any, action: any, items: any", any.blurb);
        // An empty action filter is left out of the bundle.
        assertFalse(any.bundle.containsKey("com.zenrotro.taskernow.extra.ACTION_FILTER"));

        QueryActivity filtered = host.open(QueryActivity.class, null);
        type(filtered, R.id.editText1, "play <song>");
        select(filtered, FilterType.TEMPLATE);
        type(filtered, R.id.editTextAction, "play*");
        ((Switch) filtered.findViewById(R.id.switchItemsRegex)).setChecked(true);
        TaskerHost.Edit saved = save(filtered);
        assertEquals("play*", saved.bundle.getString("com.zenrotro.taskernow.extra.ACTION_FILTER"));
        assertFalse(saved.bundle.containsKey("com.zenrotro.taskernow.extra.ITEMS_FILTER"));
        // The template placeholder <song> becomes the relevant variable %song.
        assertTrue(saved.relevantVariables[0].startsWith("%song\n"));
        QueryActivity again = host.open(QueryActivity.class, saved.bundle);
        assertEquals("play*", text(again, R.id.editTextAction));
        assertEquals("play <song>", text(again, R.id.editText1));
    }
}
