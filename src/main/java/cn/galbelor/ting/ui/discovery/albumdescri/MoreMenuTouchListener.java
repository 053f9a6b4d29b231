/*
 * Attached to the more overlay: a touch-down outside the download button's on-screen rectangle
 * hides the overlay. Raw coordinates and the global rectangle are both screen-based, so they
 * compare directly. Returning true for every event keeps touches from reaching views beneath.
 */
package cn.galbelor.ting.ui.discovery.albumdescri;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class MoreMenuTouchListener implements View.OnTouchListener {

	final ActivityAlbumDescri activity;

	MoreMenuTouchListener(ActivityAlbumDescri activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		boolean bHandled = true;
		// 判断下载按钮外的点击
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Rect rc = new Rect();
			activity.downloadView.getGlobalVisibleRect(rc);
			if (!rc.contains((int) ev.getRawX(), (int) ev.getRawY())) { // 触摸区域在下载按钮区域之外
				activity.moreFrame.setVisibility(View.GONE);
			}
		}
		return bHandled;
	}

}
