package com.soldebex.pdf.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The viewer's toolbar options, carried inside a {@link ViewerConfig}. None are set yet, so it
 * parcels as nothing.
 */
public class ToolbarConfig implements Parcelable {

    public static final Parcelable.Creator<ToolbarConfig> CREATOR = new Parcelable.Creator<ToolbarConfig>() {
        @Override
        public ToolbarConfig createFromParcel(Parcel in) {
            // Nothing is written, so nothing is read. Any field must be written in writeToParcel
            // and read back here in the same order.
            return new ToolbarConfig();
        }

        @Override
        public ToolbarConfig[] newArray(int size) {
            return new ToolbarConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
