/*
 * ScrollView that, in each constructor, adds one LinearLayout as its only child, filling its width
 * and wrapping its height. Callers put their content into the public contentLayout. The class also
 * carries the same static measureView helper as RefreshList for measuring a view before layout.
 */
package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrollViewContainer extends ScrollView {
    private static final int DRAG_RATIO = 3;

    private boolean atTop = false;
    private boolean dragging = false;
    private boolean atBottom = false;

    /**
     * Gives an exact height when the params hold a positive one and an unconstrained height
     * otherwise; width comes from the params with no parent limit. Missing params are treated as
     * match_parent by wrap_content.
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public ScrollViewContainer(Context context) {
        super(context);

        initLayout(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLayout(context);
    }

    private RefreshListener refreshListener;
    private RefreshHeader headerCallback;
    private View headerView;
    private View footerView;
    private int downY;
    private int moveY;

    public LinearLayout contentLayout;

    /**
     * A ScrollView accepts only one direct child, so further views belong in contentLayout, not in
     * this view. The layout keeps LinearLayout's default horizontal orientation unless a caller
     * changes it.
     */
    public void initLayout(Context context) {
        contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentLayout, lp);
    }
}
