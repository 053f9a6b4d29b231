/*
 * Single-line text field that applies a shared look in code at construction: a gray hint color, a
 * text size from dimens, a blue selector background, and side and bottom padding with bottom
 * gravity.
 */
package cn.galbelor.ting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import cn.galbelor.ting.R;

public class InputEditText extends EditText{

    private Context context;

    public InputEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        initView();
    }

    private void initView(){
        setSingleLine();
        setHintTextColor(getResources().getColor(R.color.text_color_gray_b2));
        // The dimension is already in pixels, so the unit must be COMPLEX_UNIT_PX; the default sp
        // unit would scale it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_16));
        setBackgroundResource(R.drawable.et_bg_blue_selector);
        int padding=getResources().getDimensionPixelSize(R.dimen.divide_space_10);
        // Top padding is zero while the bottom gets the same spacing as the sides, which pairs
        // with the bottom gravity of the text.
        setPadding(padding, 0, padding, padding);
        setGravity(Gravity.BOTTOM);
    }
}
