/*
 * Configuration screen for a best-match action: an input text and a set of options, each with a
 * button bound to it, are collected. They are checked to be non-empty and passed to
 * BestMatchHelper.createBundle. A stored configuration is reloaded from the MATCH and TEXT extras
 * on first creation only. The action advertises %tnbest() and %tnscore() as results and requests a
 * fixed 30-second timeout.
 */
package com.zenrotro.taskernow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import locale.plugin.ui.PluginActivity;

import com.zenrotro.taskernow.R;

import java.util.ArrayList;
import java.util.List;

import actions.BestMatchHelper;

public class FireBestMatchActivity extends PluginActivity implements View.OnClickListener {

    private EditText inputText;
    private EditText optionsText;

    @Override
    protected String getBlurb() {
        return getString(R.string.blurb_best_match, inputText.getText().toString(), optionsText.getText().toString());
    }

    @Override
    protected List<String> getVariableNames() {
        ArrayList<String> results = new ArrayList<>();
        // Each entry holds the variable name, a title and a description on separate lines.
        results.add("%tnbest()\n"
                        + getString(R.string.tnbest_title) + "\n"
                        + getString(R.string.tnbest_desc));
        results.add("%tnscore()\n"
                + getString(R.string.tnscore_title) + "\n"
                + getString(R.string.tnscore_desc));

        return results;
    }

    @Override
    protected List<String> getLocalVariableNames() {
        ArrayList<String> results = new ArrayList<>();

        results.add("com.zenrotro.taskernow.extra.TEXT");
        results.add("com.zenrotro.taskernow.extra.LANG");
        return results;
    }

    @Override
    protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {
        setContentView(R.layout.fire_best_match);

        // optionsText holds the options and is restored from the MATCH extra; inputText holds the
        // text and is restored from the TEXT extra.
        optionsText = findViewById(R.id.editTextOptions);
        inputText = findViewById(R.id.editTextInput);

        ImageButton button = findViewById(R.id.imageButtonOptionsVar);
        bindButton(button, optionsText);
        button.setOnClickListener(this);

        // The create-regex button is bound to the input field; both buttons' clicks go to
        // showHelp.
        button = findViewById(R.id.imageButtonCreateRegex);
        bindButton(button, inputText);
        button.setOnClickListener(this);

        // A restored activity keeps its view state, so the stored values are applied only on a
        // fresh start with a valid bundle.
        if (savedInstanceState != null || !isBundleValid(intentBundle))
            return;

        optionsText.setText(intentBundle.getString("com.zenrotro.taskernow.extra.MATCH"));
        inputText.setText(intentBundle.getString("com.zenrotro.taskernow.extra.TEXT"));
    }

    @Override
    public boolean isValid() {
        String text = inputText.getText().toString();
        String options = optionsText.getText().toString();

        // Either field empty, for example blank options, shows the same toast and blocks saving.
        if (text.isEmpty() || options.isEmpty()) {
            Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected Bundle getBundle() {
        return BestMatchHelper.createBundle(this, inputText.getText().toString(), optionsText.getText().toString());
    }

    public FireBestMatchActivity() {
        super(BestMatchHelper.class);
    }

    @Override
    protected int getRequestedTimeout() {
        // Fixed at 30000 ms, independent of the input.
        return 30000;
    }

    @Override
    public void onClick(View v) {
        showHelp(v.getId());
    }
}
