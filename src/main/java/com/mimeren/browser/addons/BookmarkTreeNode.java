/*
 * Parcelable bookmark record with id, title, url and parent folder id, written and read in the
 * same order. A node without a url counts as a folder. The class also holds string keys for these
 * fields and a root node id of 0.
 */
package com.mimeren.browser.addons;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BookmarkTreeNode implements Parcelable {

    public long id;
    public String title;
    public String url;
    public long parentId;/*parent folder id */

    public BookmarkTreeNode() {

    }

    /**
     * Reads in the order writeToParcel writes: id, title, url, parentId.
     */
    public BookmarkTreeNode(Parcel in) {
        id = in.readLong();
        title = in.readString();
        url = in.readString();
        parentId = in.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(parentId);
    }

    public static final Parcelable.Creator<BookmarkTreeNode> CREATOR
    = new Parcelable.Creator<BookmarkTreeNode>() {

        @Override
        public BookmarkTreeNode createFromParcel(Parcel in) {
            return new BookmarkTreeNode(in);
        }

        @Override
        public BookmarkTreeNode[] newArray(int size) {
            return new BookmarkTreeNode[size];
        }
    };

    /**
     * Both a null url and an empty url count as a folder.
     */
    public boolean isFolder() {
        return TextUtils.isEmpty(url);
    }

    /**
     * String names for the node's fields; KEY_PARENT's string is "folder", not "parentId".
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_PARENT = "folder";
    public static final String KEY_IS_FOLDER = "is_folder";


    public static final int ROOT_NODE_ID = 0;
}
