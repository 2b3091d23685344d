package com.mimeren.browser.addons;

interface IWebView {
    String getUrl();
}
