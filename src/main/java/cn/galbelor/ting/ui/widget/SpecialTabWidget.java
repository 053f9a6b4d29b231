/*
 * TabWidget that makes any tab tagged with the placeholder string unclickable when it is added. It
 * never intercepts touches, so the child tabs receive all events.
 */
package cn.galbelor.ting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;

/**
 * 给tabwidget搞了个tag
 */
public class SpecialTabWidget extends TabWidget {
    public static final String PLACEHOLDER_TAG="zhanwei_tab";

    public SpecialTabWidget(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    /**
     * 特殊处理某个tab
     * @param v
     */
    @Override
    public void addView(View v){
        // The view is added first and then checked; tabs without a tag stay clickable.
        super.addView(v);

        Object tagObject=v.getTag();
        // 带此tag的是占位tab，不可点击
        if (tagObject!=null && ((String) tagObject).equals(PLACEHOLDER_TAG)){
            v.setClickable(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch to the tab views themselves.
        return false;
    }
}
