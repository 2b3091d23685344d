/*
 * Creates, removes, looks up and switches browser tabs by integer id, and finds the tab that holds
 * a given web view.
 */
package com.mimeren.browser.addons;

import android.os.RemoteException;

public interface Tabs {

    public ITab create(String url, boolean inBackground) throws RemoteException;

    public void remove(int tabId) throws RemoteException;

    public ITab get(int tabId) throws RemoteException;

    public ITab getCurrent() throws RemoteException;

    public void setCurrent(int tabId) throws RemoteException;

    /**
     * Ids to pass to get, remove and setCurrent.
     */
    public int[] getAllTabIds() throws RemoteException;

    public ITab getTabForWebView(IWebView webView) throws RemoteException;

}
