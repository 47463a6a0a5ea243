/*
 * Describes a downloadable resource by URL, size, local path and MD5, with local taken from the
 * download flag.
 */
package com.pelvilio.base.structs;

public class FileEntry {
    public FileEntry(String url, long size, String path, String md5, boolean download) {
        this.path = path;
        this.size = size;
        this.url = url;
        this.md5 = md5;
        this.local = (download==true);

        String[] tokens = url.split("/");
        this.fileName = tokens[tokens.length - 1];
    }
    public String path;
    public boolean local;
    public long size;
    public String url;
    public String md5;
    public String fileName;
}
