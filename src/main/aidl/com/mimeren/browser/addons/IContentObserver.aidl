package com.mimeren.browser.addons;

interface IContentObserver {
}
