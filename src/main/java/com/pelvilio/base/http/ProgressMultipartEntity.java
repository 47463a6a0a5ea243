/*
 * Multipart request body that reports upload progress. writeTo wraps the connection's output
 * stream in a ProgressOutputStream given the listener and expected length, so the parent writes
 * all parts through that wrapper.
 */
package com.pelvilio.base.http;

import com.pelvilio.base.classes.ProgressNotifier;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
    public final long contentLength;
    public final ProgressNotifier listener;

    public ProgressMultipartEntity(ProgressNotifier listener, long contentLength) {
        this.listener = listener;
        this.contentLength = contentLength;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, this.listener, this.contentLength));
    }
}
