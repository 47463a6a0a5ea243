/*
 * Gives callers a streamed HTTP reply: status, reason, the still-open body stream, content type,
 * length (-1 when unknown) and headers, copied by HttpTask.openStream from the task's response
 * data.
 */
package com.pelvilio.base.http;

import java.io.InputStream;
import java.util.HashMap;

public class HttpStreamResponse {
    public int statusCode = 0;
    public String reasonPhrase = null;
    public InputStream stream = null;
    public String contentType = null;
    public long contentLength = -1;
    public HashMap<String, String> headers = new HashMap();

    public HttpStreamResponse(int code, String reason, InputStream stream, String contentType, String charset, long contentLength) {
        this.statusCode = code;
        this.reasonPhrase = reason;
        this.stream = stream;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }
}
