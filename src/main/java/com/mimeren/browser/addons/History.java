/*
 * Adds, deletes and searches browser history entries, choosing them by a selection string with its
 * arguments, and registers observers that follow changes to the history.
 */
package com.mimeren.browser.addons;

import android.os.RemoteException;

import java.util.List;

public interface History {

    public void addHistory(String title, String url) throws RemoteException;

    public void deleteHistory(String selection, String[] selectionArgs) throws RemoteException;

    /**
     * Matches come back as HistoryInfo objects.
     */
    public List<HistoryInfo> searchHistories(String selection, String[] selectionArgs) throws RemoteException;

    public void registerHistoryContentObserver(IContentObserver observer) throws RemoteException;

    public void unregisterHistoryContentObserver(IContentObserver observer) throws RemoteException;

}
