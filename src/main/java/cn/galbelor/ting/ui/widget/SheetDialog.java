/*
 * Action sheet drawn as a full-screen overlay inside the root activity's root FrameLayout. The
 * constructor inflates the layout, attaches the sheet hidden to that root and sets the title.
 * Callers then add rows with addItem or addItemWithIcon and toggle the sheet with show and hide.
 * Each row carries an integer tag; a tap hides the sheet and passes that tag to the
 * OnItemSelectedListener. A touch that reaches the overlay itself rather than a row also closes
 * it.
 */
package cn.galbelor.ting.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;

/**
 * 下方选项对话框
 */
public class SheetDialog extends FrameLayout implements View.OnClickListener{

    private static final int ANIMATION_DURATION= 300;
    private Activity activity;
    private LinearLayout actionContainer;
    private TextView titleView;
    private String title;
    private OnItemSelectedListener listener;

    public SheetDialog(Activity activity, OnItemSelectedListener listener, String title){
        super(activity);
        this.activity=activity;
        this.title=title;
        this.listener=listener;
        LayoutInflater.from(activity).inflate(R.layout.dialog_sheet,this);
        getViews();
        // Attaching happens in the constructor, so each new SheetDialog adds another child to the
        // root layout.
        attach();
        bindTitle();
    }

    /**
     * 获取视图实例
     * @return void
     */
    private void getViews(){
        actionContainer=(LinearLayout)findViewById(R.id.vgActionContainer);
        titleView=(TextView)findViewById(R.id.tvTitle);
    }

    /**
     * 把当前的对话框添加到当前的显示视图窗口
     * @return void
     */
    private void attach(){
        // The lookup uses the top activity of any parent chain, which must hold a FrameLayout with
        // the rootView id.
        FrameLayout rootLayout=(FrameLayout) getRootActivity(activity).findViewById(R.id.rootView);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Added as GONE, so the sheet stays invisible until show().
        this.setVisibility(GONE);
        rootLayout.addView(this);
    }

    /**
     * 获取当前Activity的根Activity
     * @param activity 当前的Activity调用
     * @return
     */
    private static Activity getRootActivity(Activity activity){
        // Walks getParent() until it returns null, and an activity without a parent returns
        // itself. For example, A inside B inside C returns C.
        Activity parent=activity.getParent();
        Activity grand=null;
        while (parent!=null){
            grand=parent.getParent();
            activity=parent;
            parent=grand;
        }
        return activity;
    }

    /**
     * 设置标题
     */
    private void bindTitle(){
        titleView.setText(title);
    }

    public boolean hideIfShowing(){
        if (isShowing()){
            hide();
            return true;
        }
        return false;
    }

    /**
     * 是否显示
     * @return
     */
    public boolean isShowing(){
        return this.getVisibility()== VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 点击任何地方，弹出菜单都会收回
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the sheet's background hides it and is consumed; row taps go to
        // the rows' own click listeners.
        hide();
        return true;
    }

    /**
     * Based on the number of rows added so far; -1 when there are none.
     */
    public int getLastItemIndex(){
        return actionContainer.getChildCount()-1;
    }

    public void addItem(String title,int tag,boolean isLast){
        // Each row is inflated with the application context and no parent, so the row's root
        // layout attributes are not applied and the container's default params are used when it is
        // added.
        View v= LayoutInflater.from(AppController.getInstance()).inflate(R.layout.view_textview_sheet, null);
        TextView tvItem=(TextView)v.findViewById(R.id.tvItem);
        View lineView = v.findViewById(R.id.dividerLine);
        // isLast hides the divider under the final row; the caller decides which row is last.
        if (isLast) {
            lineView.setVisibility(GONE);
        }
        tvItem.setText(title);
        tvItem.setOnClickListener(this);
        // The tag is read back as an Integer in onClick and handed to the listener.
        tvItem.setTag(Integer.valueOf(tag));
        actionContainer.addView(v);
    }

    public void addItemWithIcon(String title,int iconId,int tag,boolean isLast){
        View v= LayoutInflater.from(AppController.getInstance()).inflate(R.layout.view_textview_sheet, null);
        TextView tvItem=(TextView)v.findViewById(R.id.tvItem);
        View line=v.findViewById(R.id.dividerLine);

        if (isLast) {
            line.setVisibility(View.GONE);
        }
        tvItem.setText(title);
        tvItem.setOnClickListener(this);
        tvItem.setTag(Integer.valueOf(tag));

        // An icon id of 0 means no icon, and the icon view then keeps its layout visibility.
        if (0!=iconId){
            ImageView ivItem=(ImageView)v.findViewById(R.id.ivIcon);
            ivItem.setVisibility(View.VISIBLE);
            ivItem.setImageResource(iconId);
        }

        actionContainer.addView(v);
    }

    @Override
    public void onClick(View v){
        // The sheet is hidden before the listener runs, so the listener can show it, or another
        // dialog, again.
        hide();
        int tag=(Integer)v.getTag();
        listener.onItemSelected(tag);
        //添加点击后的回调
    }

    public interface OnItemSelectedListener{
        void onItemSelected(int tag);
    }
}
