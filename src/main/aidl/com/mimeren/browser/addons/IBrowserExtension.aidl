package com.mimeren.browser.addons;

interface IBrowserExtension {
    void onResume();
    void onPause();
}
