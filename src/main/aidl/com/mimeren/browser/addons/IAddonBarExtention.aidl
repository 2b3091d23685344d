package com.mimeren.browser.addons;

import android.graphics.Bitmap;

interface IAddonBarExtention {
    boolean wantToShowInAddonBar();
    void onAddonClick();
    String getAddonBarTitle();
    int getAddonBarIconNumber();
    Bitmap getAddonBarIcon();
}
