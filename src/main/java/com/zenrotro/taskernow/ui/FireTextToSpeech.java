/*
 * Configuration screen for a text-to-speech action with a single text field, whose variable button
 * is bound to the field and also calls showHelp. The text is reloaded from the TEXT extra on first
 * creation, must be non-empty to pass isValid, and is the only value passed to
 * TextToSpeechHelper.createBundle.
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

import actions.TextToSpeechHelper;

public class FireTextToSpeech extends PluginActivity implements View.OnClickListener {

    private EditText textInput;

    @Override
    protected String getBlurb() {
        return getString(R.string.blurb_text_to_speech, textInput.getText().toString());
    }

    @Override
    protected List<String> getLocalVariableNames() {
        ArrayList<String> results = new ArrayList<>();
        results.add("com.zenrotro.taskernow.extra.TEXT");
        return results;
    }

    @Override
    protected void initPlugin(Bundle savedInstanceState, Bundle intentBundle) {
        setContentView(R.layout.fire_text_to_speech);
        textInput = findViewById(R.id.editTextText);
        ImageButton variable = findViewById(R.id.variable);
        variable.setOnClickListener(this);
        bindButton(variable, textInput);
        // A restored activity keeps its view state, so the stored text is applied only on a fresh
        // start with a valid bundle.
        if (savedInstanceState != null || !isBundleValid(intentBundle))
            return;

        textInput.setText(intentBundle.getString("com.zenrotro.taskernow.extra.TEXT"));
    }

    @Override
    public boolean isValid() {
        if (textInput.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public FireTextToSpeech() {
        super(TextToSpeechHelper.class);
    }

    @Override
    protected Bundle getBundle() {
        // Unlike the other helpers in these screens, createBundle here takes only the text and no
        // Context.
        return TextToSpeechHelper.createBundle(textInput.getText().toString());
    }

    @Override
    public void onClick(View v) {
        showHelp(v.getId());
    }
}
