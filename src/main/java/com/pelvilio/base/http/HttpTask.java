/*
 * Runs blocking HTTP requests with the Apache client and turns the reply into a string, a
 * downloaded file, an open stream or nothing. Static helpers build an HttpRequestParams, register
 * a task through createTask and call runSync, which runs runRequest on a worker thread and blocks
 * in release until that thread ends. All tasks share the enabled flag, the activeTasks set and the
 * lock semaphore, so cancelAll can abort and release every registered task. Errors raised on the
 * worker are stored in error and rethrown unchecked on the caller's thread.
 */
package com.pelvilio.base.http;

import android.webkit.MimeTypeMap;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.LogEntry;
import com.pelvilio.base.classes.ProgressNotifier;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.exceptions.CodedException;
import com.pelvilio.base.helpers.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask {
    /**
     * When false, createTask refuses new tasks and running ones stop at their next check, unless
     * their params are forced.
     */
    public static boolean enabled = true;
    /**
     * Tasks registered by createTask and not yet released; every access synchronizes on the set
     * itself.
     */
    public static final HashSet<HttpTask> activeTasks = new HashSet();
    /**
     * Fair single-permit semaphore, so registering a task and a cancelAll pass never overlap.
     */
    public static final Semaphore lock = new Semaphore(1, true);
    /**
     * The first failure wins: each writer checks for null first, so a later stream-close error
     * cannot hide the request's own exception.
     */
    public Exception error;
    public HttpRequestParams params = null;
    public HttpRequestBase request = null;
    /**
     * Set by release, and by runRequest on success; runSync refuses to start when it is true.
     */
    public boolean done = false;
    /**
     * Set by cancelAll; runRequest checks it before sending and on every chunk read.
     */
    public boolean cancelled = false;
    public HttpResponseData response = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public Thread worker = null;

    /**
     * NONE reads the body without keeping it in memory; STRING and BYTES buffer it; FILENAME
     * expects a filePath; STREAM hands back the body unread.
     */
    public enum ResultKind {
        NONE,
        FILENAME,
        STRING,
        BYTES,
        STREAM
    }

    /**
     * Registers the task under the lock and returns it. If downloads are disabled and the request
     * is not forced, it sets the caller's interrupt flag and throws InterruptedException
     * unchecked, with the contrasena parameter's value masked in the message. An interrupt while
     * waiting for the permit leaves the same way. Each path releases the permit itself.
     */
    public static HttpTask createTask(HttpRequestParams params) {
        HttpTask task = new HttpTask(params);
        try {
            lock.acquire();
            boolean canRun = enabled || params.forced;
            if (canRun) {
                synchronized (activeTasks) {
                    activeTasks.add(task);
                }
                lock.release();
                return task;
            }
            lock.release();
            Thread.currentThread().interrupt();
            throw new InterruptedException("Descarga abortada " + params.url.replaceAll("contrasena=([^&]+)", "contrasena=xxxxxxx"));
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Works on a copy of the set because release removes tasks from activeTasks during the loop.
     * Each task is marked cancelled, so its release aborts the request before joining the worker.
     * Failures are swallowed so one task cannot stop the rest, and an interrupt while acquiring
     * the lock cancels nothing.
     */
    public static void cancelAll() {
        try {
            lock.acquire();
            Iterator<HttpTask> it;
            synchronized (activeTasks) {
                it = new HashSet(activeTasks).iterator();
            }
            while (it.hasNext()) {
                HttpTask t = it.next();
                t.cancelled = true;
                try {
                    t.release();
                } catch (Exception e) {
                }
            }
            lock.release();
        } catch (InterruptedException e2) {
        }
    }

    public HttpTask(HttpRequestParams params) {
        this.params = params;
    }

    public boolean isRunnable() {
        return enabled || this.params.forced;
    }

    /**
     * A body that is not a JSON object throws JSONException.
     */
    public static JSONObject getJson(String url, int timeoutSeconds) throws JSONException {
        return new JSONObject(getString(url, timeoutSeconds));
    }

    public static String getString(String url, int timeoutSeconds) {
        return getString(url, timeoutSeconds, null);
    }

    /** With form fields, the request is a POST that carries them in its body. */
    public static String getString(String url, int timeoutSeconds, HashMap<String, String> formFields) {
        HttpRequestParams params = new HttpRequestParams(url, timeoutSeconds, false);
        params.formFields = formFields;
        HttpTask t = createTask(params);
        HttpResponseData response = t.runSync(ResultKind.STRING);
        BridgeUtils.logDebug("Respuesta: " + response.text);
        return response.text;
    }

    /**
     * Sends a GET and reads the whole body, discarding it.
     */
    public static void fetch(String url, int timeoutSeconds) {
        createTask(new HttpRequestParams(url, timeoutSeconds, false)).runSync(ResultKind.NONE);
    }

    public static String uploadFile(String url, int timeoutSeconds, File file, ProgressNotifier progressNotifier) {
        HttpRequestParams hrp = new HttpRequestParams(url, timeoutSeconds, file, progressNotifier, false);
        // A URL containing "upload_swf" sends the file as part "Filedata"; every other URL uses
        // "files", replacing the constructor's default.
        if (url != null && url.contains("upload_swf")) {
            hrp.partName = "Filedata";
        } else {
            hrp.partName = "files";
        }
        HttpResponseData response = createTask(hrp).runSync(ResultKind.STRING);
        BridgeUtils.logDebug("Response uploadFile: " + response.text);
        return response.text;
    }

    public static void downloadFile(String u, int timeoutSeconds, File f, boolean forceDownload) {
        HttpTask task = createTask(new HttpRequestParams(u, timeoutSeconds, f, null, forceDownload));
        task.runSync(ResultKind.NONE);
    }

    public static File downloadToFile(String u, int timeoutSeconds, String filepath) {
        return downloadToFileVerified(u, timeoutSeconds, filepath, (ProgressNotifier) null, (String) null);
    }

    /**
     * Downloads into filepath through a .tmp file that is resumed if it already exists, checks the
     * hash when one is given, and returns the final File.
     */
    public static File downloadToFileVerified(String u, int timeoutSeconds, String filepath, ProgressNotifier progressNotifier, String hash) {
        HttpTask task = createTask(new HttpRequestParams(u, timeoutSeconds, filepath, progressNotifier, hash));
        return task.runSync(ResultKind.FILENAME).file;
    }

    /**
     * The returned stream is still open. runRequest returns before storing it on the task, so
     * release never closes it and the caller must. For HEAD the stream is null.
     */
    public static HttpStreamResponse openStream(String u, int timeoutSeconds, String rangeHeader, HashMap<String, String> formFields, String method) {
        HttpRequestParams params = new HttpRequestParams(u, timeoutSeconds, false);
        params.rangeHeader = rangeHeader;
        params.formFields = formFields;
        params.method = method;
        HttpTask task = createTask(params);
        HttpResponseData r = task.runSync(ResultKind.STREAM);
        HttpStreamResponse hr = new HttpStreamResponse(r.statusCode, r.reasonPhrase, r.stream, r.contentType, r.charset, r.contentLength);
        hr.headers = r.headers;
        return hr;
    }

    /**
     * A task runs only once: release sets done, so a second call throws IllegalStateException.
     * release joins the worker, so the caller blocks until the request ends. Then any stored error
     * is rethrown unchecked. Otherwise the response comes back, which is null when no branch of
     * runRequest built one, as with NONE.
     */
    public final HttpResponseData runSync(final ResultKind kind) {
        if (this.done) {
            throw new IllegalStateException("Sólo se puede ejecutar una vez getSync");
        }
        this.worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpTask.runRequest(HttpTask.this, kind);
                } catch (Exception e) {
                    if (HttpTask.this.error == null) {
                        HttpTask.this.error = e;
                    }
                }
            }
        });
        this.worker.start();
        release();
        if (this.error == null) {
            return this.response;
        }
        throw sneakyThrow(this.error);
    }

    /**
     * Called on the caller's thread by runSync and from another thread by cancelAll. Aborting a
     * cancelled request before the join lets a worker blocked on the connection return. Then both
     * streams are closed, the task is marked done and removed from activeTasks. Close or interrupt
     * errors are kept only if no earlier error exists.
     */
    public final void release() {
        if (this.cancelled && this.request != null) {
            this.request.abort();
        }
        if (!(this.worker == null || !this.worker.isAlive())) {
            try {
                this.worker.join();
            } catch (InterruptedException e) {
                if (this.error == null) {
                    this.error = e;
                }
            }
        }
        Exception e2;
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e3) {
                e2 = e3;
                if (this.error == null) {
                    this.error = e2;
                }
            }
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e4) {
                e2 = e4;
                if (this.error == null) {
                    this.error = e2;
                }
            }
        }
        this.done = true;
        synchronized (activeTasks) {
            activeTasks.remove(this);
        }
    }

    /**
     * Returns the first value of the named header, or null when the header is absent.
     */
    public final String getHeader(HttpResponse response, String key) {
        String headerValue = null;
        if (!(response.getHeaders(key) == null || response.getHeaders(key).length <= 0)) {
            headerValue = response.getHeaders(key)[0].getValue();
        }
        return headerValue;
    }

    /**
     * Runs on the worker thread. It builds and sends the request, then consumes the reply
     * according to the result kind. It reports only through t.response and t.done, and throws on
     * any failure.
     */
    public static void runRequest(HttpTask t, ResultKind r) {
        AbstractHttpClient client;
        // Every log and exception message uses this copy, with the contrasena query value replaced
        // by x's.
        String urlMasked = t.params.url.replaceAll("contrasena=([^&]+)", "contrasena=xxxxxxx");
        BridgeUtils.logVerbose("HTTP " + r.name() + " " + urlMasked);
        HttpResponse response;
        try {
            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // Request choice: an upload file makes a multipart POST; otherwise method "HEAD" makes
            // a HEAD; no form fields make a GET; form fields make a UTF-8 URL-encoded POST. Any
            // other method value is ignored.
            if (t.params.file != null) {
                t.request = new HttpPost(t.params.url);
                MultipartEntity reqEntity = t.params.uploadListener != null ? new ProgressMultipartEntity(t.params.uploadListener, t.params.file.length()) : new MultipartEntity();
                String cp = "application/zip";
                String mimeType = MimeTypeMap.getFileExtensionFromUrl(t.params.file.getName());
                if ("jpg".equals(mimeType) || "jpeg".equals(mimeType) || "gif".equals(mimeType) || "bmp".equals(mimeType) || "png".equals(mimeType)) {
                    cp = "image/*";
                } else if ("mp3".equals(mimeType)) {
                    cp = "audio/mpeg";
                }
                FileBody fileBody = new FileBody(t.params.file, cp);
                reqEntity.addPart(t.params.partName, fileBody);
                ((HttpPost) t.request).setEntity(reqEntity);
            } else if ("HEAD".equals(t.params.method)) {
                BridgeUtils.logVerbose("Is HEAD");
                t.request = new HttpHead(t.params.url);
            } else if (t.params.formFields == null || t.params.formFields.isEmpty()) {
                t.request = new HttpGet(t.params.url);
            } else {
                t.request = new HttpPost(t.params.url);
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                for (String key : t.params.formFields.keySet()) {
                    nameValuePairs.add(new BasicNameValuePair(key, (String) t.params.formFields.get(key)));
                }
                ((HttpPost) t.request).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }
            HttpHost p = BlinkApp.getProxyHost();
            if (p != null) {
                httpParams.setParameter("http.route.default-proxy", p);
            }
            // The connect timeout is fixed at 5000 ms; timeoutMs from the params only bounds
            // socket reads.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, t.params.timeoutMs);
            t.request.addHeader("x-ms-version", "2011-08-18");
            long resumePos = 0;
            String tmpFilepath = null;
            // Resume: if filePath.tmp already exists, its length becomes the start offset, so a
            // 4096-byte partial file sends "Range: bytes=4096-". A caller-supplied rangeHeader is
            // used only when there is no filePath.
            if (t.params.filePath != null) {
                tmpFilepath = t.params.filePath + ".tmp";
                File f = new File(tmpFilepath);
                if (f.exists()) {
                    resumePos = f.length();
                    BridgeUtils.logVerbose("Continuar descarga en byte: " + resumePos);
                    t.request.addHeader("Range", "bytes=" + resumePos + "-");
                }
            } else if (!(t.params.rangeHeader == null || t.params.rangeHeader.isEmpty())) {
                t.request.addHeader("Range", t.params.rangeHeader);
            }
            // Checked before connecting, so a task cancelled or disabled during setup sends
            // nothing.
            if (t.cancelled || !t.isRunnable()) {
                Thread.currentThread().interrupt();
                throw new InterruptedException("Descarga abortada " + urlMasked);
            }
            try {
                response = client.execute(t.request);
            } catch (UnknownHostException uhe) {
                throw uhe;
            } catch (SSLPeerUnverifiedException sslpue) {
                throw sslpue;
            }
            // execute can return after cancelAll aborted the request; this turns that into the
            // same interrupted failure.
            if (t.request.isAborted()) {
                Thread.currentThread().interrupt();
                throw new InterruptedException("Descarga abortada " + urlMasked);
            }
            int response_code = response.getStatusLine().getStatusCode();
            // 416 means the stored offset does not fit the resource. The partial file is deleted
            // so the next attempt starts from zero, and this attempt still fails below.
            if (response_code == 416 && tmpFilepath != null) {
                new File(tmpFilepath).delete();
            }
            // Only 200 and 206 pass. Other codes abort the connection, record a 404 as a missing
            // file and throw CodedException with the status. A 200 to a ranged request carries the
            // whole body, so resumePos drops to 0 and the temp file is truncated rather than
            // appended.
            if (response_code != 200 && response_code != 206) {
                t.request.abort();
                if (response_code == 404) {
                    LogEntry.logMissingFile(urlMasked);
                }
                throw new CodedException("Respuesta http: " + response.getStatusLine() + ": " + urlMasked + " status:" + response_code, response_code);
            } else if (response_code != 206) {
                resumePos = 0;
            }
            // Without Content-Length, contentLen stays -1 and no progress is reported.
            long contentLen = -1;
            String sContentLen = t.getHeader(response, "Content-Length");
            if (sContentLen != null) {
                contentLen = Long.parseLong(sContentLen);
            }
            InputStream is = null;
            String contentType = t.getHeader(response, "Content-Type");
            // A HEAD reply has no body, so is stays null.
            if (!"HEAD".equals(t.params.method)) {
                is = response.getEntity().getContent();
            }
            // STREAM copies status, reason and five selected headers and returns with the body
            // unread; done is left to release.
            if (r == ResultKind.STREAM) {
                t.response = new HttpResponseData(is, contentType, contentLen);
                t.response.statusCode = response_code;
                t.response.reasonPhrase = response.getStatusLine().getReasonPhrase();
                String aux = t.getHeader(response, "Last-Modified");
                if (aux != null) {
                    t.response.headers.put("Last-Modified", aux);
                }
                aux = t.getHeader(response, "Cache-Control");
                if (aux != null) {
                    t.response.headers.put("Cache-Control", aux);
                }
                aux = t.getHeader(response, "Expires");
                if (aux != null) {
                    t.response.headers.put("Expires", aux);
                }
                aux = t.getHeader(response, "Accept-Ranges");
                if (aux != null) {
                    t.response.headers.put("Accept-Ranges", aux);
                }
                aux = t.getHeader(response, "Content-Range");
                if (aux != null) {
                    t.response.headers.put("Content-Range", aux);
                }
                return;
            }
            // Kept on the task so that release() closes it when the read fails or is cancelled.
            t.inputStream = is;
            long totalRead = 0;
            byte[] buffer = new byte[1024];
            // In-memory path: hashes are checked only for file downloads, so a hash without
            // filePath fails before anything is read.
            if (t.params.filePath == null) {
                if (t.params.hash != null) {
                    throw new Exception("El cálculo de hash es sólo válido para la descarga de archivos");
                }
                t.outputStream = new ByteArrayOutputStream();
                while (true) {
                    int count = is.read(buffer);
                    if (count < 0) {
                        break;
                    } else if (!t.cancelled && t.isRunnable()) {
                        if (r == ResultKind.STRING || r == ResultKind.BYTES) {
                            t.outputStream.write(buffer, 0, count);
                        }
                        if (contentLen > 0) {
                            totalRead += (long) count;
                            // Whole percent of this response's body: 2560 of 10240 bytes gives 25.
                            // On a resumed download both counts cover only the bytes sent in this
                            // reply.
                            int percent = (int) ((100 * totalRead) / contentLen);
                            if (t.params.downloadListener != null) {
                                t.params.downloadListener.reportProgress(percent);
                            }
                        }
                    } else {
                        Thread.currentThread().interrupt();
                        throw new InterruptedException("Descarga abortada " + urlMasked);
                    }
                }
                is.close();
                t.outputStream.close();
                if (r == ResultKind.STRING) {
                    // toString decodes with the platform default charset, not the charset parsed
                    // from Content-Type.
                    t.response = new HttpResponseData(t.outputStream.toString());
                } else if (r == ResultKind.BYTES) {
                    t.response = new HttpResponseData(((ByteArrayOutputStream) t.outputStream).toByteArray());
                }
            } else {
                // File path: creates parent directories, then appends to the .tmp file when
                // resuming (resumePos non-zero) and truncates it otherwise.
                File tmpFile = new File(tmpFilepath);
                tmpFile.getParentFile().mkdirs();
                t.outputStream = new FileOutputStream(tmpFile, resumePos != 0);
                while (true) {
                    int count = is.read(buffer);
                    if (count < 0) {
                        break;
                    } else if (!t.cancelled && t.isRunnable()) {
                        t.outputStream.write(buffer, 0, count);
                        if (contentLen > 0) {
                            totalRead += (long) count;
                            int percent = (int) ((100 * totalRead) / contentLen);
                            if (t.params.downloadListener != null) {
                                t.params.downloadListener.reportProgress(percent);
                            }
                        }
                    } else {
                        Thread.currentThread().interrupt();
                        throw new InterruptedException("Descarga abortada " + urlMasked);
                    }
                }
                is.close();
                t.outputStream.close();
                // The expected hash's length picks the check. 20 characters are compared with
                // AppHelper.fileMd5 of the temp file; 40 with the String form of
                // BlinkApp.GetSHA1FromFile for the temp path; any other length throws. A mismatch
                // throws and leaves the .tmp file in place.
                if (t.params.hash != null) {
                    String actualHash;
                    if (t.params.hash.length() == 20) {
                        actualHash = AppHelper.fileMd5(tmpFilepath);
                    } else if (t.params.hash.length() == 40) {
                        byte[] bytes = BlinkApp.GetSHA1FromFile(tmpFilepath.getBytes());
                        if (bytes == null) {
                            actualHash = null;
                        } else {
                            actualHash = new String(bytes);
                        }
                    } else {
                        throw new Exception("Hash '" + t.params.hash + "' no válido para " + urlMasked);
                    }
                    if (!t.params.hash.equals(actualHash)) {
                        if (actualHash == null) {
                            actualHash = "null";
                        }
                        throw new Exception("El hash '" + actualHash + "' no es igual a '" + t.params.hash + "' en el archivo " + urlMasked);
                    }
                }
                // Any existing file at filePath is deleted so the completed temp file can be
                // renamed onto it.
                File finalFile = new File(t.params.filePath);
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                tmpFile.renameTo(finalFile);
                if (r == ResultKind.FILENAME) {
                    t.response = new HttpResponseData(finalFile);
                }
            }
            // Runs only when a branch above built a response, for STRING, BYTES or FILENAME on its
            // own path. It adds content type, status and reason.
            if (t.response != null) {
                t.response.parseContentType(contentType);
                t.response.statusCode = response_code;
                t.response.reasonPhrase = response.getStatusLine().getReasonPhrase();
            }
            t.done = true;
        } catch (Exception e2) {
            // Every failure, checked or not, leaves unchanged through sneakyThrow, and runSync's
            // worker stores it in error.
            throw sneakyThrow(e2);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
