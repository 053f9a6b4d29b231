/*
 * SeekBar subclass that adds no behaviour and only exposes the constructor that layout inflation
 * uses.
 */
package cn.galbelor.ting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context context, AttributeSet attrs){
        super(context, attrs);
    }
}
