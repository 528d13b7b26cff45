/*
 * Stand-in for Google's Drive REST server (v3), because no run or test here may reach the
 * network. It serves the LocalDrive folder, the same one the Drive Android API stand-in works
 * on, on 127.0.0.1 at a free port, for the calls the app makes: listing files (files.list with
 * a q of clauses joined by "and": 'ID' in parents, name = / contains 'x', mimeType = / != 'x',
 * trashed = true/false), a file's metadata (files.get) and its bytes (files.get with alt=media).
 * A request without a bearer token is refused (401). Point the Drive client's root URL at
 * getRootUrl().
 */
package com.google.android.gms.drive;

import com.google.api.client.util.DateTime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers only GET requests for the file list and for one file's metadata or bytes, all read from
 * the LocalDrive folder; unlike Google's server it checks no token, splits nothing into pages and
 * keeps no trash.
 */
public class LocalDriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String VALUE = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern CLAUSE = Pattern.compile("\\s*(?:" + VALUE + "\\s+in\\s+parents"
            + "|(name|mimeType)\\s*(=|!=|contains)\\s*" + VALUE + "|trashed\\s*=\\s*(true|false))\\s*");
    private static final Pattern AND = Pattern.compile("and\\b", Pattern.CASE_INSENSITIVE);

    private final File root;
    private final HttpServer server;

    private LocalDriveServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(FILES, this::handle);
        server.start();
    }

    public static LocalDriveServer start(File root) throws IOException {
        return new LocalDriveServer(root);
    }

    /**
     * The root URL for Drive.Builder.setRootUrl, e.g. "http://127.0.0.1:41234/".
     */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any value after "Bearer " is accepted, while Google's server rejects a token that is
            // not valid.
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(exchange, 401, "Login Required");
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                // Creating, updating and deleting, which the REST API offers, get 405 here.
                error(exchange, 405, "Method Not Allowed");
            } else {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                String path = exchange.getRequestURI().getPath();
                if (path.equals(FILES)) {
                    list(exchange, params.get("q"));
                } else {
                    File file = LocalDrive.fileOfRestId(root, path.substring(FILES.length() + 1));
                    if (!file.exists()) {
                        error(exchange, 404, "File not found");
                    } else if ("media".equals(params.get("alt"))) {
                        send(exchange, 200, LocalDrive.mimeTypeOf(file), Files.readAllBytes(file.toPath()));
                    } else {
                        sendJson(exchange, json(file));
                    }
                }
            }
        } catch (IllegalArgumentException | JSONException e) {
            error(exchange, 400, "Invalid Value: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private void list(HttpExchange exchange, String q) throws IOException, JSONException {
        List<String[]> clauses = new ArrayList<>();
        String parent = null;
        if (q != null && !q.trim().isEmpty()) {
            Matcher m = CLAUSE.matcher(q);
            Matcher and = AND.matcher(q);
            int at = 0;
            while (true) {
                if (!m.region(at, q.length()).lookingAt()) {
                    // Terms outside this clause grammar, such as or, not or date comparisons, fail
                    // with 400 here, though Drive accepts them.
                    throw new IllegalArgumentException(q);
                }
                if (m.group(1) != null) {
                    parent = unquote(m.group(1));
                } else if (m.group(2) != null) {
                    clauses.add(new String[]{m.group(2), m.group(3), unquote(m.group(4))});
                } else {
                    clauses.add(new String[]{"trashed", "=", m.group(5)});
                }
                at = m.end();
                if (at == q.length()) {
                    break;
                }
                if (!and.region(at, q.length()).lookingAt()) {
                    throw new IllegalArgumentException(q);
                }
                at = and.end();
            }
        }
        List<File> files = new ArrayList<>();
        if (parent == null) {
            LocalDrive.addAll(root, files);
        } else {
            File folder = LocalDrive.fileOfRestId(root, parent);
            if (folder.isDirectory()) {
                files.addAll(LocalDrive.children(folder));
            }
        }
        JSONArray found = new JSONArray();
        for (File file : files) {
            if (passes(clauses, file)) {
                found.put(json(file));
            }
        }
        // The whole result comes in one response with no nextPageToken, and pageSize and pageToken
        // are ignored, where Drive splits a listing into pages.
        sendJson(exchange, new JSONObject().put("kind", "drive#fileList").put("incompleteSearch", false).put("files", found));
    }

    private static boolean passes(List<String[]> clauses, File file) {
        for (String[] c : clauses) {
            String value = c[0].equals("name") ? file.getName()
                    : c[0].equals("mimeType") ? LocalDrive.mimeTypeOf(file) : "false";
            boolean ok = c[1].equals("=") ? value.equals(c[2])
                    : c[1].equals("!=") ? !value.equals(c[2]) : value.contains(c[2]);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every field is sent whatever the fields parameter asks for, while Drive returns only the
     * requested ones.
     */
    private JSONObject json(File file) throws JSONException {
        JSONObject o = new JSONObject()
                .put("kind", "drive#file")
                .put("id", LocalDrive.restIdOf(root, file))
                .put("name", file.getName())
                .put("mimeType", LocalDrive.mimeTypeOf(file))
                .put("trashed", false)
                .put("modifiedTime", new DateTime(file.lastModified()).toStringRfc3339());
        if (!file.equals(root)) {
            o.put("parents", new JSONArray().put(LocalDrive.restIdOf(root, file.getParentFile())));
        }
        if (file.isFile()) {
            o.put("size", String.valueOf(file.length()));
        }
        return o;
    }

    private static String unquote(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        try {
            JSONObject error = new JSONObject().put("code", code).put("message", message);
            send(exchange, code, "application/json; charset=UTF-8",
                    new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
