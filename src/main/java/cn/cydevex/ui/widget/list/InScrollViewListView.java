/*
 * ListView for placing inside a scroll container. It measures its height against a very large
 * AT_MOST limit so it takes its full content height, and it is made non-focusable.
 */
package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InScrollViewListView extends ListView {
    public InScrollViewListView(Context context) {
        super(context);

        init();
    }

    public InScrollViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setFocusable(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the value inside the size bits, because MeasureSpec stores
        // the mode in the top two bits.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
