/*
 * Holds the settings for one HTTP request: URL, timeout, forced flag, and optionally a file to
 * upload, a destination path with progress listener and expected hash, a Range header, form
 * fields, multipart part name and method. The three-argument constructor gives every optional
 * field its default, with part name "data". The other two constructors chain to it and then fill
 * in the download or upload fields.
 */
package com.pelvilio.base.http;

import com.pelvilio.base.classes.ProgressNotifier;

import java.io.File;
import java.util.HashMap;

public class HttpRequestParams {
    public File file;
    public String filePath;
    public ProgressNotifier downloadListener;
    public String hash;
    public String url;
    public boolean forced;
    public String rangeHeader;
    public HashMap<String, String> formFields;
    public String partName;
    public ProgressNotifier uploadListener;
    public String method;
    public int timeoutMs;

    /**
     * Download form: forced is always false here. A non-null filePath makes HttpTask write to
     * filePath plus ".tmp" and rename it when done.
     */
    public HttpRequestParams(String url, int timeoutSeconds, String filePath, ProgressNotifier downloadListener, String hash) {
        this(url, timeoutSeconds, false);
        this.filePath = filePath;
        this.downloadListener = downloadListener;
        this.hash = hash;
    }

    public HttpRequestParams(String url, int timeoutSeconds, File file, ProgressNotifier uploadListener, boolean forceDownload) {
        this(url, timeoutSeconds, forceDownload);
        this.file = file;
        this.uploadListener = uploadListener;
    }

    public HttpRequestParams(String url, int timeoutSeconds, boolean forceDownload) {
        this.file = null;
        this.filePath = null;
        this.downloadListener = null;
        this.hash = null;
        this.rangeHeader = null;
        this.formFields = null;
        this.partName = "data";
        this.uploadListener = null;
        this.method = null;
        // Only spaces are escaped, so "a b.zip" becomes "a%20b.zip" and other characters stay as
        // given; a null url throws here.
        this.url = url.replaceAll(" ", "%20");
        this.timeoutMs = timeoutSeconds * 1000;
        this.forced = forceDownload;
    }
}
