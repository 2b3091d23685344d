package com.mimeren.browser.addons;

interface ITab {
    int getId();
    IWebView getWebView();
}
