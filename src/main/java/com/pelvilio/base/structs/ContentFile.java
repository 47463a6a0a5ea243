package com.pelvilio.base.structs;

public class ContentFile {
    public String path;
    public String key;
    public long size;
    public String md5;
    public String fileName;
    public boolean local;

    public String label;

    public ContentFile(String path, String key, long size, String md5, boolean local, String label ) {
        this.path = path;
        this.key = key;
        this.size = size;
        this.md5 = md5;
        this.local = local;

        // The file name is the last "/" segment of path, so "books/1/page.html" gives "page.html".
        String[] tokens = path.split("/");
        this.fileName = tokens[tokens.length - 1];

        this.label = label;
    }

    /*
      Returns the key as bytes, or null when there is no key.
     */
    public byte[] keyBytes() {
        // An empty string is treated like null, so callers cannot tell a missing key from an empty
        // one. The bytes use the platform default charset.
        if (this.key != null && !(this.key.isEmpty())) {
            return this.key.getBytes();
        }
        else {
            return null;
        }
    }
}
