/*
 * Controls an add-on's icon in the title bar: icon, click listener and visibility, plus listeners
 * told when the url shown there changes.
 */
package com.mimeren.browser.addons;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface TitleBarAction {

    public interface Listener {
        /**
         * Called when the url shown in the title bar changes.
         */
        public void onUrlChanged(String url);
    }

    public void setIcon(Bitmap icon) throws RemoteException;

    public Bitmap getIcon() throws RemoteException;

    public void setOnClickListener(OnClickListener listener) throws RemoteException;

    public void show() throws RemoteException;

    public void hide() throws RemoteException;

    public boolean isShown() throws RemoteException;

    /**
     * Listeners receive onUrlChanged until removed.
     */
    public void addListener(Listener l) throws RemoteException;

    public void removeListener(Listener l) throws RemoteException;

}
