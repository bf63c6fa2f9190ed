/*
 * Configuration screen for a language-detection plugin action: the user enters a text and checks
 * between two and six candidate languages in a multi-choice list. initPlugin builds the list from
 * two parallel resource arrays, names for display and codes for storage. It restores a stored
 * configuration by mapping each saved code back to its row. isValid enforces the language count
 * and a non-empty text. getBundle, getBlurb and getRequestedTimeout all derive from the same
 * checked positions, and %tnlang is advertised as the output variable.
 */
package com.zenrotro.taskernow.ui;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import locale.plugin.ui.PluginActivity;

import com.zenrotro.taskernow.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import actions.DetectLangHelper;

public class DetectLang extends PluginActivity implements View.OnClickListener {

    private EditText textInput;

    private ListView languageList;

    /**
     * Parallel to languageCodes: index i in one array matches index i in the other, so both
     * resource arrays must share order and length.
     */
    private String[] languageNames;

    private String[] languageCodes;

    @Override
    protected String getBlurb() {
        String blurb = getString(R.string.blurb_lang) + " ";
        // getCheckedItemPositions can also hold positions that were unchecked, with value false,
        // so each entry's value is tested.
        SparseBooleanArray items = languageList.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (items.valueAt(i))
                blurb += languageNames[items.keyAt(i)] + ", ";
        }

        // Drops the trailing ", "; with English and French checked, "<blurb> English, French, "
        // becomes "<blurb> English, French".
        return blurb.substring(0, blurb.length() - 2);
    }

    @Override
    protected Bundle getBundle() {
        ArrayList<String> results = new ArrayList<>();
        SparseBooleanArray items = languageList.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (items.valueAt(i))
                results.add(languageCodes[items.keyAt(i)]);
        }

        // Codes, not display names, go into the bundle; initPlugin maps them back to rows.
        return DetectLangHelper.createBundle(this.getApplicationContext(), textInput.getText().toString(), results);
    }

    @Override
    protected List<String> getVariableNames() {
        ArrayList<String> results = new ArrayList<>();
        // Each entry is the variable name, a title and a description, separated by newlines.
        results.add("%tnlang\n"
                + getString(R.string.language_title) + "\n"
                + getString(R.string.language_desc));
        return results;
    }

    @Override
    protected List<String> getLocalVariableNames() {
        ArrayList<String> results = new ArrayList<>();
        results.add("com.zenrotro.taskernow.extra.TEXT");
        return results;
    }

    @Override
    protected int getRequestedTimeout() {
        // The timeout depends only on the number of checked languages; three languages give 30000.
        int n = 0;
        ArrayList<String> results = new ArrayList<>();
        SparseBooleanArray items = languageList.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (items.valueAt(i))
                results.add(languageCodes[items.keyAt(i)]);
        }

        // Six languages, the most isValid allows, give 60000.
        n += results.size()*10000;
        return n;
    }

    @Override
    protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {
        setContentView(R.layout.lang_detect);

        textInput = findViewById(R.id.originalText);
        languageList = findViewById(R.id.langListView);
        languageNames = getResources().getStringArray(R.array.languages);
        languageCodes = getResources().getStringArray(R.array.language_codes);

        // The adapter shows names in resource-array order, so a row position equals the array
        // index.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, languageNames);

        languageList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        languageList.setAdapter(arrayAdapter);

        ImageButton button = findViewById(R.id.imageButtonTextVar);
        bindButton(button, textInput);
        button.setOnClickListener(this);

        // When savedInstanceState is present the views keep their restored state, so the stored
        // configuration is applied only on a fresh start and only from a valid bundle.
        if (savedInstanceState != null || !isBundleValid(intentBundle))
            return;

        ArrayList<String> langs = intentBundle.getStringArrayList("com.zenrotro.taskernow.extra.LANGS");
        // Copied into a List so indexOf can find a code's index.
        List<String> defaultArray = new ArrayList<>(Arrays.asList(languageCodes));

        if (langs != null) {
            for (String lang : langs) {
                // A stored code is mapped to its index in the code array, then to a list row
                // through the displayed name at that index; an unknown code checks no row.
                int index = defaultArray.indexOf(lang);
                int position = index == -1 ? -1 : arrayAdapter.getPosition(languageNames[index]);
                if (position != -1)
                    languageList.setItemChecked(position, true);
            }
        }

        textInput.setText(intentBundle.getString("com.zenrotro.taskernow.extra.TEXT"));
    }

    @Override
    public boolean isValid() {
        // Exactly one checked language, for example, is rejected here with a toast.
        if (languageList.getCheckedItemCount() < 2) {
            Toast.makeText(this, R.string.no_languages, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (languageList.getCheckedItemCount() > 6) {
            Toast.makeText(this, R.string.too_langs, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (textInput.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.no_text, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public DetectLang() {
        // Passes the helper class that handles this action to the base plugin activity.
        super(DetectLangHelper.class);
    }

    @Override
    public void onClick(View v) {
        // The only listener registered here is the variable button, whose id is passed to
        // showHelp.
        showHelp(v.getId());
    }

}
