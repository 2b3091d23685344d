package com.mimeren.browser.addons;

interface BrowserUtil {
    void registerBookmarkContentObserver(IContentObserver observer);
    void unregisterBookmarkContentObserver(IContentObserver observer);
    BookmarkTreeNode getBookmarkTreeNode(long id);
    List<BookmarkTreeNode> getBookmarkChildren(long id);
    long createBookmarkTreeNode(in BookmarkTreeNode node);
    long moveBookmarkTreeNode(long id, long destinationId);
    void updateBookmarkTreeNode(in BookmarkTreeNode node);
    void deleteBookmarkTreeNode(long id);
    List<BookmarkTreeNode> searchBookmarkTreeNodes(String selection, in String[] selectionArgs);
    void registerHistoryContentObserver(IContentObserver observer);
    void unregisterHistoryContentObserver(IContentObserver observer);
    void addHistory(String title, String url);
    void deleteHistory(String selection, in String[] selectionArgs);
    List<HistoryInfo> searchHistories(String selection, in String[] selectionArgs);
    void addNewDownload(in DownloadInfo info);
}
