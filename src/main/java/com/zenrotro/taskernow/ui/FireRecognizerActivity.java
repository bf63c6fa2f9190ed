/*
 * Configuration screen for the speech-recognition action. It collects a statement pattern, a match
 * type picked in a spinner whose positions follow CommandFilterFactory.FilterType order, and a
 * punctuation switch. It also holds an optional language tag or variable, a headset switch and an
 * event-trigger switch. The spinner drives the other controls: regex and enhanced-template modes
 * turn punctuation removal off, and the help dialog shows the text for the selected type. The
 * statement can also come from RegexBuilderActivity, started with request code 1, and the language
 * can come from LanguageDialogFragment. isValid checks the statement against the chosen type and
 * the language against a locale or variable form before getBundle hands every setting to
 * RecognizerHelper.
 */
package com.zenrotro.taskernow.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import locale.plugin.ui.PluginActivity;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.filters.CommandFilter;
import com.zenrotro.taskernow.filters.CommandFilterFactory;
import com.zenrotro.taskernow.filters.EnhancedTemplateFilter;
import com.zenrotro.taskernow.filters.TemplateFilter;

import dialogs.LanguageDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.util.LocaleUtils;

import actions.RecognizerHelper;

import tasker.TaskerPlugin;

public class FireRecognizerActivity
        extends PluginActivity
        implements AdapterView.OnItemSelectedListener,
        View.OnClickListener,
        LanguageDialogFragment.Listener {

    private EditText statementText;
    private Spinner matchSpinner;
    private Switch punctuationSwitch;
    private EditText langText;
    private Switch headsetSwitch;
    private Switch eventTriggerSwitch;

    /**
     * Kept so that an open help dialog is dismissed before a new one is shown and when the
     * activity is destroyed.
     */
    private AlertDialog helpDialog;

    @Override
    public void onLanguageDialogRefresh() {
        // The dialog is looked up by its tag; if it is not attached, nothing is refreshed.
        LanguageDialogFragment fragment = (LanguageDialogFragment) getFragmentManager().findFragmentByTag(LanguageDialogFragment.TAG);
        if (fragment != null)
            fragment.refresh();
    }

    @Override
    protected String getBlurb() {
        String text = statementText.getText().toString();
        String lang = langText.getText().toString();
        // Without a language the generic blurb is used, and it does not include the statement
        // text.
        if (!lang.isEmpty())
            return getString(R.string.blurb_recognize_with_lang, text, lang);

        return getString(R.string.blurb_recognize);
    }

    @Override
    protected Bundle getBundle() {
        boolean punctuation = punctuationSwitch.isChecked();
        // The spinner position is turned into a FilterType by ordinal, so the spinner entries must
        // follow the enum's order.
        return RecognizerHelper.createBundle(this,
                statementText.getText().toString(),
                CommandFilterFactory.FilterType.values()[matchSpinner.getSelectedItemPosition()],
                punctuation,
                langText.getText().toString(),
                headsetSwitch.isChecked(),
                eventTriggerSwitch.isChecked()
        );
    }

    @Override
    protected List<String> getVariableNames() {
        String regex = statementText.getText().toString();
        CommandFilterFactory.FilterType type = CommandFilterFactory.FilterType.values()[matchSpinner.getSelectedItemPosition()];
        // Mirrors the punctuation setting: for types other than REGEX and ENHANCED_TEMPLATE,
        // placeholders are looked up in the text with punctuation removed when the switch is on.
        if (punctuationSwitch.isChecked() && type != CommandFilterFactory.FilterType.REGEX
                && type != CommandFilterFactory.FilterType.ENHANCED_TEMPLATE)
            regex = CommandFilter.removePunctuation(regex);

        String desc = getString(R.string.recognized_text);

        ArrayList<String> results = new ArrayList<>();
        // Each template placeholder becomes an extra output variable; other types add none.
        if (type == CommandFilterFactory.FilterType.ENHANCED_TEMPLATE || type == CommandFilterFactory.FilterType.TEMPLATE) {
            List<String> placeholders = TemplateFilter.findPlaceholders(regex);
            for (String s: placeholders)
                results.add(s + "\n" + getString(R.string.user_var) + "\n");
        }

        results.add("%tntext\n"
                        + desc + "\n");
        results.add("%tnoffline\n"
                + getString(R.string.offline_title) + "\n"
                + getString(R.string.offline_desc));

        return results;
    }

    @Override
    protected List<String> getLocalVariableNames() {
        ArrayList<String> results = new ArrayList<>();

        // A key is listed only when its field is non-empty; with a blank language, for example,
        // only TEXT is returned.
        if (!statementText.getText().toString().isEmpty())
            results.add("com.zenrotro.taskernow.extra.TEXT");

        if (!langText.getText().toString().isEmpty())
            results.add("com.zenrotro.taskernow.extra.LANG");
        return results;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the RegexBuilderActivity started from onClick; other results go to the
        // base class.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Punctuation removal is turned off because the built pattern is used as a regex or an
            // enhanced template.
            punctuationSwitch.setChecked(false);
            String match = data.getStringExtra("com.zenrotro.taskernow.extra.RESULT");
            statementText.setText(match);
            // A result containing a <...> segment, for example "call <name>", selects
            // ENHANCED_TEMPLATE; otherwise REGEX is selected. When the selection changes,
            // onItemSelected also disables the punctuation switch.
            if (match.matches(".*<(.*?)>.*"))
                matchSpinner.setSelection(CommandFilterFactory.FilterType.ENHANCED_TEMPLATE.ordinal());
            else
                matchSpinner.setSelection(CommandFilterFactory.FilterType.REGEX.ordinal());
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lang_button:
                new LanguageDialogFragment().showDialog(getFragmentManager(), LanguageDialogFragment.TAG);
                break;
            case R.id.help_button:
                // Indexed by spinner position, so the array needs an entry for each FilterType in
                // the same order.
                String[] help = getResources().getStringArray(R.array.help_match_array_entries);
                // Dismissing the previous dialog first keeps at most one help dialog on screen.
                if (helpDialog != null && helpDialog.isShowing())
                    helpDialog.dismiss();

                helpDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.help)
                        .setMessage(help[matchSpinner.getSelectedItemPosition()])
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                helpDialog.show();
                break;
            case R.id.imageButtonBuilder:
                Intent intent = new Intent(this, RegexBuilderActivity.class);
                startActivityForResult(intent, 1);
                break;
            // The variable buttons have no case of their own and fall through to showHelp.
            default:
                showHelp(v.getId());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a destroyed activity from leaking the dialog's window.
        if (helpDialog != null && helpDialog.isShowing())
            helpDialog.dismiss();
        helpDialog = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)
        CommandFilterFactory.FilterType type = CommandFilterFactory.FilterType.values()[pos];
        // For these two types the switch is both disabled and cleared, so punctuation removal is
        // off for them; other types only re-enable it and keep its state.
        if (type == CommandFilterFactory.FilterType.ENHANCED_TEMPLATE || type == CommandFilterFactory.FilterType.REGEX) {
            punctuationSwitch.setEnabled(false);
            punctuationSwitch.setChecked(false);
        } else
            punctuationSwitch.setEnabled(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    @Override
    protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {
        setContentView(R.layout.fire_recognizer);

        statementText = findViewById(R.id.editText1);
        matchSpinner = findViewById(R.id.spinner);
        // The listener is set before the stored selection is applied, so restoring a REGEX or
        // ENHANCED_TEMPLATE type also updates the punctuation switch.
        matchSpinner.setOnItemSelectedListener(this);
        punctuationSwitch = findViewById(R.id.checkBox);
        langText = findViewById(R.id.editTextLang);
        headsetSwitch = findViewById(R.id.headset);
        eventTriggerSwitch = findViewById(R.id.triggerEvents);

        findViewById(R.id.help_button).setOnClickListener(this);
        findViewById(R.id.lang_button).setOnClickListener(this);

        ImageButton button = findViewById(R.id.imageButtonLangVar);
        bindButton(button, langText);
        button.setOnClickListener(this);

        button = findViewById(R.id.imageButtonStatementVar);
        bindButton(button, statementText);
        button.setOnClickListener(this);

        findViewById(R.id.imageButtonBuilder).setOnClickListener(this);

        // A restored activity keeps its view state, so stored values are applied only on a fresh
        // start with a valid bundle.
        if (savedInstanceState != null || !isBundleValid(intentBundle))
            return;

        headsetSwitch.setChecked(intentBundle.getBoolean("com.zenrotro.taskernow.extra.HEADSET"));
        // Missing text keys default to empty strings; a missing MATCH gives 0, the first spinner
        // entry.
        langText.setText(intentBundle.getString("com.zenrotro.taskernow.extra.LANG", ""));
        statementText.setText(intentBundle.getString("com.zenrotro.taskernow.extra.TEXT", ""));
        matchSpinner.setSelection(intentBundle.getInt("com.zenrotro.taskernow.extra.MATCH"));
        punctuationSwitch.setChecked(intentBundle.getBoolean("com.zenrotro.taskernow.extra.PUNCT"));
        eventTriggerSwitch.setChecked(intentBundle.getBoolean("com.zenrotro.taskernow.extra.EVENT_TRIGGER", false));
    }

    @Override
    public boolean isValid() {
        // REGEX must compile; TEMPLATE placeholders must be valid Tasker variable names;
        // ENHANCED_TEMPLATE must pass its own validity check and the same placeholder check. Other
        // types skip this step.
        CommandFilterFactory.FilterType type = CommandFilterFactory.FilterType.values()[matchSpinner.getSelectedItemPosition()];
        if (type == CommandFilterFactory.FilterType.REGEX) {
            try {
                Pattern.compile(statementText.getText().toString());
            } catch (PatternSyntaxException e) {
                Toast.makeText(this, R.string.error_regex, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (type == CommandFilterFactory.FilterType.TEMPLATE) {
            List<String> placeholders = TemplateFilter.findPlaceholders(statementText.getText().toString());
            for (String s: placeholders) {
                if (!TaskerPlugin.variableNameValid(s)) {
                    Toast.makeText(this, R.string.error_var, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } else if (type == CommandFilterFactory.FilterType.ENHANCED_TEMPLATE) {
            if (!EnhancedTemplateFilter.isValidTemplate(statementText.getText().toString())) {
                Toast.makeText(this, R.string.error_regex, Toast.LENGTH_SHORT).show();
                return false;
            }

            List<String> placeholders = TemplateFilter.findPlaceholders(statementText.getText().toString());
            for (String s: placeholders) {
                if (!TaskerPlugin.variableNameValid(s)) {
                    Toast.makeText(this, R.string.error_var, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // An empty language is allowed; otherwise it must be a valid locale or else a Tasker
        // variable reference.
        String langPattern = langText.getText().toString();
        if (!langPattern.isEmpty()) {
            if (!LocaleUtils.isValidLocale(langPattern)) {
                // Accepts % followed by a name of at least two word characters that neither starts
                // nor ends with an underscore, then optionally a numeric index or a variable index
                // in parentheses: %lang, %langs(2) and %langs(%idx) pass, while %_x and %l fail.
                if (langPattern.matches("%[\\w&&[^_]]\\w*[\\w&&[^_]]"
                        + "(?:\\([0-9]+\\)|(?:\\(%[\\w&&[^_]]\\w*[\\w&&[^_]]\\))?)")) {
                    // valid variable
                } else {
                    Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onLanguageSelected(String tag) {
        // Called by the language dialog with the chosen tag, which replaces the field's contents.
        langText.setText(tag);
    }

    public FireRecognizerActivity() {
        super(RecognizerHelper.class);
    }

    @Override
    protected int getRequestedTimeout() {
        // Fixed at 30000 ms, independent of the settings.
        return 30000;
    }

}
