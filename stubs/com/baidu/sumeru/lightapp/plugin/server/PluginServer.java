/*
 * Stand-in for the plugin server (list, update, download: a server that can't be had), on
 * 127.0.0.1 at a free port, serving the plugin packages found in a folder: each <id>.zip there
 * is plugin <id> (the zip holds <id>.plg), version 1.0.0.0 for runtime version 1.0.0.0.
 * POST with method=info answers the plugin lists (every package under need_install, level 2);
 * GET ?method=download&plugin_name=<id>.plg answers the package's url, version and size, or
 * error 30313 for a package it doesn't have; GET /files/<id>.zip answers the package. It signs
 * nothing. The app is pointed at it by the setting GlobalConstants.PLUGIN_URL_BASE = getBaseUrl().
 */
package com.baidu.sumeru.lightapp.plugin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on a free loopback port from construction until stop, with one handler for every path.
 * Requests under /files/ are served straight from the folder; any other path counts as an API call
 * whose parameters come from the form-encoded POST body or the GET query, so the rest of the path
 * after the base URL is ignored. Package and icon URLs contain the live port, so they hold only
 * while this instance runs.
 */
public final class PluginServer implements HttpHandler {

    private static final String VERSION = "1.0.0.0";

    private final File folder;
    private final HttpServer server;

    public PluginServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/plugin";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File file = new File(folder, path.substring("/files/".length()));
                if (file.isFile()) {
                    answer(ex, 200, read(new FileInputStream(file)));
                } else {
                    answer(ex, 404, new byte[0]);
                }
                return;
            }
            String query = "POST".equals(ex.getRequestMethod())
                    ? new String(read(ex.getRequestBody()), "UTF-8") : ex.getRequestURI().getRawQuery();
            String method = param(query, "method");
            JSONObject json;
            if ("info".equals(method)) {
                json = lists();
            } else if ("download".equals(method)) {
                json = packageInfo(param(query, "plugin_name"));
            } else {
                // A missing or unrecognised method still gets status 200, with error_code 1 in the
                // JSON body.
                json = new JSONObject().put("error_code", 1).put("error_msg", "unknown method");
            }
            answer(ex, 200, json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            answer(ex, 500, new byte[0]);
        }
    }

    private JSONObject lists() throws JSONException {
        JSONArray install = new JSONArray();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".zip")) {
                    String id = f.getName().substring(0, f.getName().length() - 4);
                    install.put(new JSONObject().put("plugin_name", id + ".plg").put("version", VERSION)
                            .put("display_name", id).put("describtion", "plugin " + id)
                            .put("url", fileUrl(f)).put("runtime_version", VERSION)
                            .put("icon_url", fileUrl(new File(folder, id + ".png"))).put("size", f.length()));
                }
            }
        }
        JSONObject needInstall = new JSONObject().put("level_1", new JSONArray()).put("level_2", install)
                .put("level_3", new JSONArray());
        JSONObject needUpdate = new JSONObject().put("level_1", new JSONArray()).put("level_2", new JSONArray())
                .put("level_3", new JSONArray());
        return new JSONObject().put("response_params",
                new JSONObject().put("need_install", needInstall).put("need_update", needUpdate));
    }

    private JSONObject packageInfo(String pluginName) throws JSONException {
        String id = pluginName == null ? "" : pluginName.replace(".plg", "");
        File f = new File(folder, id + ".zip");
        if (id.length() == 0 || !f.isFile()) {
            return new JSONObject().put("error_code", 30313).put("error_msg", "plugin not found");
        }
        return new JSONObject().put("response_params", new JSONObject().put("url", fileUrl(f))
                .put("version", VERSION).put("level", 2).put("runtime_version", VERSION)
                .put("size", String.valueOf(f.length())));
    }

    private String fileUrl(File f) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + f.getName();
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
