/*
 * Stand-in for the light-app info service (m.baidu.com/lightapp/info, a server that can't be had),
 * on 127.0.0.1 at a free port. GET /info/<appid> answers the app's info as the service does:
 * {"state":1,"data":{"id","api_key","title","entry","desc","logo":{"src","thumbnails":{"L","M","S","XL"}}}}
 * for an app the caller registered with addApp, else {"state":0}. The logo and thumbnail
 * urls point at GET /icon/<appid>.png here, which answers a PNG (a solid square in the app's
 * colour). The app is pointed at it by the setting
 * com.baidu.lappgui.data.LightAppRequester.APP_INFO_URL = getInfoUrl().
 */
package com.baidu.lappgui.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoService implements HttpHandler {

    private final HttpServer server;
    private final Map<String, String[]> apps = new HashMap<String, String[]>();

    public AppInfoService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The prefix the app appends the app id to. */
    public String getInfoUrl() {
        return base() + "/info/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an app: id, title, description, entry url, icon colour (0xRRGGBB). */
    public synchronized void addApp(String id, String title, String desc, String entry, int color) {
        apps.put(id, new String[] {title, desc, entry, String.valueOf(color)});
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type;
        int status = 200;
        try {
            if (path.startsWith("/info/")) {
                body = info(path.substring("/info/".length())).getBytes("UTF-8");
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/icon/") && path.endsWith(".png")) {
                String[] app;
                synchronized (this) {
                    app = apps.get(path.substring("/icon/".length(), path.length() - ".png".length()));
                }
                if (app == null) {
                    status = 404;
                    body = new byte[0];
                } else {
                    body = png(48, Integer.parseInt(app[3]));
                }
                type = "image/png";
            } else {
                status = 404;
                body = new byte[0];
                type = "text/plain";
            }
        } catch (JSONException e) {
            status = 500;
            body = new byte[0];
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized String info(String id) throws JSONException {
        String[] app = apps.get(id);
        JSONObject answer = new JSONObject();
        if (app == null) {
            return answer.put("state", 0).toString();
        }
        String icon = base() + "/icon/" + id + ".png";
        JSONObject thumbs = new JSONObject().put("L", icon).put("M", icon).put("S", icon).put("XL", icon);
        JSONObject data = new JSONObject().put("id", id).put("api_key", "").put("title", app[0])
                .put("entry", app[2]).put("desc", app[1])
                .put("logo", new JSONObject().put("src", icon).put("thumbnails", thumbs));
        return answer.put("state", 1).put("data", data).toString();
    }

    /** Encodes a size x size PNG filled with the colour. */
    private static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw.toByteArray());
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, size);
        writeInt(ihdr, size);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
