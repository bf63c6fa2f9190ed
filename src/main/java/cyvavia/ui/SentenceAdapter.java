/*
 * Holds the sentence rows of a RecyclerView list, each edited in its own SentenceViewHolder, and
 * keeps them in a Bundle across recreation. saveState stores the list under the "state" key and
 * restoreState appends it back. renameVariable rewrites the other rows when a selected text
 * becomes a variable, and getSentenceTexts collects the non-empty texts.
 */
package cyvavia.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.ui.regexbuilder.Sentence;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter that handles a list of Sentences and writing state.
 */
public class SentenceAdapter extends ArrayRecyclerAdapter<Sentence, SentenceViewHolder> {

    private Context context;
    private VariableActionListener listener;

    public SentenceAdapter(Context context, VariableActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces every occurrence of a text in the other sentences with a variable.
     */
    public void renameVariable(String oldName, int except, String newName) {
        int currentSize = items.size();
        for (int i=0; i<currentSize; i++) {
            if (i == except) continue;

            Sentence current = items.get(i);
            String text = current.getText();
            if (TextUtils.isEmpty(text)) continue;
            // This contains test is only a quick filter; the regex below decides which occurrences
            // change.
            if (!text.contains(oldName)) continue;

            // Occurrences already wrapped in <...> are left untouched
            String renamed = text.replaceAll("(?<!<)"+Pattern.quote(oldName)+"(?!>)",
                    Matcher.quoteReplacement("<"+newName+">"));

            // With oldName "lamp" and newName "device", "turn lamp off" becomes "turn <device>
            // off", while "<lamp>" keeps its text; quoteReplacement keeps any $ or \ in newName
            // literal. Unchanged texts skip the notify so their rows are not rebound.
            if (renamed.equals(text)) continue;
            current.setText(renamed);
            items.set(i, current);
            notifyItemChanged(i);
        }
    }

    public ArrayList<String> getSentenceTexts() {
        ArrayList<String> texts = new ArrayList<>();
        for (Sentence item: items) {
            // Rows with null or empty text are left out, so the result can be shorter than the
            // list.
            if (!TextUtils.isEmpty(item.getText())) {
                texts.add(item.getText());
            }
        }
        return texts;
    }

    @Override
    public SentenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.edit_text_row_layout, parent, false);
        // The adapter passes itself so the holder can write typed text back into the matching
        // item.
        return new SentenceViewHolder(getContext(), this, v, listener);
    }

    public void restoreState(Bundle savedState) {
        if (savedState!=null) {
            // Restored items are appended after any existing ones and announced as one inserted
            // range.
            addItems(savedState.<Sentence>getParcelableArrayList("state"));
        }
    }

    public void saveState(Bundle savedState) {
        savedState.putParcelableArrayList("state", items);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(final SentenceViewHolder holder, final int position) {
        final Sentence sentence = items.get(position);
        holder.bindSentence(sentence);
    }
}
