/*
 * Parcelable creator assigned to ImageViewWithCheck.SaveState.CREATOR: it rebuilds a SaveState
 * through its Parcel constructor and allocates typed arrays of the requested size.
 */
package cn.cydevex.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SaveStateCreator implements Parcelable.Creator<ImageViewWithCheck.SaveState>{

    @Override
    public ImageViewWithCheck.SaveState createFromParcel(Parcel in) {
        return new ImageViewWithCheck.SaveState(in);
    }

    @Override
    public ImageViewWithCheck.SaveState[] newArray(int size) {
        return new ImageViewWithCheck.SaveState[size];
    }
}
