/*
 * Controls an add-on's button on the browser bar: its title, icon, badge number, click listener
 * and whether it is shown. Every method declares RemoteException, so callers must handle a failed
 * remote call.
 */
package com.mimeren.browser.addons;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface AddonBarAction {

    public void setTitle(String title) throws RemoteException;

    public String getTitle() throws RemoteException;

    public void setIcon(Bitmap icon) throws RemoteException;

    public Bitmap getIcon() throws RemoteException;

    public void setIconBadgeNumber(int iconBadgeNumber) throws RemoteException;

    public int getIconBadgeNumber() throws RemoteException;

    /**
     * The listener receives the Browser when the button is clicked.
     */
    public void setOnClickListener(OnClickListener listener) throws RemoteException;

    public void show() throws RemoteException;

    public void hide() throws RemoteException;

    public boolean isShown() throws RemoteException;

}
