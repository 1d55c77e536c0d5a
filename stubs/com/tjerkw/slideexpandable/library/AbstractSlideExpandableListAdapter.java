/*
 * Stand-in for tjerkw's slide-expandable list adapter, which no served package holds, in the form
 * the app calls (its own listener interface, not the published one). It wraps a ListAdapter; in
 * each row a click on the toggle view shows or hides that row's expandable view (VISIBLE/GONE).
 * One row is open at a time: opening another collapses the open one first. The listener hears of
 * each collapse and expansion with the row's view (null when the row is off screen), its position
 * and the wrapped adapter's item id. The open position survives row recycling.
 */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract class AbstractSlideExpandableListAdapter implements ListAdapter {

    public interface OnItemExpandListener {
        void onItemExpandStarted(AbstractSlideExpandableListAdapter parent, View view, int position, long id);

        void onItemCollapseStarted(AbstractSlideExpandableListAdapter parent, View view, int position, long id);
    }

    private final ListAdapter wrapped;
    private OnItemExpandListener listener;
    private int openPosition = -1;
    /** The row now showing openPosition, or null when it is off screen. */
    private View openRow;

    protected AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (openPosition >= AbstractSlideExpandableListAdapter.this.wrapped.getCount()) {
                    openPosition = -1;
                    openRow = null;
                }
            }

            @Override
            public void onInvalidated() {
                openPosition = -1;
                openRow = null;
            }
        });
    }

    public void setOnItemExpandListener(OnItemExpandListener listener) {
        this.listener = listener;
    }

    /** The view in a row that expands or collapses it when clicked. */
    protected abstract View getExpandToggleButton(View parent);

    /** The view in a row that is shown when the row is expanded. */
    protected abstract View getExpandableView(View parent);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row = wrapped.getView(position, convertView, parent);
        if (row == openRow && position != openPosition) {
            openRow = null;
        }
        if (position == openPosition) {
            openRow = row;
        }
        setExpanded(row, position == openPosition);
        View toggle = getExpandToggleButton(row);
        if (toggle != null) {
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(row, position);
                }
            });
        }
        return row;
    }

    private void toggle(View row, int position) {
        if (position == openPosition) {
            collapseOpenRow();
            return;
        }
        collapseOpenRow();
        openPosition = position;
        openRow = row;
        setExpanded(row, true);
        if (listener != null) {
            listener.onItemExpandStarted(this, row, position, wrapped.getItemId(position));
        }
    }

    private void collapseOpenRow() {
        if (openPosition < 0) {
            return;
        }
        int position = openPosition;
        View row = openRow;
        openPosition = -1;
        openRow = null;
        if (row != null) {
            setExpanded(row, false);
        }
        if (listener != null) {
            long id = position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
            listener.onItemCollapseStarted(this, row, position, id);
        }
    }

    /**
     * Shows or hides the view at once in this stub, where the library slides it open or shut with
     * an animation.
     */
    private void setExpanded(View row, boolean expanded) {
        View expandable = getExpandableView(row);
        if (expandable != null) {
            expandable.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
