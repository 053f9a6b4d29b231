/*
 * Lays out items grouped into sections as list rows of a fixed number of columns, with each
 * section starting on a new row. recount turns section sizes into cumulative row ends, and
 * computePosition maps a row to its section and the offset of its first item. getView fills a new
 * or reused row with the subclass's item views, adding or trimming cells to match. Clicks and long
 * clicks on any cell come back to this adapter and go to the listeners set on it. Subclasses can
 * use a per-type pool through recycleView and getRecycledView.
 */
package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class SectionAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "section_adapter";

    protected Context context;
    private int count = 0;

    private final int columns;
    private final int paddingLeft;
    private final int paddingRight;
    private final int spacing;
    private final int paddingTop;
    private final int paddingBottom;
    private final int itemWidth;

    private ArrayList<Integer> sectionEnds;
    private SparseArray<LinkedList<View>> recycledViews;

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    /**
     * The config is read once, so later changes to it have no effect. recount runs here and calls
     * getSectionCount and getSectionSize before the subclass constructor body has run, so those
     * methods must not rely on fields that body sets.
     */
    public SectionAdapter(SectionConfig config) {
        columns = config.columns;
        paddingLeft = config.paddingLeft;
        paddingRight = config.paddingRight;
        spacing = config.spacing;
        paddingTop = config.paddingTop;
        paddingBottom = config.paddingBottom;

        // Same gap arithmetic as the grid: width 1080, sides 30 each, spacing 20 and 4 columns
        // give (1080-60-60)/4 = 240.
        itemWidth = (config.width - config.paddingLeft - config.paddingRight - config.spacing * (config.columns - 1)) / config.columns;

        sectionEnds = new ArrayList<>();
        recycledViews = new SparseArray<>();

        // A single Position that each getView call overwrites.
        position = new Position(-1, -1);
        context = config.context;

        recount();
    }

    protected abstract int getSectionSize(int section);

    protected abstract View getItemView(int section, int position, int offset, View recycledView);

    protected abstract int getSectionCount();

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class RowLayout extends LinearLayout {
        public RowLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private Position position;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        computePosition(position, this.position);

        RowLayout row = (RowLayout) convertView;
        if (null == row) {
            row = new RowLayout(context);
        }

        // Cells in this row are the section's remaining items, capped at columns; a section of 7
        // in 3 columns gives rows of 3, 3 and 1.
        int viewCount = getSectionSize(this.position.section) - this.position.offset;
        if (viewCount > columns) {
            viewCount = columns;
        }

        // A reused row may hold more cells than needed, so the extras are removed from the end
        // first.
        while (row.getChildCount() > viewCount) {
            row.removeViewAt(row.getChildCount() - 1);
        }

        for (int col = 0; col != viewCount; ++col) {
            View itemView;
            // An existing cell is passed to getItemView to rebind or replace. If a different view
            // comes back, it takes the old cell's index.
            if (row.getChildCount() - 1 >= col) {
                View child = row.getChildAt(col);
                itemView = getItemView(this.position.section, this.position.offset + col, col, child);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                if (lp == null) {
                    // Params are created only when the view has none, so a subclass can set its
                    // own size. The default is a square cell, because getItemSize returns
                    // itemWidth.
                    lp = new LinearLayout.LayoutParams(getItemWidth(), getItemSize());
                    itemView.setLayoutParams(lp);
                }

                // Every cell except the one in the last column gets the spacing as its right
                // margin. A short row has no cell in the last column, so all its cells keep the
                // margin.
                if (col != columns - 1) {
                    lp.rightMargin = spacing;
                } else {
                    lp.rightMargin = 0;
                }

                if (child != itemView) {
                    row.removeView(child);
                    row.addView(itemView, col);
                }
            } else {
                itemView = getItemView(this.position.section, this.position.offset + col, col, null);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(getItemWidth(), getItemSize());
                }

                itemView.setLayoutParams(lp);

                if (col != columns - 1) {
                    lp.rightMargin = spacing;
                } else {
                    lp.rightMargin = 0;
                }

                row.addView(itemView, col);
            }
            // Listeners are set on each bind, so views the subclass returns report clicks through
            // this adapter.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        return row;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void notifyDataSetChanged() {
        recount();

        super.notifyDataSetChanged();
    }

    private void recount() {
        count = 0;
        sectionEnds.clear();
        for (int section = 0, sectionCount = getSectionCount(); section != sectionCount; ++section) {
            // Each section rounds up to whole rows, and sectionEnds keeps the running total. Sizes
            // 5, 0 and 7 in 3 columns give ends 2, 2 and 5; the empty section adds no row.
            count += (getSectionSize(section) + columns - 1) / columns;
            sectionEnds.add(count);
        }
    }

    public class Position {
        public int section;
        public int offset;

        public Position(int section, int offset) {
            this.section = section;
            this.offset = offset;
        }
    }

    public void computePosition(int position, Position result) {
        int section = 0;
        int offset = 0;

        int sectionCount = sectionEnds.size();
        for (int sec = 0; sec != sectionCount; ++sec) {
            // The first section whose end exceeds the row is chosen, and the row minus the
            // previous end, times columns, is the first item's offset. With ends 2, 2, 5 and row
            // 3, section 2 matches, giving 3-2 = 1 and offset 3. A row at or past the last end
            // leaves section 0 and offset 0.
            if (sectionEnds.get(sec) > position) {
                section = sec;
                position = (sec == 0 ? position : position - sectionEnds.get(sec - 1));
                offset = columns * position;
                break;
            }
        }

        result.section = section;
        result.offset = offset;
    }

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v);
    }

    public interface ViewTyped {
        int getViewType();

        void setViewType(int type);
    }

    public void setSectionClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setSectionLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    protected int getItemWidth() {
        return itemWidth;
    }

    protected int getItemSize() {
        return itemWidth;
    }

    /**
     * Removes and returns the first stored view of that type, or null when none is stored.
     */
    protected View getRecycledView(int viewType) {
        LinkedList<View> views = recycledViews.get(viewType);
        View view = null;
        if (views != null && !views.isEmpty()) {
            view = views.removeFirst();
        }
        return view;
    }

    protected void recycleView(View v) {
        // Pooled views must implement ViewTyped, or the cast fails. A list is created the first
        // time a type is seen.
        ViewTyped vt = (ViewTyped) v;
        int viewType = vt.getViewType();
        LinkedList<View> views = recycledViews.get(viewType);
        if (views == null) {
            views = new LinkedList<View>();
            recycledViews.append(vt.getViewType(), views);
        }
        views.add(v);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            return longClickListener.onItemLongClick(v);
        }
        return false;
    }

    /**
     * Plain holder read by the constructor; width is the full row width that the columns share.
     */
    public static class SectionConfig {
        public int columns;
        public int paddingLeft;
        public int paddingRight;
        public int spacing;
        public int paddingTop;
        public int paddingBottom;
        public int width;
        public Context context;
    }
}
