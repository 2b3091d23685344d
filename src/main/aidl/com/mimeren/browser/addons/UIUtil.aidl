package com.mimeren.browser.addons;

interface UIUtil {
    void requestUpdateAddonBar();
    void requestUpdateTitleBar();
    void showDialog(in AlertDialogBuilder dlg);
}
