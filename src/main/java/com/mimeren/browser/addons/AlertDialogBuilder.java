/*
 * Parcelable description of an alert dialog that one process fills in and another can rebuild
 * across binder. Chained setters fill public fields; writeToParcel writes them and the private
 * Parcel constructor reads them back in the same fixed order. Each button and the cancel action
 * can be given either as a PendingIntent or as a Message, kept in separate fields. The title and
 * body can also be RemoteViews, and the icon a Bitmap.
 */
package com.mimeren.browser.addons;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

public class AlertDialogBuilder implements Parcelable {

    /**
     * Fields are public and can also be set directly; any of them may be null, since writeString
     * and writeParcelable accept null.
     */
    public String           mTitle;
    public String           mMessage;
    public boolean          mCancelable;

    /**
     * Cancel action as a PendingIntent; mOnCancelMessage below is the Message form, and either,
     * both or neither may be set.
     */
    public PendingIntent    mOnCancelListener;
    public Message          mOnCancelMessage;

    /**
     * Custom views are RemoteViews so they can be inflated in the receiving process.
     */
    public RemoteViews      mCustomTitleView;
    public RemoteViews      mView;
    public Bitmap           mIcon;

    public String           mPositiveButtonText;
    /**
     * Each button has two action fields; the overloaded setters fill only one, so setting the
     * Message form leaves an earlier PendingIntent in place.
     */
    public PendingIntent    mPositiveButtonListener;
    public Message          mPositiveButtonMessage;

    public String           mNegativeButtonText;
    public PendingIntent    mNegativeButtonListener;
    public Message          mNegativeButtonMessage;

    public String           mNeutralButtonText;
    public PendingIntent    mNeutralButtonListener;
    public Message          mNeutralButtonMessage;

    /**
     * Empty dialog: all fields null and mCancelable false until the setters run.
     */
    public AlertDialogBuilder() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order here must match the read order in the Parcel constructor exactly; adding
        // a field means adding it at the same position in both.
        dest.writeParcelable(mIcon, 0);
        dest.writeString(mTitle);
        dest.writeParcelable(mCustomTitleView, 0);
        dest.writeString(mMessage);
        dest.writeString(mPositiveButtonText);
        dest.writeParcelable(mPositiveButtonListener, 0);
        dest.writeString(mNegativeButtonText);
        dest.writeParcelable(mNegativeButtonListener, 0);
        dest.writeString(mNeutralButtonText);
        dest.writeParcelable(mNeutralButtonListener, 0);
        // Parcel has no boolean write here, so the flag goes as 1 or 0.
        dest.writeInt(mCancelable ? 1 : 0);
        dest.writeParcelable(mOnCancelListener, 0);
        dest.writeParcelable(mView, 0);
        dest.writeParcelable(mPositiveButtonMessage, 0);
        dest.writeParcelable(mNegativeButtonMessage, 0);
        dest.writeParcelable(mNeutralButtonMessage, 0);
        dest.writeParcelable(mOnCancelMessage, 0);
    }


    /**
     * Parcelable requires a public static field named CREATOR; unparceling looks it up to rebuild
     * the object.
     */
    public static final Parcelable.Creator<AlertDialogBuilder> CREATOR
    = new Parcelable.Creator<AlertDialogBuilder>() {

        @Override
        public AlertDialogBuilder createFromParcel(Parcel in) {
            return new AlertDialogBuilder(in);
        }

        @Override
        public AlertDialogBuilder[] newArray(int size) {
            return new AlertDialogBuilder[size];
        }

    };

    /**
     * Passing null to readParcelable uses the default class loader, which can load these framework
     * types such as Bitmap, RemoteViews, PendingIntent and Message.
     */
    private AlertDialogBuilder(Parcel in) {
        mIcon = in.readParcelable(null);
        mTitle = in.readString();
        mCustomTitleView = in.readParcelable(null);
        mMessage = in.readString();
        mPositiveButtonText = in.readString();
        mPositiveButtonListener = in.readParcelable(null);
        mNegativeButtonText = in.readString();
        mNegativeButtonListener = in.readParcelable(null);
        mNeutralButtonText = in.readString();
        mNeutralButtonListener = in.readParcelable(null);
        // Only 1 reads as true; any other int becomes false.
        mCancelable = in.readInt() == 1;
        mOnCancelListener = in.readParcelable(null);
        mView = in.readParcelable(null);
        mPositiveButtonMessage = in.readParcelable(null);
        mNegativeButtonMessage = in.readParcelable(null);
        mNeutralButtonMessage = in.readParcelable(null);
        mOnCancelMessage = in.readParcelable(null);
    }



    /**
     * Each setter returns this so calls can be chained.
     */
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setCustomTitle(RemoteViews customTitleView) {
        mCustomTitleView = customTitleView;
        return this;
    }

    public AlertDialogBuilder setIcon(Bitmap icon) {
        mIcon = icon;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * PendingIntent form; sets the text and mNegativeButtonListener only.
     */
    public AlertDialogBuilder setNegativeButton(String text, PendingIntent listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
        return this;
    }

    /**
     * Message form; sets the text and mNegativeButtonMessage, but leaves any PendingIntent already
     * set.
     */
    public AlertDialogBuilder setNegativeButton(String text, Message msg) {
        mNegativeButtonText = text;
        mNegativeButtonMessage = msg;
        return this;
    }

    public AlertDialogBuilder setNeutralButton(String text, PendingIntent listener) {
        mNeutralButtonText = text;
        mNeutralButtonListener = listener;
        return this;
    }

    public AlertDialogBuilder setNeutralButton(String text, Message msg) {
        mNeutralButtonText = text;
        mNeutralButtonMessage = msg;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, PendingIntent listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, Message msg) {
        mPositiveButtonText = text;
        mPositiveButtonMessage = msg;
        return this;
    }

    /**
     * Sets only mOnCancelListener; the Message overload below sets only mOnCancelMessage.
     */
    public AlertDialogBuilder setOnCancelListener(PendingIntent onCancelListener) {
        mOnCancelListener = onCancelListener;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(Message msg) {
        mOnCancelMessage = msg;
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Body content inflated by the receiver from RemoteViews, not a local View.
     */
    public AlertDialogBuilder setView(RemoteViews view) {
        mView = view;
        return this;
    }

}
