/*
 * A title and url pair that can cross a Parcel.
 */
package com.mimeren.browser.addons;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryInfo implements Parcelable {

    public String title;
    public String url;

    public HistoryInfo() {

    }

    /**
     * Reads title, then url, the order writeToParcel writes them; the two must change together.
     */
    public HistoryInfo(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    /**
     * Used to rebuild HistoryInfo objects from a Parcel, for example a list returned by
     * searchHistories.
     */
    public static final Parcelable.Creator<HistoryInfo> CREATOR
    = new Parcelable.Creator<HistoryInfo>() {

        @Override
        public HistoryInfo createFromParcel(Parcel in) {
            return new HistoryInfo(in);
        }

        @Override
        public HistoryInfo[] newArray(int size) {
            return new HistoryInfo[size];
        }
    };
}
