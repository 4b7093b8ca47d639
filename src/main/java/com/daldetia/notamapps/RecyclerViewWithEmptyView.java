/*
 * Keeps the list and a separate empty view in opposite visibility. checkIfEmpty recomputes both
 * whenever the empty view or the adapter is set, and whenever the registered observer hears of a
 * change. The observer is moved from the old adapter to the new one, so only the current adapter's
 * changes trigger a check.
 */
package com.daldetia.notamapps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that hides itself and shows its empty view while its adapter holds no items, and
 * the reverse. It follows each adapter it is given and the changes of that adapter's data.
 */
public class RecyclerViewWithEmptyView extends RecyclerView {

    private View emptyView;

    /**
     * Only whole changes, insertions and removals are watched; item changes and moves never alter
     * the count, so they need no check.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewWithEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering must come before super.setAdapter: after it, getAdapter returns the new
        // adapter, and the old one would keep calling this observer.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Nothing is toggled until an empty view is set; with no adapter at all, the list counts
        // as empty.
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
