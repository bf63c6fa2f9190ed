/*
 * Editor for the query condition plugin: the user enters a command pattern, picks a filter type
 * and, when the layout includes them, sets action and items filters. initPlugin builds the form
 * and restores a saved bundle, and isValid checks the pattern for the chosen type. getBundle and
 * getBlurb turn the form into the stored bundle and its summary, while getVariableNames and
 * getLocalVariableNames list the variables it offers. The regex builder returns a pattern through
 * onActivityResult. Layouts without the action and items widgets take a legacy path that stores
 * nulls for them and requires query text.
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
import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;
import com.zenrotro.taskernow.filters.EnhancedTemplateFilter;
import com.zenrotro.taskernow.filters.TemplateFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import bundles.QueryBundle;

import tasker.TaskerPlugin;

public class QueryActivity extends PluginActivity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Kept so that an open help dialog is dismissed before a new one is shown and when the
     * activity is destroyed.
     */
    private AlertDialog helpDialog;

    /**
     * Spinner positions index FilterType.values(), so its entries and the help array must follow
     * the enum order.
     */
    private Spinner matchSpinner;

    private EditText queryText;

    /**
     * Disabled and unchecked for REGEX and ENHANCED_TEMPLATE, so a stored bundle for those types
     * always has punctuation off.
     */
    private Switch punctuationSwitch;

    /**
     * Null when the layout lacks the action and items widgets; the code tests for null before
     * reading them.
     */
    private EditText actionFilterEdit;
    private EditText itemsFilterEdit;

    private Switch itemsRegexSwitch;
    private Switch actionRegexSwitch;

    public QueryActivity() {
        super(QueryBundle.class);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // For example, choosing REGEX disables and clears the punctuation switch, and switching
        // back to TEMPLATE re-enables it without re-checking it.
        FilterType filterType = FilterType.values()[pos];

        if (filterType == FilterType.ENHANCED_TEMPLATE
                || filterType == FilterType.REGEX) {
            punctuationSwitch.setEnabled(false);
            punctuationSwitch.setChecked(false);
        } else {
            punctuationSwitch.setEnabled(true);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from the regex builder. Punctuation is cleared because the type chosen
        // below is REGEX or ENHANCED_TEMPLATE, which ignore it.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            punctuationSwitch.setChecked(false);

            String result = data.getStringExtra("com.zenrotro.taskernow.extra.RESULT");
            queryText.setText(result);


            // A whole text with an angle-bracket pair, such as "turn on <room> lights", selects
            // ENHANCED_TEMPLATE, and any other text selects REGEX. The dot does not match line
            // breaks.
            if (result.matches(".*<(.*?)>.*"))
                matchSpinner.setSelection(FilterType.ENHANCED_TEMPLATE.ordinal());
            else
                matchSpinner.setSelection(FilterType.REGEX.ordinal());


        } else {
            // Results that are not the regex builder's are passed on to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButtonCreateRegex) {
            Intent intent = new Intent(this, RegexBuilderActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.help_button) {
            // The help text is picked by the spinner position, so it describes the currently
            // selected filter type.
            String[] stringsArray = getResources().getStringArray(R.array.help_match_array_entries);
            if (helpDialog != null && helpDialog.isShowing())
                helpDialog.dismiss();
            helpDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.help)
                    .setMessage(stringsArray[matchSpinner.getSelectedItemPosition()])
                    .setPositiveButton(android.R.string.ok, null).create();
            helpDialog.show();
        } else {
            // Buttons other than the regex and help buttons, such as the variable buttons, are
            // passed to showHelp with their view id.
            showHelp(v.getId());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helpDialog != null && helpDialog.isShowing())
            helpDialog.dismiss();
        helpDialog = null;
    }

    @Override
    protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {

        setContentView(R.layout.edit_condition);

        actionRegexSwitch = findViewById(R.id.switchActionRegex);
        itemsRegexSwitch = findViewById(R.id.switchItemsRegex);

        actionFilterEdit = findViewById(R.id.editTextAction);
        itemsFilterEdit = findViewById(R.id.editTextItems);

        queryText = findViewById(R.id.editText1);

        matchSpinner = findViewById(R.id.spinner);
        matchSpinner.setOnItemSelectedListener(this);

        punctuationSwitch = findViewById(R.id.checkBox);

        ImageButton imageButtonHelp = findViewById(R.id.help_button);
        imageButtonHelp.setOnClickListener(this);

        ImageButton imageButtonRegex = findViewById(R.id.imageButtonCreateRegex);
        imageButtonRegex.setOnClickListener(this);

        ImageButton imageButtonVar = findViewById(R.id.imageButtonVar);
        imageButtonVar.setOnClickListener(this);
        bindButton(imageButtonVar, queryText);

        // action and items widgets may be missing from the layout
        ImageButton imageButtonActionVar = findViewById(R.id.imageButtonActionVar);
        if(imageButtonActionVar != null){
            imageButtonActionVar.setOnClickListener(this);
            bindButton(imageButtonActionVar,actionFilterEdit);
        }

        ImageButton imageButtonItemsVar = findViewById(R.id.imageButtonItemsVar);
        if(imageButtonItemsVar != null) {
            imageButtonItemsVar.setOnClickListener(this);
            bindButton(imageButtonItemsVar,itemsFilterEdit);
        }

        // A non-null savedInstanceState means the activity is being recreated, so the stored
        // bundle is not reapplied over the current form.
        if (savedInstanceState == null && isBundleValid(intentBundle)) {
            queryText.setText(intentBundle.getString("com.zenrotro.taskernow.extra.TEXT"));
            // The stored MATCH value is used directly as the spinner position.
            matchSpinner.setSelection(intentBundle.getInt("com.zenrotro.taskernow.extra.MATCH"));
            punctuationSwitch.setChecked(intentBundle.getBoolean("com.zenrotro.taskernow.extra.PUNCT"));

            if(actionFilterEdit != null)
                actionFilterEdit.setText(intentBundle.getString("com.zenrotro.taskernow.extra.ACTION_FILTER"));
            if(itemsFilterEdit != null)
                itemsFilterEdit.setText(intentBundle.getString("com.zenrotro.taskernow.extra.ITEMS_FILTER"));
            if(actionRegexSwitch != null)
                actionRegexSwitch.setChecked(intentBundle.getBoolean("com.zenrotro.taskernow.extra.ACTION_REGEX"));
            if(itemsRegexSwitch != null)
                itemsRegexSwitch.setChecked(intentBundle.getBoolean("com.zenrotro.taskernow.extra.ITEMS_REGEX"));
        }
    }

    @Override
    protected String getBlurb() {
        // An empty field is shown as the any string. For example, query "lights on", empty action
        // and items "kitchen" format blurb_query with "lights on", any and "kitchen".
        String blurb;
        if (queryText.getText().toString().isEmpty())
            blurb = getString(R.string.any);
        else
            blurb = queryText.getText().toString();
        if(actionFilterEdit != null && itemsFilterEdit != null ) {
            return getString(R.string.blurb_query, blurb,
                    actionFilterEdit.getText().toString().isEmpty() ? getString(R.string.any) : actionFilterEdit.getText().toString(),
                    itemsFilterEdit.getText().toString().isEmpty() ? getString(R.string.any) : itemsFilterEdit.getText().toString());
        }else{
            return getString(R.string.blurb_query_legacy, blurb);
        }

    }

    @Override
    protected Bundle getBundle() {
        final boolean punctuation = punctuationSwitch.isChecked();
        final String text = queryText.getText().toString();
        final FilterType filterType = FilterType.values()[matchSpinner
                .getSelectedItemPosition()];
        // The action and items values are stored only when all four widgets exist, and otherwise
        // nulls are passed for them.
        if(actionFilterEdit != null && itemsFilterEdit != null && actionRegexSwitch != null && itemsRegexSwitch != null){
            return QueryBundle.create(text, filterType,
                    punctuation,
                    actionFilterEdit.getText().toString(),
                    actionRegexSwitch.isChecked(),
                    itemsFilterEdit.getText().toString(),
                    itemsRegexSwitch.isChecked());
        }else{
            return QueryBundle.create(text, filterType,
                    punctuation,
                    null,
                    null,
                    null,
                    null);
        }

    }

    @Override
    protected List<String> getVariableNames() {
        String text = queryText.getText().toString();
        FilterType filterType = FilterType.values()[matchSpinner
                .getSelectedItemPosition()];

        // Punctuation is stripped before placeholder lookup only when the switch is on and the
        // type is neither REGEX nor ENHANCED_TEMPLATE, matching what the switch can be set to.
        if (punctuationSwitch.isChecked()
                && filterType != FilterType.REGEX
                && filterType != FilterType.ENHANCED_TEMPLATE) {
            text = CommandFilter.removePunctuation(text);
        }

        String tnText = getResources().getString(R.string.tntext_title);
        String tnTextDesc = getResources().getString(
                R.string.tntext_title_desc);

        List<String> variableNames = new ArrayList<String>();

        // Each entry has the form name, title and description separated by line breaks, and
        // placeholders found in the text come first with the user_var title and an empty
        // description.
        if (filterType == FilterType.ENHANCED_TEMPLATE
                || filterType == FilterType.TEMPLATE) {

            List<String> placeholders = TemplateFilter
                    .findPlaceholders(text);

            for (String placeholder : placeholders) {
                variableNames.add(placeholder + "\n" + getString(R.string.user_var) + "\n");
            }

        }

        // These five built-in variables are listed for every filter type after any placeholders.
        variableNames.add("%tntext\n" + tnText
                + "\n" + tnTextDesc);
        variableNames.add("%tnsource\n" +
                getString(R.string.source_title) + "\n" + getString(R.string.source_descr));
        variableNames.add("%tnoffline\n" +
                getString(R.string.offline_title) + "\n" + getString(R.string.offline_desc));
        variableNames.add("%tnaction\n" + getString(R.string.tnaction_title) + "\n");
        variableNames.add("%tnitems()\n" + getString(R.string.tnitems_title) + "\n");

        return variableNames;
    }

    @Override
    protected List<String> getLocalVariableNames() {
        // Holds the bundle keys of the text fields that are not empty, leaving out missing
        // widgets.
        List<String> localVariables = new ArrayList<String>();

        if(!queryText.getText().toString().isEmpty())
            localVariables.add("com.zenrotro.taskernow.extra.TEXT");
        if(actionFilterEdit != null && !actionFilterEdit.getText().toString().isEmpty())
            localVariables.add("com.zenrotro.taskernow.extra.ACTION_FILTER");
        if(itemsFilterEdit != null && !itemsFilterEdit.getText().toString().isEmpty())
            localVariables.add("com.zenrotro.taskernow.extra.ITEMS_FILTER");
        return localVariables;
    }

    @Override
    public boolean isValid() {
        // With the full layout an empty query passes with no checks, and only the query text is
        // validated, never the action or items fields.
        if(actionFilterEdit != null && itemsFilterEdit != null && actionRegexSwitch != null && itemsRegexSwitch != null) {
            
            if(!queryText.getText().toString().isEmpty()){

                FilterType type = FilterType.values()[matchSpinner.getSelectedItemPosition()];
                // If first filter is regex check if regex valid
                if(type == FilterType.REGEX){
                    try {
                        // Compiled only to test the syntax; the pattern is discarded.
                        Pattern.compile(queryText.getText().toString());
                    } catch (PatternSyntaxException e) {
                        Toast.makeText(this, R.string.error_regex, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }else if(type == FilterType.TEMPLATE){
                    // If first filter is Template check if valid
                    for (String p : TemplateFilter.findPlaceholders(queryText.getText().toString())) {
                        if(!TaskerPlugin.variableNameValid(p)) {
                            Toast.makeText(this,  R.string.error_var, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }else if(type == FilterType.ENHANCED_TEMPLATE){
                    // If first filter is Enhanced Template check if valid
                    if(!EnhancedTemplateFilter.isValidTemplate(queryText.getText().toString())){
                        Toast.makeText(this, R.string.error_regex, Toast.LENGTH_SHORT).show();
                        return false;
                    }else{
                        //If Enhanced Template is valid check placeholders
                        for (String p : TemplateFilter.findPlaceholders(queryText.getText().toString())) {
                            if(!TaskerPlugin.variableNameValid(p)) {
                                Toast.makeText(this,  R.string.error_var, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    }
                }
            }

        }else{
            //Validation for layouts without action and items filters
            if (queryText.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.error_empty, Toast.LENGTH_SHORT).show();
                return false;
            }

            FilterType type = FilterType.values()[matchSpinner.getSelectedItemPosition()];
            // If first filter is regex check if regex valid
            if(type == FilterType.REGEX){
                try {
                    Pattern.compile(queryText.getText().toString());
                } catch (PatternSyntaxException e) {
                    Toast.makeText(this, R.string.error_regex, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }else if(type == FilterType.TEMPLATE){
                // If first filter is Template check if valid
                for (String p : TemplateFilter.findPlaceholders(queryText.getText().toString())) {
                    if(!TaskerPlugin.variableNameValid(p)) {
                        Toast.makeText(this,  R.string.error_var, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }else if(type == FilterType.ENHANCED_TEMPLATE){
                // If first filter is Enhanced Template check if valid
                if(!EnhancedTemplateFilter.isValidTemplate(queryText.getText().toString())){
                    Toast.makeText(this, R.string.error_regex, Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    //If Enhanced Template is valid check placeholders
                    for (String p : TemplateFilter.findPlaceholders(queryText.getText().toString())) {
                        if(!TaskerPlugin.variableNameValid(p)) {
                            Toast.makeText(this,  R.string.error_var, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }
        }

        

        // Types other than REGEX, TEMPLATE and ENHANCED_TEMPLATE reach here without any pattern
        // check.
        return true;
    }


}
