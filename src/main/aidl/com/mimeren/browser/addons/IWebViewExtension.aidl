package com.mimeren.browser.addons;

interface IWebViewExtension {
    void onWebViewCreated(IWebView webView);
    void onUpdateWebSettings(IWebSettings settings);
}
