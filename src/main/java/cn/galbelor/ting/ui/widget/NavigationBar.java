/*
 * Title bar with a left area, holding the title and an optional back icon, and a right area that
 * shows either an icon or a text action. After inflation, attributes from the navigationBar
 * styleable decide what is shown; without attributes the layout's defaults remain. Callers get the
 * left and right groups through the getters to attach their own handlers, and can change the title
 * later with setLeftTextView.
 */
package cn.galbelor.ting.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.ting.R;

public class NavigationBar extends LinearLayout {
    private View leftView;
    private View rightView;
    private TextView leftText;
    private TextView rightText;
    private ImageView backIcon;
    private ImageView rightIcon;
    private ImageView rightSecondIcon;
    private View rightTextDivider;

    public NavigationBar(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context, attrs);
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    /**
     * 根据属性设置导航条
     * @return void
     */
    private void initView(Context context, AttributeSet attrs){
        // Views must be looked up before the attributes are applied, since applyAttributes writes
        // into them.
        LayoutInflater.from(context).inflate(R.layout.view_navigationbar, this);
        getViews();
        // A null attribute set skips styling and keeps the layout as inflated.
        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    private void getViews(){
        leftView = findViewById(R.id.vgNavbarLeft);
        rightView = findViewById(R.id.vgNavbarRight);

        leftText = (TextView) findViewById(R.id.tvLeft);
        rightText = (TextView) findViewById(R.id.tv_nbar_right_text);

        backIcon = (ImageView) findViewById(R.id.iv_back_icon);
        rightIcon = (ImageView) findViewById(R.id.iv_nbar_right_icon);
        rightSecondIcon = (ImageView)findViewById(R.id.ivRightSecondIcon);
        rightTextDivider = findViewById(R.id.rightTextDivider);
    }
   private void applyAttributes(Context context,AttributeSet attrs){
       // The navigationBar styleable holds the title, right text, right icon, back flag and second
       // icon flag.
       TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.navigationBar);
       String text=a.getString(R.styleable.navigationBar_nBarLeftText);
       String rightText=a.getString(R.styleable.navigationBar_nBarRightText);
       // -1 marks a missing icon reference; setRightContent tests for that value.
       int iconId=a.getResourceId(R.styleable.navigationBar_nBarRightImage,-1);
       boolean showBack=a.getBoolean(R.styleable.navigationBar_nBarCanBack,false);
       boolean showRightSecond=a.getBoolean(R.styleable.navigationBar_nBarShowMessage,false);
       setLeftTitle(text,showBack);

       setRightSecondIconVisible(showRightSecond);
       setRightContent(iconId,rightText);
       // The typed array is recycled only after all values have been read.
       a.recycle();
   }

    /**
     * Without the back flag, the left area is set non-clickable and the back icon keeps its layout
     * visibility.
     */
    private void setLeftTitle(String text,boolean showBack){
        leftText.setText(text);
        if (showBack) {
            backIcon.setVisibility(View.VISIBLE);
        } else {
            leftView.setClickable(false);
        }
    }

    /**
     * Can only show the second icon; passing false leaves the visibility from the layout.
     */
    private void setRightSecondIconVisible(boolean visible){
        if (visible) {
            rightSecondIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftTextView(String s){
        leftText.setText(s);
    }
    private void setRightContent(int iconId,String text){
        // An icon wins over text when both are given, and with neither the right area is set
        // non-clickable. For example, text with an icon id of -1 shows the divider and the text.
        if (-1==iconId && null==text) {
            rightView.setClickable(false);
        } else if (-1==iconId){
            rightTextDivider.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        } else {  //右侧图标。。。显示它
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(iconId);
        }
    }
}
