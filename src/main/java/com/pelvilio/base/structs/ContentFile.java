package com.pelvilio.base.structs;

public class ContentFile {
    public String path;
    public String content;
    public long size;
    public String mimeType;
    public String fileName;
    public boolean local;

    public String label;

    public ContentFile(String path, String content, long size, String mimeType, boolean local, String label ) {
        this.path = path;
        this.content = content;
        this.size = size;
        this.mimeType = mimeType;
        this.local = local;

        // The file name is the last "/" segment of path, so "books/1/page.html" gives "page.html".
        String[] tokens = path.split("/");
        this.fileName = tokens[tokens.length - 1];

        this.label = label;
    }

    /*
      Returns the content as bytes, or null when there is no content.
     */
    public byte[] contentBytes() {
        // An empty string is treated like null, so callers cannot tell missing content from empty
        // content. The bytes use the platform default charset.
        if (this.content != null && !(this.content.isEmpty())) {
            return this.content.getBytes();
        }
        else {
            return null;
        }
    }
}
