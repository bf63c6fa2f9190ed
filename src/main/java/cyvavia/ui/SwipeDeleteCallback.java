package cyvavia.ui;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

/**
 * Allows the list of sentences to be swiped to delete items.
 */
public class SwipeDeleteCallback extends f_2.h_2 {

    private SentenceAdapter adapter;

    public SwipeDeleteCallback(SentenceAdapter adapter) {
        super(0, 12);
        this.adapter = adapter;
    }

    @Override public boolean y(RecyclerView recyclerView, RecyclerView.d0_2 viewHolder,
                               RecyclerView.d0_2 target) {
        return false;
    }

    @Override public void B(RecyclerView.d0_2 viewHolder, int i) {
        // The direction argument is ignored, so a swipe in any direction removes the item at the
        // holder's k().
        adapter.removeAt(viewHolder.k());
    }
}
