/*
 * Shows a DataSource of strings as one text line per row. It inflates the row layout only when the
 * list has no view to recycle, and it looks up the tvContent TextView on every call.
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

public class TextListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private DataSource<String> items;

    public TextListAdapter(Context context, DataSource<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.getCount();
    }

    @Override
    public Object getItem(int position) {
        return items.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        if (convertView == null) {
            // Inflated without a parent, so the row layout's own root is the view that gets
            // returned and later recycled.
            convertView = inflater.inflate(R.layout.view_textview_item, null);
            textView = (TextView) convertView.findViewById(R.id.tvContent);
        } else {
            // A recycled view comes from this same layout, so it has a tvContent child to fill.
            textView = (TextView) convertView.findViewById(R.id.tvContent);
        }

        // Set on both paths, so a reused row never keeps its old text.
        textView.setText(items.getItem(position));
        return convertView;
    }
}
