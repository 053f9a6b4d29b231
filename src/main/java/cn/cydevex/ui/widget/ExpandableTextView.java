/*
 * Shows text in a TextView with a checkbox that switches between collapsedLines and no line limit;
 * checked means expanded, and the checkbox label switches between collapse and expand. The
 * checkbox is shown only when the full text runs past collapsedLines. setContent and onSizeChanged
 * share that check, and pendingUpdate makes the next onSizeChanged repeat it so a width change can
 * rewrap the text.
 */
package cn.cydevex.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.res.ResourceIds;

/**
 * 文本展开收起控件
 * 
 * 
 */
@SuppressLint("NewApi")
public class ExpandableTextView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	/** 收起状态最大行数 */
	public int collapsedLines = 4;
	/** 展开状态最大行数 */
	private int expandedLines = Integer.MAX_VALUE;
	/** 展开收起checkbox */
	public CheckBox toggleButton;
	/** 是否有消息需要刷新 */
	private boolean pendingUpdate = false;
	/** 文本textview */
	private TextView contentView;
	
	/** 是否更新了勾选状态 */
	private boolean updatingChecked = false;

	public ExpandableTextView(Context context) {
		super(context);
		init(context);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExpandableTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(
                ResourceIds.Layout.view_expand_able_text, this, true);
		toggleButton = (CheckBox) findViewById(ResourceIds.Id.bnExpandPicUp);
		contentView = (TextView) findViewById(ResourceIds.Id.textExpandContent);
		toggleButton.setOnCheckedChangeListener(this);
		
	}

	/**
	 * 设定消息内容，根据当前的折叠/展开状态，进行呈现
	 * 
	 * @param content
	 * @param expanded
	 *            是否展开
	 */
	public void setContent(String content, boolean expanded) {

		pendingUpdate = true;
		// Keeps onCheckedChanged from changing the line limit here, because the code below sets
		// the limit itself once the new text is in place; the label still updates.
		updatingChecked = true;
		toggleButton.setChecked(expanded);
		updatingChecked = false;
		contentView.setText(content);
		// Lifts the limit first so getLineCount counts every line of the text. Example: 6 lines
		// with collapsedLines 4 shows the checkbox and, if it is unchecked, limits the text to 4
		// lines.
		contentView.setMaxLines(expandedLines);
		if (contentView.getLineCount() > collapsedLines) {
			toggleButton.setVisibility(View.VISIBLE);
			if (!toggleButton.isChecked()) {
				contentView.setMaxLines(collapsedLines);
			}
		} else {
			toggleButton.setVisibility(View.GONE);
		}
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// A new width can change how many lines the text wraps to.
		if (w != oldw) {
			pendingUpdate = true;
		}
		if (!pendingUpdate) {
			return;
		}
		
		contentView.setMaxLines(expandedLines);
		if (contentView.getLineCount() > collapsedLines) {
			toggleButton.setVisibility(View.VISIBLE);
			if (!toggleButton.isChecked()) {
				contentView.setMaxLines(collapsedLines);
			}
		} else {
			toggleButton.setVisibility(View.GONE);
		}
		requestLayout();
		pendingUpdate = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			toggleButton.setText("收起");
		} else {
			toggleButton.setText("展开");
		}
		if(!updatingChecked) {
			if (isChecked) {
				contentView.setMaxLines(expandedLines);
			} else {
				contentView.setMaxLines(collapsedLines);
			}
		}
	}
}
