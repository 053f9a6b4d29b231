/*
 * Click handler for ImageViewWithCheck that toggles it, except that a radioAble view which is
 * already checked stays checked, so clicks cannot clear it.
 */
package cn.cydevex.ui.widget;

import android.view.View;

class CheckClickListener implements View.OnClickListener
{
    final ImageViewWithCheck view;

    CheckClickListener(ImageViewWithCheck view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        if (!this.view.radioAble || !this.view.checked) { //没勾选状态只需要自己选中即可
            this.view.toggle();
        }
    }
}
