/*
 * Shows a full-width horizontal menu of equally weighted tiles, each an optional icon above a
 * title. addItem appends a tile, with a 1dp divider before every tile after the first. Clicking a
 * tile goes through ItemClickListener, which dismisses the popup and reports the item's identifier
 * to the listener set through setItemListener. The container is focusable in touch mode and has
 * MenuKeyListener attached, so the menu key closes the menu.
 */
package cn.cydevex.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cydevex.res.ResourceIds;
import cn.cydevex.util.CommonUtils;

public class IconMenuPopup extends PopupWindow {
	private Context context;
	private LinearLayout itemContainer;
	/**
	 * Package-private so ItemClickListener can read it when a click happens; while it is null,
	 * clicks only dismiss.
	 */
	ItemSelectedListener itemListener;

	public IconMenuPopup(Context context) {
		super(context);

		this.context = context;
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		itemContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		itemContainer.setFocusableInTouchMode(true);
		itemContainer.setOnKeyListener(new MenuKeyListener(this));

		// A non-null background lets PopupWindow itself handle outside touches and the back key,
		// unlike ButtonPopup's null background.
		this.setBackgroundDrawable(new BitmapDrawable());

		this.setAnimationStyle(ResourceIds.Style.custom_menu_animation);

		this.setContentView(itemContainer);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focus lets the content receive key events such as the menu key.
		this.setFocusable(true);
	}

	/**
	 * identifier is what ItemSelectedListener receives. iconId is an image resource; 0 hides the
	 * icon and leaves only the title.
	 */
	public void addItem(int identifier, String title, int iconId) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ImageView iconView = new ImageView(context);
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.spToPx(10, context));
		textView.setTextColor(0xffffffff);

		if (iconId == 0) {
			iconView.setVisibility(View.GONE);
		}
		else {
			iconView.setImageResource(iconId);
		}

		textView.setText(title);

		item.addView(iconView);
		item.addView(textView);

		// A divider goes before every tile except the first, so three items give five children:
		// tile, divider, tile, divider, tile.
		if (itemContainer.getChildCount() != 0) {
			View divider = new View(context);
			divider.setLayoutParams(new LinearLayout.LayoutParams(
					CommonUtils.dpToPx(1, context), LinearLayout.LayoutParams.MATCH_PARENT));

			itemContainer.addView(divider);
		}

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1.0 splits the width evenly among tiles, while each divider keeps
		// its fixed 1dp; every tile is 50dp tall.
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
				CommonUtils.dpToPx(50, context), 1.0f));
		buttonLayout.setBackgroundResource(ResourceIds.Drawable.btn_50_selector);
		buttonLayout.setGravity(Gravity.CENTER);

		buttonLayout.addView(item);
		buttonLayout.setOnClickListener(new ItemClickListener(this, identifier));

		itemContainer.addView(buttonLayout);
	}

	public void setItemListener(ItemSelectedListener listener) {
		itemListener = listener;
	}

	public interface ItemSelectedListener {
		public void onItemSelected(int identifier);
	}
}
