package com.mimeren.browser.addons;

import android.os.RemoteException;

public interface WebViews {

    /**
     * Told about created web views and settings updates. PageListener covers page loads, titles
     * and auth requests.
     */
    public interface Listener {
        public void onWebViewCreated(IWebView webView);

        public void onUpdateWebSettings(IWebSettings settings);
    }

    public interface PageListener {
        public void onPageStarted(IWebView webView, String url);

        public void onPageFinished(IWebView webView, String url);

        public void onReceiveTitle(IWebView webView, String title);

        /**
         * @return true if this listener handles the request; the listeners after it are skipped.
         */
        public boolean onReceivedHttpAuthRequest(IWebView webView, IHttpAuthHandler handler,
                String host, String realm);
    }

    public void addListener(Listener listener) throws RemoteException;

    public void removeListener(Listener listener) throws RemoteException;

    public void addPageListener(PageListener listener) throws RemoteException;

    public void removePageListener(PageListener listener) throws RemoteException;

    /**
     * @return the web view with this id, or null if it cannot be found.
     */
    public IWebView get(int webViewId);

}
