package net.dravafen.papertrell.util;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * What DownloadFileAsync reports to about the one title it downloads. onFileDownload and
 * updateProgress arrive on the main thread (AsyncTask's progress step), except the successful
 * onFileDownload, which arrives on the download's own thread.
 */
public interface OnFileDownloadListener {

    /** the title being downloaded */
    TitleObject getCurrentFileObject();

    /** polled between reads: true stops the download */
    boolean getIsDownloadCancelled();

    void onFileDownload(String downloadLocation, boolean isDownloadSuccess, boolean isCancelled);

    /** the download ended: downloadLocation is the zip's path (null on failure) */
    void onFileDownload(String downloadLocation, boolean isDownloadSuccess, boolean isCancelled, boolean isSampleDownload);

    /** the percentage downloaded so far */
    void updateProgress(int progress);

    void setIsActivityActive(boolean isActive);

    boolean getIsActivityActive();

    void startedDownload();

    /** stores the title's current download status */
    void updateFileData();
}
