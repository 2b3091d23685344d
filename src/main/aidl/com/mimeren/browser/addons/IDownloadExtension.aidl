package com.mimeren.browser.addons;

interface IDownloadExtension {
    boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
    void onDownloadEnded(in DownloadInfo info);
}
