/*
 * Each request goes through handle, which logs it, turns the query into a map and picks a route by
 * path; the routes lean on the login, diff, zip, upload and HTTP helpers below, and any exception
 * becomes a 500 reply carrying the exception text. Users, packages, pins and the dictionary are
 * reread from the data folder on every request, so edits there show up at once. Accepted terms,
 * built zips, uploads, acknowledgements and logs live only in this object. A diff builds and
 * caches each changed package's zip, then hands out a /zips/ URL that the zip route serves from
 * that same cache.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend (login, content sync, uploads, dictionary, pins and pages), on
 * the JDK's HTTP server. It answers from the plain files of a data folder (stubs/server/data, whose
 * README.md documents every reply's JSON keys) and from its own state: terms accepted, uploads,
 * acknowledgements and logs. Content zips are built from the package folders, each entry encrypted
 * with the package key in the native library's format (AES-128-CBC, PKCS#7, key = first 16 bytes
 * of SHA-256 of the key bytes, random 16-byte IV in front).
 *
 * Run alone: java -cp ... server.StandInServer [port] [dataFolder]
 */
public class StandInServer {
    /**
     * Root of the data folder; every route's files and JSON are resolved against it.
     */
    public final File data;
    /**
     * Fresh temporary folder per server, holding sendzip uploads under uploads/<user id> and audio
     * or image uploads under uploads/scripts.
     */
    public final File uploads;
    public final HttpServer http;
    /** Each request's path and query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Ids of users who sent agreedTOS; login stops adding tosAgreement for them.
     */
    public final Set<Integer> termsAccepted = Collections.synchronizedSet(new HashSet<>());
    /**
     * Raw query strings of downloaderOK calls, null when a call had no query.
     */
    public final List<String> acknowledgements = Collections.synchronizedList(new ArrayList<>());
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Zip bytes by name ("<package id>-<version>.zip"); every read and write synchronizes on the
     * map itself.
     */
    private final Map<String, byte[]> zips = new HashMap<>();

