package com.mimeren.browser.addons;

interface IAddonConfig {
    IAddonBarExtention getAddonBarExtention();
    IWebViewPageExtension getWebViewPageExtension();
    IWebViewExtension getWebViewExtension();
    IBrowserExtension getBrowserExtension();
    ITitleBarExtension getTitleBarExtension();
    IDownloadExtension getDownloadExtension();
    void onBrowserConnected(int apiVersion);
    void onBrowserDisconnected();
    void setUIUtil(UIUtil uiUtil);
    void setTabManager(TabManager tabManager);
    void setBrowserUtil(BrowserUtil browserUtil);
    int getPid();
}
