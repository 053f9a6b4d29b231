/*
 * GridView that asks for all the height its rows need by passing a very large AT_MOST height spec.
 * It also nudges the raw width spec value so that it leaves remainder 3 modulo columnCount.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewInsertScrollView extends GridView {

    private final int columnCount = 4;

    public GridViewInsertScrollView(Context context) {
        super(context);
    }

    public GridViewInsertScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public GridViewInsertScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Example: an EXACTLY spec for 1080 has remainder 0, so the code subtracts that remainder
        // plus 1, and the size read from the spec becomes 1079.
        int adjustWidth = (widthMeasureSpec % columnCount != (columnCount - 1)) ? widthMeasureSpec - widthMeasureSpec % columnCount - 1
                : widthMeasureSpec;
        super.onMeasure(adjustWidth, expandSpec);
    }
}
