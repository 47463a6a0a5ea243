/*
 * Serves stored files to the app's web views over HTTP. serve() turns the request URI plus its
 * query into a physical path and re-roots paths under the app's data folder into root. It then
 * hands the file to fileResponse(), which decrypts it in memory when needed and applies one byte
 * range. The server binds only the loopback address on a port the system chooses, so callers must
 * ask getPort() after construction.
 */
package com.pelvilio.base.http;

import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.UrlHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local web server that feeds the web views at http://127.0.0.1:port. A GET of a path serves
 * the file the app stores for it under the data folder (UrlHelper.toPhysicalPath), decrypted with
 * the session key when q.h says it is kept encrypted, with byte ranges for media.
 */
public class ApiClient extends NanoHTTPD {
    public final File root;
    /** Set by Webview2Activity while the course page is open; a message to it refreshes the page. */
    public Handler refreshHandler;

    /** Binds a free port on 127.0.0.1 and starts serving. */
    public ApiClient(File root) throws IOException {
        // Port 0 makes the system pick a free port, which getPort() then reports.
        super("127.0.0.1", 0);
        this.root = root;
        // The second argument makes the server threads daemons, so they do not keep the process
        // alive.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public int getPort() {
        return getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String url = session.getUri();
        // An empty query adds no "?", so plain paths reach toPhysicalPath unchanged.
        if (session.getQueryParameterString() != null && !session.getQueryParameterString().isEmpty()) {
            url += "?" + session.getQueryParameterString();
        }
        String path = UrlHelper.toPhysicalPath(url);
        String dataPath = ((BlinkApp) BlinkApp.appContext).dataPath;
        // For example, dataPath + "/3f/a.htm" becomes root/3f/a.htm.
        if (dataPath != null && path.startsWith(dataPath)) {
            path = new File(root, path.substring(dataPath.length())).getAbsolutePath();
        }
        File file = new File(path);
        // Missing paths and directories both get 404.
        if (!file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + session.getUri());
        }
        try {
            return fileResponse(file, mimeType(path), session.getHeaders().get("range"));
        } catch (IOException e) {
            BridgeUtils.logException(e, "Serving " + path, false);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    Response fileResponse(File file, String mime, String range) throws IOException {
        long length;
        byte[] plain = null;
        // Encrypted files are decrypted whole into memory, so length is the plaintext size, not
        // the size on disk.
        if (AppHelper.isEncryptedPath(file.getAbsolutePath())) {
            BlinkApp app = (BlinkApp) BlinkApp.appContext;
            plain = BlinkApp.DecryptFromFileToData(file.getAbsolutePath().getBytes(), app.session.decryptKey());
            if (plain == null) throw new IOException("Cannot decrypt " + file);
            length = plain.length;
        } else {
            length = file.length();
        }
        // With no range the whole body is sent. An empty body gives end -1 and size 0.
        long start = 0, end = length - 1;
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            // "bytes=100-199" gives 100..199, and "bytes=100-" gives 100 to the last byte.
            // "bytes=-500" on a 2000-byte body gives start 1500. A list such as "0-1,5-6" fails to
            // parse and falls back to a full response.
            String[] bounds = range.substring(6).split("-", 2);
            try {
                if (bounds[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(bounds[1]));
                } else {
                    start = Long.parseLong(bounds[0]);
                    if (bounds.length > 1 && !bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
                }
            } catch (NumberFormatException e) {
                // end is still its default here, because the failing parse happens before end is
                // assigned, so resetting start yields a full 200 response.
                partial = false;
                start = 0;
            }
            // A start beyond the body or after end gets 416 with the total length.
            if (partial && (start >= length || start > end)) {
                Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                r.addHeader("Content-Range", "bytes */" + length);
                return r;
            }
        }
        long size = end - start + 1;
        InputStream body;
        if (plain != null) {
            // The decrypted array is sliced directly, and the int casts hold because the offsets
            // lie within an array.
            body = new ByteArrayInputStream(plain, (int) start, (int) size);
        } else {
            SizedFileInputStream in = new SizedFileInputStream(this, file, size);
            in.skip(start);
            body = in;
        }
        // Returns 206 for a range and 200 otherwise, with the length set to the bytes actually
        // sent.
        Response r = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mime, body, size);
        // Advertising range support lets media players seek.
        r.addHeader("Accept-Ranges", "bytes");
        if (partial) r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return r;
    }

    static String mimeType(String path) {
        int dot = path.lastIndexOf('.');
        // Only the text after the last dot counts, so "a.dir/file" yields an unknown extension. No
        // dot or an unknown extension gives application/octet-stream.
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return mime == null ? "application/octet-stream" : mime;
    }
}