    /**
     * Passing port 0 lets the system pick a free port, which getPort then reports.
     */
    public StandInServer(int port, File data) throws IOException {
        this.data = data;
        this.uploads = Files.createTempDirectory("standin-uploads").toFile();
        // Binds to localhost only, with the system's default backlog.
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // The "/" context matches every path, so all routing happens in handle.
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * The bound port, which is the real one even when 0 was asked for.
     */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * Used in diff's zip URLs, so clients fetch zips from this same server.
     */
    public String baseUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        // Defaults are port 8080 and a data folder relative to the working directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer server = new StandInServer(port, data);
        System.out.println("Stand-in server on " + server.baseUrl() + " with data " + data.getAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        // Raw forms keep percent-escapes; params and the useruploads route decode them later.
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String range = ex.getRequestHeaders().getFirst("Range");
        // Example entry: "/zips/a-5.zip?x=1 [bytes=100-]"; the query and range parts appear only
        // when present.
        requests.add(path + (query == null ? "" : "?" + query) + (range == null ? "" : " [" + range + "]"));
        Map<String, String> q = params(query);
        try {
            if (path.equals("/LMS/login.php")) {
                // The app posts the password as a form field in the body.
                if ("POST".equals(ex.getRequestMethod())) q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                // Login failures still go out with status 200; only the JSON result says ERROR.
                json(ex, 200, login(q));
            } else if (path.equals("/LMS/ajax.php") && "agreedTOS".equals(q.get("op"))) {
                // The session token comes in IDSESSIONDIRECT and is matched against each user's
                // token, ignoring case.
                JSONObject user = userByToken(q.get("IDSESSIONDIRECT"));
                if (user == null) { json(ex, 403, error("Unknown session")); return; }
                termsAccepted.add(user.getInt("id"));
                json(ex, 200, ok());
            } else if (path.equals("/portal/termsofuse.php") && "json".equals(q.get("type"))) {
                json(ex, 200, readJson("pages/termsofuse.json"));
            } else if (path.equals("/portal/termsofuse.php")) {
                file(ex, new File(data, "pages/termsofuse.html"), null);
            } else if (path.equals("/LMS/login2.php")) {
                file(ex, new File(data, "pages/forgotten_password.html"), null);
            } else if (path.equals("/portal/avisolegal.php")) {
                file(ex, new File(data, "pages/legal_notice.html"), null);
            } else if (path.equals("/LMS/downloaderPlus.php") && "getdiff".equals(q.get("op"))) {
                JSONObject user = userByToken(q.get("IDSESSIONDIRECT"));
                if (user == null) { json(ex, 403, error("Unknown session")); return; }
                // A blocked user gets result BLOCKED with a message instead of a diff.
                json(ex, 200, user.optBoolean("blocked")
                        ? new JSONObject().put("result", "BLOCKED").put("msg", user.optString("blockedMessage", "Your user is blocked."))
                        : diff(user, q));
            } else if (path.equals("/LMS/downloaderOK.php")) {
                acknowledgements.add(query);
                json(ex, 200, ok());
            } else if (path.equals("/LMS/uploaderPlus.php") && "sendzip".equals(q.get("op"))) {
                JSONObject user = userByToken(q.get("IDSESSIONDIRECT"));
                // Reads the whole body to find the "data" part, so the user check comes after the
                // body is consumed.
                byte[] zip = multipart(ex, "data");
                if (user == null || zip == null) { json(ex, 400, error("No upload")); return; }
                // The unpacked files land where userFiles looks, so the user's next diff lists
                // them as resources.
                unpack(zip, new File(uploads, user.getInt("id") + "/localdata"));
                json(ex, 200, ok());
            } else if (path.equals("/LMS/uploaderPlus.php")) {
                json(ex, 200, ok());
            } else if (path.equals("/LMS/log.php")) {
                logs.add(query);
                json(ex, 200, ok());
            } else if (path.startsWith("/zips/")) {
                byte[] zip;
                synchronized (zips) {
                    // substring(6) strips "/zips/"; only names built earlier by a diff are found.
                    zip = zips.get(path.substring(6));
                }
                if (zip == null) { text(ex, 404, "text/plain", "Not found"); return; }
                // The client's Range header is passed on, so interrupted downloads can resume.
                bytes(ex, zip, "application/zip", ex.getRequestHeaders().getFirst("Range"));
            } else if (path.startsWith("/useruploads/ID/")) {
                String[] parts = path.substring("/useruploads/ID/".length()).split("/", 2);
                JSONObject user = userByToken(URLDecoder.decode(parts[0], "UTF-8"));
                // An unknown token or a missing file path both end in 404.
                File file = user == null || parts.length < 2 ? null : userFile(user, URLDecoder.decode(parts[1], "UTF-8"));
                if (file == null) { text(ex, 404, "text/plain", "Not found"); return; }
                file(ex, file, ex.getRequestHeaders().getFirst("Range"));
            } else if (path.equals("/coursePlayer/dictionary.php")) {
                JSONObject words = readJson("dictionary.json");
                // A missing q becomes an empty word; for example, "?q=%20Hello" looks up "hello".
                String word = q.getOrDefault("q", "").trim().toLowerCase();
                if (!words.has(word)) { text(ex, 404, "text/plain", "404 word not found"); return; }
                json(ex, 200, new JSONObject().put("url", words.getString(word)));
            } else if (path.equals("/coursePlayer/librodigital_json.php")) {
                json(ex, 200, readJson("pins.json"));
            } else if (path.equals("/coursePlayer/clases2.php")) {
                file(ex, new File(data, "pages/class.html"), null);
            } else if (path.endsWith("uploadAudio.php") || path.endsWith("uploadImage.php")) {
                // Paths containing upload_swf carry the file in the part named "Filedata"; all
                // others use "files".
                String part = path.contains("upload_swf") ? "Filedata" : "files";
                byte[] body = multipart(ex, part);
                if (body == null || body.length == 0) { text(ex, 400, "text/plain", "ERROR empty upload"); return; }
                // The name comes from the request count, for example upload12.mp3 for an audio
                // upload made when 12 requests had been logged.
                String name = "upload" + requests.size() + (path.endsWith("uploadAudio.php") ? ".mp3" : ".png");
                File out = new File(uploads, "scripts/" + name);
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), body);
                // The two upload routes reply differently: audio gets plain text "OK" plus the
                // name, and images get JSON with the name and byte size.
                if (path.endsWith("uploadAudio.php")) {
                    text(ex, 200, "text/plain", "OK" + name);
                } else {
                    json(ex, 200, ok().put("name", name).put("size", body.length));
                }
            } else if (path.equals("/LMS/qr.php")) {
                text(ex, 200, "application/javascript", "document.title = 'QR " + q.getOrDefault("code", "") + "';");
            } else {
                // Fallback route: a file under data/pages at the same path, served with Range
                // support.
                File file = new File(data, "pages" + path);
                // Canonical paths resolve ".." segments before the prefix test.
                if (file.isFile() && file.getCanonicalPath().startsWith(new File(data, "pages").getCanonicalPath())) {
                    file(ex, file, ex.getRequestHeaders().getFirst("Range"));
                } else {
                    text(ex, 404, "text/plain", "Not found");
                }
            }
        } catch (Exception e) {
            // If headers were already sent, this second reply fails too, and the IOException
            // leaves handle.
            text(ex, 500, "text/plain", "Error: " + e);
        }
    }

    // ---------------------------------------------------------------- login

    JSONObject login(Map<String, String> q) throws IOException, JSONException {
        JSONObject user;
        String email = q.get("email");
        // An email means a password login using the form field "contrasena"; otherwise the session
        // token is used.
        if (email != null) {
            user = userBy("email", email);
            if (user == null) return error("Unknown user");
            // The email match ignores case, but the password match does not; a missing contrasena
            // never matches.
            if (!user.getString("password").equals(q.get("contrasena"))) return error("Wrong password");
        } else {
            user = userByToken(q.get("IDSESSIONDIRECT"));
            if (user == null) return error("Your session has expired. Please log in again.");
        }
        // Applies to both login ways, so a blocked user cannot resume through a token either.
        if (user.optBoolean("blocked")) return error(user.optString("blockedMessage", "Your user is blocked."));
        JSONObject reply = ok();
        // Only these keys are copied, and only when the user has them; password is not among them,
        // so it never reaches the reply.
        for (String key : new String[] {"id", "token", "mode", "scope", "home_path", "timeInterval", "lang", "domain",
                "allowExitButton", "isResponsive", "maxium_size_over_3g", "logMode", "tabs", "userName", "email",
                "firstName", "lastName", "restricted", "last_syncro"}) {
            if (user.has(key)) reply.put(key, user.get(key));
        }
        // tosAgreement is 1 only while the user has termsRequired and has not posted agreedTOS to
        // this server.
        if (user.optBoolean("termsRequired") && !termsAccepted.contains(user.getInt("id"))) {
            reply.put("tosAgreement", 1);
        }
        return reply;
    }

    JSONArray users() throws IOException, JSONException {
        // users.json must hold a JSON array; it is reread on every lookup.
        return new JSONArray(new String(Files.readAllBytes(new File(data, "users.json").toPath()), StandardCharsets.UTF_8));
    }

    JSONObject userBy(String key, String value) throws IOException, JSONException {
        JSONArray all = users();
        // A null value skips the loop and gives null; otherwise the first user whose field
        // matches, ignoring case, wins.
        for (int i = 0; value != null && i < all.length(); i++) {
            if (value.equalsIgnoreCase(all.getJSONObject(i).optString(key))) return all.getJSONObject(i);
        }
        return null;
    }

    JSONObject userByToken(String token) throws IOException, JSONException {
        return userBy("token", token);
    }

    // ---------------------------------------------------------------- content

    /** The diff for a user: packages and resources changed after last_update (all when forced). */
    JSONObject diff(JSONObject user, Map<String, String> q) throws Exception {
        // forced=1 sets since to -1, so every package and file counts as changed. A non-numeric
        // last_update throws, which handle turns into a 500.
        long since = "1".equals(q.get("forced")) ? -1 : Long.parseLong(q.getOrDefault("last_update", "-1"));
        String scope = q.getOrDefault("scope", "lms");
        // elem=course with elemid=12 gives "course-12"; then only that package is sent, with no
        // resources and no elements list.
        String element = q.containsKey("elem") ? q.get("elem") + "-" + q.get("elemid") : null;
        // synchromode=0 also sends the user's course and activity packages when scope is courses
        // or all.
        boolean traditional = "0".equals(q.get("synchromode"));
        JSONArray packages = readJsonArray("packages.json");
        Set<String> owned = new HashSet<>();
        JSONArray userElements = user.optJSONArray("elements");
        for (int i = 0; userElements != null && i < userElements.length(); i++) owned.add(userElements.getString(i));

        long version = 0;
        JSONArray files = new JSONArray();
        JSONArray elements = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            String id = p.getString("id");
            boolean isElement = id.startsWith("course-") || id.startsWith("activity-");
            // Course and activity packages the user does not own are skipped before they affect
            // version or the elements list.
            if (isElement && !owned.contains(id)) continue;
            // A package's version is the newest modification time of any file in its folder, or 0
            // when the folder is empty or missing.
            long v = newest(new File(data, "packages/" + id));
            // In a full sync, each owned element is listed with its version whether or not its zip
            // is sent.
            if (isElement && element == null) elements.put(new JSONObject().put("uniqueId", id).put("lastUpdate", v));
            // Otherwise a non-element package is wanted when its scope (default lms) equals the
            // asked scope; scope all takes every package, and lms2 also takes lms packages.
            boolean wanted = element != null ? id.equals(element)
                    : isElement ? traditional && (scope.equals("courses") || scope.equals("all"))
                    : scope.equals(p.optString("scope", "lms")) || scope.equals("all") || (scope.equals("lms2") && "lms".equals(p.optString("scope", "lms")));
            if (!wanted) continue;
            // Wanted packages count toward version even when unchanged, so version is the newest
            // state the client should hold.
            version = Math.max(version, v);
            // Example: with since 1000, a package at 1000 is skipped and one at 1001 is sent.
            if (v <= since) continue;
            // The version is part of the name, so a changed folder yields a new name and a fresh
            // zip instead of the cached one.
            String name = id + "-" + v + ".zip";
            byte[] zip = zip(name, new File(data, "packages/" + id), p.optString("key", ""));
            // size and md5 describe the exact cached bytes that /zips/ will serve.
            files.put(new JSONObject().put("url", baseUrl() + "/zips/" + name).put("key", p.optString("key", ""))
                    .put("size", zip.length).put("md5", md5(zip)).put("local", p.optBoolean("local"))
                    .put("label", p.has("label") ? p.get("label") : JSONObject.NULL));
        }
        JSONArray resources = new JSONArray();
        if (element == null) {
            for (File f : userFiles(user)) {
                long v = f.lastModified();
                version = Math.max(version, v);
                if (v <= since) continue;
                // Paths are relative to the root the file came from, so the same relative path in
                // both roots gives two entries.
                String rel = relative(userRoot(user, f), f);
                resources.put(new JSONObject().put("path", "/" + rel).put("size", f.length())
                        .put("md5", md5(Files.readAllBytes(f.toPath()))).put("download", true));
            }
        }
        // version never drops below since; for example, since 5000 with only older files gives
        // 5000, and a forced diff of nothing gives 0.
        JSONObject reply = ok().put("version", Math.max(version, since)).put("newMessages", user.optInt("newMessages", 0))
                .put("files", files).put("resources", resources);
        if (element == null) reply.put("elements", elements);
        return reply;
    }

    /** A package folder as a zip whose entries are encrypted with the package key; kept per name. */
    byte[] zip(String name, File folder, String key) throws Exception {
        // The whole build runs under the lock, so concurrent diffs build each name only once.
        synchronized (zips) {
            byte[] zip = zips.get(name);
            // Reusing the cached bytes matters because each build uses random IVs; a rebuild would
            // change the md5 and size already given to clients.
            if (zip != null) return zip;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(out)) {
                for (File f : walk(folder)) {
                    // Entry names are folder-relative URI paths with forward slashes, in walk's
                    // sorted order.
                    zos.putNextEntry(new ZipEntry(relative(folder, f)));
                    // Each file is read whole and encrypted on its own with its own IV.
                    zos.write(encrypt(Files.readAllBytes(f.toPath()), key));
                    zos.closeEntry();
                }
            }
            zip = out.toByteArray();
            zips.put(name, zip);
            return zip;
        }
    }

    /**
     * A new random IV per call, so the same input encrypts differently each time.
     */
    public static byte[] encrypt(byte[] plain, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return encrypt(plain, key, iv);
    }

    /** The native library's content format with the given IV in front. */
    public static byte[] encrypt(byte[] plain, String key, byte[] iv) throws Exception {
        // A null or empty key returns the input unchanged, so packages without "key" are zipped in
        // the clear.
        if (key == null || key.isEmpty()) return plain;
        // SHA-256 gives 32 bytes, and the first 16 form the AES-128 key.
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        // For AES's 16-byte blocks, JCE's PKCS5Padding is PKCS#7; for example, 20 plain bytes
        // become 32 cipher bytes and 48 with the IV.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        // copyOf keeps the IV in the first 16 bytes and zero-fills the rest, which the cipher text
        // then overwrites.
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex, two digits per byte, 32 characters in all.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static long newest(File folder) {
        long newest = 0;
        for (File f : walk(folder)) newest = Math.max(newest, f.lastModified());
        return newest;
    }

    static List<File> walk(File folder) {
        List<File> out = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder, which yields an empty list.
        File[] children = folder.listFiles();
        if (children == null) return out;
        // Sorting makes the file order, and so the zip entry order, stable between runs.
        Arrays.sort(children);
        for (File c : children) {
            // Recurses depth-first and returns files only, never folders.
            if (c.isDirectory()) out.addAll(walk(c));
            else out.add(c);
        }
        return out;
    }

    static String relative(File root, File f) {
        // URI getPath decodes escapes, so a name with a space keeps its space.
        return root.toURI().relativize(f.toURI()).getPath();
    }

    /** The user's files: those in the data folder's useruploads/<id> and those uploaded since. */
    List<File> userFiles(JSONObject user) throws JSONException {
        // Files from the data folder come first, then files uploaded to this server.
        List<File> all = new ArrayList<>(walk(new File(data, "useruploads/" + user.getInt("id"))));
        all.addAll(walk(new File(uploads, String.valueOf(user.getInt("id")))));
        return all;
    }

    File userRoot(JSONObject user, File f) throws JSONException {
        File uploaded = new File(uploads, String.valueOf(user.getInt("id")));
        // A file belongs to the uploads root when its absolute path starts with that root's path;
        // otherwise to the data folder's root.
        return f.getAbsolutePath().startsWith(uploaded.getAbsolutePath()) ? uploaded : new File(data, "useruploads/" + user.getInt("id"));
    }

    File userFile(JSONObject user, String path) throws IOException, JSONException {
        // The uploads root is tried first, so an uploaded file hides one with the same path in the
        // data folder.
        for (File root : new File[] {new File(uploads, String.valueOf(user.getInt("id"))), new File(data, "useruploads/" + user.getInt("id"))}) {
            File f = new File(root, path);
            // The separator after the root stops a sibling folder whose name merely begins the
            // same from matching.
            if (f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) return f;
        }
        return null;
    }

    static void unpack(byte[] zip, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                // Directory entries and entries whose canonical path leaves the folder are
                // skipped.
                if (entry.isDirectory() || !out.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) continue;
                out.getParentFile().mkdirs();
                // Copies the current entry to its end; re-uploads overwrite earlier files.
                Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP helpers

    JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    JSONArray readJsonArray(String name) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "OK");
    }

    static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("result", "ERROR").put("msg", msg);
    }

    static Map<String, String> params(String query) throws IOException {
        // Insertion order is kept; a repeated name keeps the last value.
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without "=" or with an empty name are dropped; URLDecoder also turns "+" into
            // a space.
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    /** The body of one part of a multipart/form-data request, or null. */
    static byte[] multipart(HttpExchange ex, String name) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        // Takes the text after "boundary=", removes quotes and cuts at any following ";".
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        byte[] body = readAll(ex.getRequestBody());
        // ISO-8859-1 maps each char to one byte, so the delimiter matches the raw body.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            // The +2 skips the CRLF after the delimiter line.
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            // An unterminated part stops the search with null.
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                // The part body runs from after the blank line to before the CRLF that precedes
                // the next delimiter; only the first part with the name is returned.
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            at = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        text(ex, status, "application/json; charset=utf-8", body.toString());
    }

    static void text(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact byte count is announced, and closing the stream ends the exchange.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void file(HttpExchange ex, File file, String range) throws IOException {
        if (!file.isFile()) { text(ex, 404, "text/plain", "Not found"); return; }
        String name = file.getName().toLowerCase();
        // The type comes from the extension, ignoring case; unknown extensions are sent as
        // application/octet-stream.
        String type = name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=utf-8"
                : name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        // The whole file is read into memory before any range is cut.
        bytes(ex, Files.readAllBytes(file.toPath()), type, range);
    }

    /** Sends bytes, or the slice a "bytes=N-" or "bytes=N-M" range asks for, with 206. */
    static void bytes(HttpExchange ex, byte[] body, String type, String range) throws IOException {
        // Without a usable Range header, the whole body goes out with 200.
        int start = 0, end = body.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            start = Integer.parseInt(bounds[0]);
            // An end past the data is clamped; for example, with 1000 bytes, "bytes=100-5000"
            // sends bytes 100 to 999.
            if (bounds.length > 1 && !bounds[1].isEmpty()) end = Math.min(end, Integer.parseInt(bounds[1]));
            if (start >= body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                text(ex, 416, "text/plain", "");
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // Example: "bytes=100-" on 1000 bytes sends 900 bytes with Content-Range "bytes
        // 100-999/1000".
        ex.sendResponseHeaders(status, end - start + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, start, end - start + 1);
        }
    }
}
