/*
 * Lets the user write sample sentences, mark words as named variables, and return one regex built
 * from them. A SentenceAdapter holds the sentences in a list with swipe-to-delete; text selections
 * come back through VariableActionListener callbacks, which ask for a valid name and rewrite the
 * sentence with a <name> marker. Done turns the adapter's sentence texts into the pattern with
 * buildPattern and returns it as the activity result.
 */
package com.zenrotro.taskernow.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.ui.regexbuilder.Sentence;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cyvavia.ui.SentenceAdapter;
import cyvavia.ui.SwipeDeleteCallback;
import cyvavia.ui.VariableActionListener;
import tasker.TaskerPlugin;

/**
 * Builds a regex from sample sentences: words selected in a sentence become a <name> variable.
 * The result is each sentence quoted, every <name> followed by the group (.+) that captures it,
 * joined with "|" and made case-insensitive.
 */
public class RegexBuilderActivity extends Activity implements VariableActionListener {

    private SentenceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regex_builder);

        // The activity is both the adapter's context and its listener for variable actions.
        adapter = new SentenceAdapter(this, this);
        RecyclerView sentences = findViewById(R.id.sentences);
        sentences.setLayoutManager(new LinearLayoutManager(this));
        sentences.setAdapter(adapter);
        new ItemTouchHelper(new SwipeDeleteCallback(adapter)).attachToRecyclerView(sentences);

        // After recreation the adapter's saved sentences come back; a fresh start begins with one
        // empty sentence.
        if (savedInstanceState != null)
            adapter.restoreState(savedInstanceState);
        else
            adapter.addItem(new Sentence(""));

        findViewById(R.id.add_sentence).setOnClickListener(v -> adapter.addItem(new Sentence("")));
        // The pattern is returned with RESULT_OK under RESULT; any other way out of the screen
        // returns no result.
        findViewById(R.id.done).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("com.zenrotro.taskernow.extra.RESULT",
                    buildPattern(adapter.getSentenceTexts())));
            finish();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        adapter.saveState(outState);
    }

    /**
     * Trace: "call <who> now" gives \Qcall \E<who>(.+)\Q now\E. Each sentence becomes one
     * alternative, and the whole is prefixed with (?i). An empty sentence adds an empty
     * alternative, and an empty list yields just "(?i)".
     */
    static String buildPattern(List<String> sentences) {
        List<String> alternatives = new ArrayList<>();
        for (String sentence : sentences) {
            StringBuilder regex = new StringBuilder();
            // Reluctant .*? makes each marker end at the first ">", so two markers in one sentence
            // stay separate.
            Matcher variable = Pattern.compile("<(.*?)>").matcher(sentence);
            int last = 0;
            while (variable.find()) {
                appendQuoted(regex, sentence.substring(last, variable.start()));
                // The marker text is appended unquoted, followed by a (.+) group that captures the
                // words the marker replaced.
                regex.append(variable.group()).append("(.+)");
                last = variable.end();
            }
            appendQuoted(regex, sentence.substring(last));
            alternatives.add(regex.toString());
        }
        // Case-insensitive flag applies to every alternative.
        return "(?i)" + String.join("|", alternatives);
    }

    private static void appendQuoted(StringBuilder regex, String literal) {
        // Empty literals are skipped so no empty \Q\E pair is emitted.
        if (!literal.isEmpty())
            regex.append(Pattern.quote(literal));
    }

    /**
     * Receives a name only after it has passed validation.
     */
    private interface NameAction {
        void use(String name);
    }

    /** Asks for the variable's name; a name that is no valid Tasker variable is refused. */
    private void askName(NameAction action) {
        final EditText nameText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.variable_name)
                .setView(nameText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = nameText.getText().toString();
                    // Checked with a leading "%" since the host's variable names carry one; a
                    // refused name shows a toast and changes nothing.
                    if (TaskerPlugin.variableNameValid("%" + name))
                        action.use(name);
                    else
                        Toast.makeText(this, R.string.error_var, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void createSingleVariable(EditText from, String begin, String end) {
        // The selection is replaced by <name>, keeping the text before and after it.
        askName(name -> from.setText(begin + "<" + name + ">" + end));
    }

    @Override
    public void createAllVariables(EditText from, String sequence, String begin, String end, int except) {
        askName(name -> {
            // Rewrites this sentence, then lets the adapter rename the same sequence in the other
            // sentences, with except passed through.
            from.setText(begin + "<" + name + ">" + end);
            adapter.renameVariable(sequence, except, name);
        });
    }
}
