package com.mimeren.browser.addons;

import android.graphics.Bitmap;

interface ITitleBarExtension {
    void onTitleBarIconClicked();
    Bitmap getTitleBarIcon();
    void onTitleBarUrlChanged(String url);
}
