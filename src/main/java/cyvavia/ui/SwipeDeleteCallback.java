package cyvavia.ui;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Allows the list of sentences to be swiped to delete items.
 */
public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private SentenceAdapter adapter;

    public SwipeDeleteCallback(SentenceAdapter adapter) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                               RecyclerView.ViewHolder target) {
        return false;
    }

    @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction argument is ignored, so a swipe in any direction removes the item at the
        // holder's getAdapterPosition().
        adapter.removeAt(viewHolder.getAdapterPosition());
    }
}
