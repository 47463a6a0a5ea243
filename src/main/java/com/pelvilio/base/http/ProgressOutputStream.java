/*
 * Wraps an output stream and, after each write, forwards the bytes to the wrapped stream, adds
 * their count to a running total and reports that total to the listener as a whole percentage of
 * the expected size.
 */
package com.pelvilio.base.http;

import com.pelvilio.base.classes.ProgressNotifier;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *      Clase para gestionar la traza o progreso de las peticiones HTTP.
 */
public class ProgressOutputStream extends FilterOutputStream {

    public ProgressNotifier listener;
    /**
     * Running count of bytes written through this stream across all write calls.
     */
    public int bytesWritten;
    public final long totalBytes;


    public ProgressOutputStream(OutputStream outputStream, ProgressNotifier progressNotifier, long totalBytes) {
        super(outputStream);
        this.listener = progressNotifier;
        this.bytesWritten = 0;
        this.totalBytes = totalBytes;
    }


    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        // The whole chunk goes to the wrapped stream in one call, so the listener hears once per
        // chunk rather than once per byte.
        this.out.write(buffer, offset, length);
        int written = this.bytesWritten + length;
        this.bytesWritten = written;
        int progress = 0;
        if (written != 0) {
            // Widening to long keeps written * 100 from overflowing int; e.g. 250 of 1000 bytes
            // gives 25.
            progress = (int) ((((long) written) * 100) / this.totalBytes);
        }
        this.listener.reportProgress(progress);
    }


    @Override
    public void write(int b) throws IOException {
        this.out.write(b);
        int written = this.bytesWritten + 1;
        this.bytesWritten = written;
        int progress = 0;
        if (written != 0) {
            progress = (int) ((((long) written) * 100) / this.totalBytes);
        }
        this.listener.reportProgress(progress);
    }
}
