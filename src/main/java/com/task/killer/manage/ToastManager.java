/*
 * Shows toast messages through one shared manager, so a new message replaces the one on screen
 * instead of waiting behind it. getInstance keeps the manager only through a weak reference, so a
 * new one is built with the given context once the old one has been collected. The public show
 * calls pass the stored context to private overloads, which cancel the previous toast before
 * making and showing a new one.
 */
package com.task.killer.manage;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastManager {
    private final String TAG = ToastManager.class.getSimpleName();
    private Context mContext = null;
    private Toast mToast = null;

    private static WeakReference<ToastManager> sInstanceReference;

    public ToastManager(Context context) {
        mContext = context;
    }

    /**
     * If the cached manager is still reachable it is returned and the context passed here is
     * ignored; only a newly built manager takes this context.
     */
    public synchronized static ToastManager getInstance(Context context) {
        if (null == sInstanceReference || null == sInstanceReference.get()) {
            ToastManager manager = new ToastManager(context);
            sInstanceReference = new WeakReference<ToastManager>(manager);
            return manager;
        }

        return sInstanceReference.get();
    }

    private void show(Context context, CharSequence text, int duration) {
        // Cancelling first dismisses the current toast at once, so after quick repeated calls only
        // the latest text stays visible.
        if (mToast != null) {
            mToast.cancel();
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast = Toast.makeText(context, text, duration);
        }

        mToast.show();
    }

    /**
     * Same replace-then-show steps as the text overload, but the message comes from a string
     * resource id.
     */
    private void show(Context context, int resid, int duration) {
        if (mToast != null) {
            mToast.cancel();
            mToast = Toast.makeText(context, resid, duration);
        } else {
            mToast = Toast.makeText(context, resid, duration);
        }

        mToast.show();
    }

    public void show(CharSequence text, int duration) {
        show(mContext, text, duration);
    }

    public void show(int resid, int duration) {
        show(mContext, resid, duration);
    }
}
