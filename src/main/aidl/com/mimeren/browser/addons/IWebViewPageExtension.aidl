package com.mimeren.browser.addons;

interface IWebViewPageExtension {
    void onPageStarted(IWebView webView, String url);
    void onPageFinished(IWebView webView, String url);
    void onReceiveTitle(IWebView webView, String title);
    boolean onReceivedHttpAuthRequest(IWebView webView, IHttpAuthHandler handler, String host, String realm);
}
