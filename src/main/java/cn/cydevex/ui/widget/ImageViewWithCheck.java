/*
 * ImageView with a checked flag: clicks go through CheckClickListener to toggle it, each real
 * change is reported to one CheckedChangeListener, and the flag adds the is_checked attribute to
 * the drawable state so state-list images can switch. The flag is written into SaveState on save
 * and set back through setChecked on restore.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import cn.cydevex.res.ResourceIds;

public class ImageViewWithCheck  extends ImageView implements Checkable {
    public interface CheckedChangeListener
    {
        /**
         *
         * @param view 被选中/反选的View
         * @param isChecked 勾选标记
         */
        public void onCheckedChanged(ImageViewWithCheck view, boolean isChecked);
    }

    private static final int[] CHECKED_STATE = {
            ResourceIds.Attr.is_checked
    };
    /**
     * Package-visible so CheckClickListener can read them; radioAble means clicks can only check
     * the view, not uncheck it.
     */
    boolean checked = false;
    boolean radioAble = false;
    private CheckedChangeListener checkedChangeListener;
    public void setRadioAble(boolean radioAble){
        this.radioAble = radioAble;
    }
    public ImageViewWithCheck(Context context) {
        super(context);
        setup();
    }
    public ImageViewWithCheck(Context context, AttributeSet attrs){
        super(context,attrs);
        setup();
    }
    public ImageViewWithCheck(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        setup();
    }

    private void setup() {
        this.setOnClickListener(new CheckClickListener(this));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value does nothing, so there is no listener call and no refresh; the
        // listener runs before the drawable state is refreshed.
        if(checked != this.checked)
        {
            this.checked = checked;
            if(checkedChangeListener != null)
            {
                checkedChangeListener.onCheckedChanged(this,checked);
            }
            refreshDrawableState();
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener){
        checkedChangeListener = listener;
    }
    @Override
    public void toggle() {
        setChecked(!checked);
    }
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so mergeDrawableStates has room for the checked attribute.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    static class SaveState extends BaseSavedState
    {

        public static final Parcelable.Creator<SaveState> CREATOR = new SaveStateCreator();
        boolean checked ;
        public SaveState(Parcelable state) {
            super(state);
        }
        public SaveState(Parcel in)
        {
            super(in);
            // Reads in the same order writeToParcel writes: superclass state first, then the boxed
            // flag.
            this.checked = (Boolean)in.readValue(null);
        }
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(this.checked);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SaveState state = new SaveState(parcelable);
        state.checked = isChecked();
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SaveState built by onSaveInstanceState; restoring through
        // setChecked fires the listener when the value differs.
        SaveState saveState = (SaveState)state;
        super.onRestoreInstanceState(saveState.getSuperState());
        setChecked(saveState.checked);
    }


}
