// Stand-in news server: one HTTP request as the server sees it (host, path, parameters from query and body, uploaded files).
package com.zenmerex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request reached either as a proxy would see it ({@code GET http://host/path?q HTTP/1.1}) or with a
 * plain path. Parameters come from the query string and from urlencoded or multipart bodies; a
 * later value for the same key replaces an earlier one.
 */
public final class StubRequest {

    /** A file part of a multipart body. */
    public static final class FilePart {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String host;
    /** Decoded path with duplicate slashes collapsed, e.g. {@code /mcp/news/list}. */
    public final String path;
    public final List<String> segments;
    public final Map<String, String> params;
    public final List<FilePart> files;

    StubRequest(String method, String host, String path, Map<String, String> params, List<FilePart> files) {
        this.method = method;
        this.host = host;
        this.path = path;
        List<String> segs = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segs.add(s);
            }
        }
        this.segments = Collections.unmodifiableList(segs);
        this.params = params;
        this.files = files;
    }

    /** The parameter's value, or "" when it is absent. */
    public String param(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The first parameter present among the keys, or "". */
    public String param(String... keys) {
        for (String k : keys) {
            String v = params.get(k);
            if (v != null) {
                return v;
            }
        }
        return "";
    }

    static StubRequest read(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
        }
        String rawPath = uri.getRawPath() == null ? "/" : uri.getRawPath();
        String path = decode(rawPath.replace("+", "%2B")).replaceAll("/{2,}", "/");
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseUrlencoded(uri.getRawQuery(), params);
        List<FilePart> files = new ArrayList<FilePart>();
        byte[] body = readAll(ex.getRequestBody());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && ctype != null) {
            String lc = ctype.toLowerCase(Locale.ROOT);
            if (lc.startsWith("application/x-www-form-urlencoded")) {
                parseUrlencoded(new String(body, StandardCharsets.UTF_8), params);
            } else if (lc.startsWith("multipart/")) {
                String boundary = headerParam(ctype, "boundary");
                if (boundary != null) {
                    parseMultipart(body, boundary, params, files);
                }
            }
        }
        return new StubRequest(ex.getRequestMethod().toUpperCase(Locale.ROOT), host == null ? "" : host,
                path, params, files);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void parseUrlencoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    /** A parameter of a header value such as {@code multipart/form-data; boundary=xyz}, unquoted. */
    static String headerParam(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<FilePart> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end, params, files);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Map<String, String> params, List<FilePart> files) {
        byte[] sep = {'\r', '\n', '\r', '\n'};
        int hdrEnd = indexOf(body, sep, start);
        int dataStart;
        if (hdrEnd < 0 || hdrEnd > end) {
            byte[] sep2 = {'\n', '\n'};
            hdrEnd = indexOf(body, sep2, start);
            if (hdrEnd < 0 || hdrEnd > end) {
                return;
            }
            dataStart = hdrEnd + 2;
        } else {
            dataStart = hdrEnd + 4;
        }
        String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String ctype = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String h = line.substring(0, colon).trim();
            String v = line.substring(colon + 1).trim();
            if (h.equalsIgnoreCase("Content-Disposition")) {
                name = headerParam(v, "name");
                filename = headerParam(v, "filename");
            } else if (h.equalsIgnoreCase("Content-Type")) {
                ctype = v;
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        boolean text = filename == null && (ctype == null || ctype.toLowerCase(Locale.ROOT).startsWith("text/"));
        if (text) {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        } else {
            files.add(new FilePart(name, filename == null ? "" : filename, ctype == null ? "" : ctype, data));
        }
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
