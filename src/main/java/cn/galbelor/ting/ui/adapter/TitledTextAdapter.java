/*
 * Lists strings under a fixed title row. Position 0 is the title, and each later position maps to
 * the item one index lower. It declares two view types, so the list recycles a title view only for
 * the title and a text view only for text rows. Rows of text type are filled from tvContent; the
 * title layout is inflated but never bound.
 */
package cn.galbelor.ting.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.model.DataSource;

public class TitledTextAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private DataSource<String> items;
    /**
     * Declared final with a constant value so it can serve as a switch case label. Both type
     * values are also the ids handed to the list, so they must stay within 0 to getViewTypeCount()
     * - 1.
     */
    private final int titleType = 0;
    private final int textType = 1;

    public TitledTextAdapter(Context context, DataSource<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // one extra row for the title at position 0
        return items.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The title row at position 0 has no item.
        return position == 0 ? null : items.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? titleType : textType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return: titleType and
        // textType.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case titleType:
                    // The title layout is inflated as it is; nothing in it is looked up or set.
                    convertView = inflater.inflate(R.layout.view_textview_item_title, null);
                    break;
                case textType:
                    convertView = inflater.inflate(R.layout.view_textview_item, null);
                    textView = (TextView) convertView.findViewById(R.id.tvContent);
                    break;
            }
        } else {
            // Because the list recycles by view type, a convertView offered for a text row is
            // always a text layout holding tvContent. A title view needs no lookup.
            switch (type) {
                case textType:
                    textView = (TextView) convertView.findViewById(R.id.tvContent);
                    break;
            }
        }

        // Only text rows get content. The title row returns its view unchanged.
        switch (type) {
            case textType:
                // The shift skips the title row. For example, with 3 items getCount() is 4, and
                // position 2 shows items.getItem(1).
                textView.setText(items.getItem(position - 1));
                break;
        }
        return convertView;
    }
}
