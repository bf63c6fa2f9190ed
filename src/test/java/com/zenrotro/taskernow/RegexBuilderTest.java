/*
 * Tests the regex builder that is reached from QueryActivity's create-regex button. openBuilder
 * starts it for result with request code 1 and builds it from that intent. The tests type
 * sentences into its list rows and mark variables through the text selection menu and a name
 * dialog. finish then hands the builder's result back to the editor and reads the chosen filter
 * type, and one test saves the editor and queries it through TaskerHost with spoken text.
 */
package com.zenrotro.taskernow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;
import com.zenrotro.taskernow.ui.QueryActivity;
import com.zenrotro.taskernow.ui.RegexBuilderActivity;
import com.zenrotro.taskernow.ui.regexbuilder.Sentence;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cyvavia.ui.SentenceAdapter;
import standin.TaskerHost;

/** The regex builder, opened from the voice-command editor. */
@RunWith(RobolectricTestRunner.class)
public class RegexBuilderTest {

    private final TaskerHost host = new TaskerHost();
    /**
     * Set by openBuilder and needed by finish, which must hand the result back to this editor with
     * the same intent, so openBuilder must run first.
     */
    private QueryActivity editor;
    private Intent builderIntent;

    private RegexBuilderActivity openBuilder() {
        editor = host.open(QueryActivity.class, null);
        editor.findViewById(R.id.imageButtonCreateRegex).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        builderIntent = started.intent;
        return Robolectric.buildActivity(RegexBuilderActivity.class, builderIntent).setup().get();
    }

    private static EditText row(Activity builder, int position) {
        RecyclerView sentences = builder.findViewById(R.id.sentences);
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed size before each lookup; this also picks up rows added since the last
        // call.
        sentences.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        sentences.layout(0, 0, 1000, 2000);
        return (EditText) sentences.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Selects the characters from start up to end, runs the given menu item as the selection
     * action mode would, then types the name into the dialog that opens and confirms it.
     */
    private static void createVariable(EditText sentence, int start, int end, int item, String name) {
        sentence.setSelection(start, end);
        sentence.getCustomSelectionActionModeCallback().onActionItemClicked(null, new RoboMenuItem(item));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private FilterType finish(Activity builder) {
        builder.findViewById(R.id.done).performClick();
        shadowOf(editor).receiveResult(builderIntent, Activity.RESULT_OK, shadowOf(builder).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The spinner position is read as a FilterType ordinal, so the spinner's items must follow
        // the enum's order.
        return FilterType.values()[((Spinner) editor.findViewById(R.id.spinner)).getSelectedItemPosition()];
    }

    @Test
    public void variableInAllSentencesGivesAnEnhancedTemplate() {
        RegexBuilderActivity builder = openBuilder();
        row(builder, 0).setText("turn on the kitchen light");
        builder.findViewById(R.id.add_sentence).performClick();
        row(builder, 1).setText("switch the kitchen light on");
        // Characters 12 to 25 are "kitchen light". create_all_var replaces that text in every
        // sentence that contains it, so row 1 becomes "switch the <light> on".
        createVariable(row(builder, 0), 12, 25, R.id.create_all_var, "light");
        assertEquals("switch the <light> on", row(builder, 1).getText().toString());

        assertEquals(FilterType.ENHANCED_TEMPLATE, finish(builder));
        // Each sentence's literal text is quoted with \Q and \E, the variable becomes <light>(.+),
        // the sentences are joined with |, and (?i) makes the match ignore case.
        assertEquals("(?i)\\Qturn on the \\E<light>(.+)|\\Qswitch the \\E<light>(.+)\\Q on\\E",
                ((EditText) editor.findViewById(R.id.editText1)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.twofortyfouram_locale_menu_save);
        Bundle event = host.result(editor).bundle;

        Bundle spoken = new Bundle();
        for (String[] sample : new String[][]{{"Turn on the hall light", "hall light"},
                {"switch the bedroom lamp on", "bedroom lamp"}}) {
            spoken.putString("com.zenrotro.taskernow.text", sample[0]);
            // The saved event is queried with each spoken text as pass-through data; both sentence
            // forms must match and fill %light.
            TaskerHost.Answer answer = host.query(QueryActivity.class.getName(), event, spoken);
            assertEquals(16, answer.code);
            assertEquals(sample[1], answer.variables.getString("%light"));
        }
    }

    @Test
    public void restoredSentencesAreAllAnnouncedToTheList() {
        RegexBuilderActivity builder = openBuilder();
        SentenceAdapter adapter = (SentenceAdapter) ((RecyclerView) builder.findViewById(R.id.sentences)).getAdapter();
        final int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        Bundle state = new Bundle();
        state.putParcelableArrayList("state", new ArrayList<>(Arrays.asList(new Sentence("call mom"), new Sentence("ring dad"))));
        adapter.restoreState(state);
        // inserted keeps only the last range reported, and the two restored sentences must arrive
        // as one range starting at position 1.
        assertArrayEquals(new int[]{1, 2}, inserted);
    }

    @Test
    public void sentencesWithoutVariableGiveARegex() {
        RegexBuilderActivity builder = openBuilder();
        row(builder, 0).setText("good night");
        builder.findViewById(R.id.add_sentence).performClick();
        // The second row that was added stays empty and adds nothing to the pattern, and with no
        // variable the filter type is REGEX.
        assertEquals(FilterType.REGEX, finish(builder));
        assertEquals("(?i)\\Qgood night\\E", ((EditText) editor.findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void swipeRemovesASentenceAndWrappedSelectionIsRefused() {
        RegexBuilderActivity builder = openBuilder();
        row(builder, 0).setText("call mom");
        builder.findViewById(R.id.add_sentence).performClick();
        row(builder, 1).setText("ring dad");
        RecyclerView sentences = builder.findViewById(R.id.sentences);
        // The swipe callback is the private mCallback of the ItemTouchHelper, which is the list's
        // first item decoration.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(sentences.getItemDecorationAt(0), "mCallback");
        swipe.onSwiped(sentences.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(1, sentences.getAdapter().getItemCount());

        createVariable(row(builder, 0), 5, 8, R.id.create_single_var, "who");
        assertEquals("call <who>", row(builder, 0).getText().toString());
        // Characters 6 to 9 are "who", inside the brackets of the variable just made; making that
        // a variable again is refused with a toast.
        row(builder, 0).setSelection(6, 9);
        row(builder, 0).getCustomSelectionActionModeCallback().onActionItemClicked(null, new RoboMenuItem(R.id.create_all_var));
        assertEquals("Invalid variable name", ShadowToast.getTextOfLatestToast());
    }
}
