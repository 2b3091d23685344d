package com.mimeren.browser.addons;

/**
 * Download hooks. Registered clients are offered each download start and told when a download
 * ends.
 */
public interface Downloads {

    public interface DownloadClient {
        /**
         * @return true to take over the download; the clients after it are not asked.
         */
        public boolean onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength);

        public void onDownloadEnded(DownloadInfo info);
    }

    public void registerDownloadClient(DownloadClient client);

    public void unregisterDownloadClient(DownloadClient client);

    public void addNewDownload(DownloadInfo info);

}
