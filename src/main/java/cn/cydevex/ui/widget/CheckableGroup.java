/*
 * Keeps ImageViewWithCheck views keyed by id and lets at most one stay checked. The group
 * registers itself as each view's change listener, so when any view becomes checked, the previous
 * one is unchecked and OnItemCheckedListener receives the new id. Unchecking events are ignored,
 * which lets the group uncheck views without reacting to its own calls.
 */
package cn.cydevex.ui.widget;

import java.util.TreeMap;

public class CheckableGroup implements ImageViewWithCheck.CheckedChangeListener{
    public interface OnItemCheckedListener{
        /**
         * view被勾选时的回调
         */
        public void onItemChecked(CheckableGroup group, int viewId);
    }

    private ImageViewWithCheck checkedView = null;
    private TreeMap<Integer, ImageViewWithCheck> views;
    private OnItemCheckedListener listener;
    public CheckableGroup(){
        views = new TreeMap<Integer, ImageViewWithCheck>();
    }

    /**
     * 选中指定ID的元素
     * @return true 成功 false 失败
     */
    public boolean selectById(int id)
    {
        if(views.containsKey(id))
        {
            if(checkedView != null)
            {
                checkedView.setChecked(false);
            }
            checkedView = views.get(id);
            checkedView.setChecked(true);
            return true;
        }
        return false;
    }

    public boolean hasChecked()
    {
        return checkedView != null;
    }
    /**
     * Call only when hasChecked() is true; with nothing checked the field is null and this throws
     * NullPointerException.
     */
    public int getCheckedId()
    {
        return checkedView.getId();
    }
    public void clearChecked()
    {
        if(checkedView != null)
            checkedView.setChecked(false);
        checkedView = null;
    }
    public void setOnItemCheckedListener(OnItemCheckedListener listener)
    {
        this.listener = listener;
    }
    public boolean addView(ImageViewWithCheck view)
    {
        // Views without an id all share View.NO_ID, so only the first of them is accepted.
        if(views.containsKey(view.getId()))
        {
            return false;
        }
        views.put(view.getId(),view);
        view.setOnCheckedChangeListener(this);
        if(view.isChecked())
        {
            if(checkedView != null)
            {
                // A second checked view is unchecked rather than replacing the current one; the
                // listener is already set, but the false event it fires is ignored.
                view.setChecked(false);
            } else {
                checkedView = view;
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(ImageViewWithCheck view, boolean isChecked) {
        if(isChecked)
        {
            if(checkedView != null && checkedView != view)
            {
                checkedView.setChecked(false);
            }
            checkedView = view;
            if(listener != null)
            {
                listener.onItemChecked(this,view.getId());
            }
        }
    }
}
