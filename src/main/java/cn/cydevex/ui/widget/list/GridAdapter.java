/*
 * Adapts a flat item collection into ListView rows of a fixed number of columns. Each list row is
 * a horizontal LinearLayout holding one cell per column; the subclass creates the cells once and
 * rebinds them when a row is reused. Subclasses supply the item count, cell creation, data lookup
 * and binding. Every cell click goes through one shared GridClickListener, which forwards it to
 * the listener set with setOnItemClickListener.
 */
package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class GridAdapter extends BaseAdapter {
    private Context context;

    private int columns;
    private int paddingTop;
    private int paddingLeft;
    private int paddingRight;

    private int itemWidth;

    private View.OnClickListener itemClickListener;
    /**
     * Package-visible so GridClickListener can read it when a click happens; while it is null,
     * clicks are ignored.
     */
    OnItemClickListener clickListener;

    public GridAdapter(int columns, int paddingTop, int paddingLeft, int paddingRight, int width, Context context) {
        this.columns = columns;
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.context = context;
        itemClickListener = new GridClickListener(this);

        // Shares the width among the columns after removing the side padding and the gaps between
        // columns, which reuse paddingTop. For example, width 720, sides 20 each, 3 columns and
        // paddingTop 10 give (720-40-20)/3 = 220. Integer division drops any remainder.
        itemWidth = (width - paddingLeft - paddingRight - (columns - 1) * paddingTop) / columns;
    }

    protected Context getContext() {
        return context;
    }

    public abstract int getItemCount();

    @Override
    public int getCount() {
        // Rounds up to whole rows: 7 items in 3 columns give (7+2)/3 = 3 rows, and the last row
        // holds one item.
        return (getItemCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowLayout row;

        // A new row gets columns-1 cells, each with paddingTop as its right margin to form the
        // gap, then a last cell with no margin. This lets the binding loop below read child i for
        // each column from both new and reused rows.
        if (null == convertView) {
            row = new RowLayout(context);
            for (int i = 0; i != columns - 1; ++i) {
                View itemView = createView();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getItemWidth(), getItemHeight());
                lp.rightMargin = paddingTop;
                row.addView(itemView, lp);
                itemView.setOnClickListener(itemClickListener);
            }
            View itemView = createView();
            row.addView(itemView, new LinearLayout.LayoutParams(getItemWidth(), getItemHeight()));
            itemView.setOnClickListener(itemClickListener);
        } else {
            row = (RowLayout) convertView;
        }

        int dataPos = position * columns;
        for (int i = 0; i != columns; ++i) {
            View itemView = row.getChildAt(i);

            // Cells past the last item are bound with null data and position -1, then made
            // INVISIBLE rather than GONE. They keep their width, so the row's other cells stay in
            // their columns.
            if (dataPos + i >= getItemCount()) {
                bindView(itemView, null, -1);
                itemView.setVisibility(View.INVISIBLE);
            } else {
                bindView(itemView, getItemData(dataPos + i), dataPos + i);
                itemView.setVisibility(View.VISIBLE);
            }
        }

        return row;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public abstract View createView();

    public abstract void bindView(View itemView, Object data, int position);

    public abstract Object getItemData(int position);

    private class RowLayout extends LinearLayout {
        public RowLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setPadding(paddingLeft, paddingTop, paddingRight, 0);
        }
    }
}
