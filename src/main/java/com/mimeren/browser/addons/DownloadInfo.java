/*
 * Carries one download's url, user agent, content disposition, mime type and length through a
 * Parcel. writeToParcel and the Parcel constructor must use the same field order, and CREATOR
 * rebuilds instances from that constructor.
 */
package com.mimeren.browser.addons;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {

    public String url;
    public String userAgent;
    public String contentDisposition;
    public String mimetype;
    /**
     * Kept as a long, written and read with the long Parcel calls.
     */
    public long contentLength;

    public DownloadInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go in at the same position
     * in both.
     */
    public DownloadInfo(Parcel in) {
        url = in.readString();
        userAgent = in.readString();
        contentDisposition = in.readString();
        mimetype = in.readString();
        contentLength = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(userAgent);
        dest.writeString(contentDisposition);
        dest.writeString(mimetype);
        dest.writeLong(contentLength);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR
    = new Parcelable.Creator<DownloadInfo>() {

        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
