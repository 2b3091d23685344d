package com.mimeren.browser.addons;

import android.os.RemoteException;

import java.util.List;

/**
 * All methods declare RemoteException, so callers must handle the call failing across the process
 * boundary. Nodes use BookmarkTreeNode, where an empty url marks a folder.
 */
public interface Bookmarks {

    /**
     * Create a BookmarkTreeNode with the specified title, url and parentId.
     *
     * @return the id of the new bookmark.
     */
    public long createBookmarkTreeNode(BookmarkTreeNode bookmark) throws RemoteException;

    /**
     * Delete a BookmarkTreeNode by the specified id.
     */
    public void deleteBookmarkTreeNode(long id) throws RemoteException;

    /**
     * Move a BookmarkTreeNode to another folder
     */
    public long moveBookmarkTreeNode(long id, long folderId) throws RemoteException;

    /**
     * Get a BookmarkTreeNode associated with the specified id.
     */
    public BookmarkTreeNode getBookmarkTreeNode(long id) throws RemoteException;

    /**
     * Update a BookmarkTreeNode by the specified id.
     */
    public void updateBookmarkTreeNode(BookmarkTreeNode bookmark) throws RemoteException;

    /**
     * Find all BookmarkTreeNodes that match the query parameters.
     * @param projection The columns to include in the result.
     * @return A list of BookmarkTreeNodes
     */
    public List<BookmarkTreeNode> searchBookmarkTreeNodes(String query, String[] projection) throws RemoteException;

    /**
     * Retrieves the children of the specified folder.
     */
    public List<BookmarkTreeNode> getBookmarkChildren(long parentId) throws RemoteException;

    /**
     * Register content observer
     */
    public void registerBookmarkContentObserver(IContentObserver observer) throws RemoteException;

    /**
     * Unregister content observer
     */
    public void unregisterBookmarkContentObserver(IContentObserver observer) throws RemoteException;

}
