/*
 * Carries a request's result as text, a finished file or an open body stream, with content type,
 * charset, length (-1 when unknown), status, reason and selected headers. HttpTask picks the
 * constructor for the requested result kind and then fills in status and content type.
 */
package com.pelvilio.base.http;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpResponseData {
    public int statusCode = 0;
    public String reasonPhrase = null;
    public String text = null;
    public File file = null;
    public InputStream stream = null;
    public String contentType = null;
    public String charset = null;
    public long contentLength = -1;
    public HashMap<String, String> headers = new HashMap();

    public HttpResponseData(InputStream stream, String contentType, long contentLength) {
        this.stream = stream;
        parseContentType(contentType);
        this.contentLength = contentLength;
    }

    /**
     * Splits "text/html; charset=UTF-8" into contentType "text/html" and charset "UTF-8". Without
     * a semicolon the whole value becomes the type and charset is left unchanged. A null argument
     * throws.
     */
    public void parseContentType(String ctype) {
        if (ctype.contains(";")) {
            this.contentType = ctype.split(";")[0];
            Matcher mc = Pattern.compile(".*charset=([^\\s;]+).*").matcher(ctype);
            if (mc.matches()) {
                this.charset = mc.group(1);
            }
        } else {
            this.contentType = ctype;
        }
    }

    public HttpResponseData(String text) {
        this.text = text;
    }

    public HttpResponseData(File file) {
        this.file = file;
    }

    public HttpResponseData(byte[] buffer) {
    }
}
