package cyvavia.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.ui.regexbuilder.Sentence;

/**
 * Shows a sentence in a row with an EditText.
 */
public class SentenceViewHolder extends RecyclerView.ViewHolder implements TextWatcher {

    private EditText editText;
    private SentenceAdapter adapter;

    public SentenceViewHolder(Context context, SentenceAdapter adapter, View itemView,
                              VariableActionListener actionListener) {
        super(itemView);
        this.adapter = adapter;

        editText = itemView.findViewById(R.id.editText);
        editText.setCustomSelectionActionModeCallback(new RegexActionModeCallback(context, editText, this,
                actionListener));

        // The watcher is attached once per holder. The setText call in bindSentence also fires
        // onTextChanged, which writes the same text back into the item.
        editText.addTextChangedListener(this);
    }

    public void bindSentence(Sentence sentence) {
        editText.setText(sentence.getText());
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change writes the full text into the adapter item at getAdapterPosition(), so the item list follows
        // what is typed.
        adapter.getItem(getAdapterPosition()).setText(s.toString());
    }
    @Override public void afterTextChanged(Editable s) {}
}
