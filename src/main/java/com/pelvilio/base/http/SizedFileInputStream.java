/*
 * File input stream whose available() always returns the length given at construction, cast to
 * int, instead of asking the file.
 */
package com.pelvilio.base.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SizedFileInputStream extends FileInputStream {
    public final long length;

    public SizedFileInputStream(ApiClient apiClient, File file, long length) throws FileNotFoundException {
        super(file);
        this.length = length;
    }

    @Override
    public int available() {
        return (int) this.length;
    }
}
