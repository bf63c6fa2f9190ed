/*
 * Base class for RecyclerView adapters backed by an ArrayList. Subclasses supply the view holders,
 * while the add and remove methods change the list and then send the matching notify call so the
 * view updates only the affected rows.
 */
package cyvavia.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements common methods for a RecyclerView adapter.
 */
public abstract class ArrayRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected ArrayList<T> items = new ArrayList<>();

    public void addItem(T item) {
        this.items.add(item);
        // getItemCount() returns items.size(), so getItemCount() - 1 is the index of the item just added.
        notifyItemInserted(getItemCount() - 1);
    }

    public void addItems(Collection<? extends T> items) {
        this.items.addAll(items);
        // This runs after addAll, so with 3 old items and 2 new ones getItemCount() is 5 and the
        // inserted range starts at 5 - 2 = 3.
        notifyItemRangeInserted(getItemCount() - items.size(), items.size());
    }

    public void removeAt(int position) {
        // An out-of-range position throws here, before any notify call is made.
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * The id is the position itself, so ids shift when an item is removed and do not stay with an
     * item.
     */
    @Override public long getItemId(int i) {
        return i;
    }

    public T getItem(int position) {
        return items.get(position);
    }
}
