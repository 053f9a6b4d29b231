/*
 * A plain ListView subclass whose three constructors pass straight through, covering creation from
 * code, XML inflation and inflation with a default style.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView that the library's lists extend.
 */
public class ListViewFixed extends ListView {

    public ListViewFixed(Context context) {
        super(context);
    }

    public ListViewFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
