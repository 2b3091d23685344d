package com.mimeren.browser.addons;

interface IWebSettings {
}
