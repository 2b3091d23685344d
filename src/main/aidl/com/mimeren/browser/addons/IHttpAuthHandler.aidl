package com.mimeren.browser.addons;

interface IHttpAuthHandler {
}
