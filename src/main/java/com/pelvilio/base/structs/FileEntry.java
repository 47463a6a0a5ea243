package com.pelvilio.base.structs;

public class FileEntry {
    public FileEntry(String url, long size, String path, String mimeType, boolean download) {
        this.path = path;
        this.size = size;
        this.url = url;
        this.mimeType = mimeType;
        this.local = (download==true);

        // The file name is the last "/" segment of url, so "docs/unit1/page.pdf" gives "page.pdf".
        // A url made only of slashes splits into an empty array and throws here.
        String[] tokens = url.split("/");
        this.fileName = tokens[tokens.length - 1];
    }
    public String path;
    public boolean local;
    public long size;
    public String url;
    public String mimeType;
    public String fileName;
}
