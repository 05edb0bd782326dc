/*
 * Stand-in for the card service (a billing service that can't be had): a small server on 127.0.0.1.
 */
package com.baidu.cards.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the card service (a billing service that can't be had), on 127.0.0.1 at a free
 * port. It answers the two calls the cards code makes: GET /android/0/userinfo/0 (the cards bound
 * for the user of the request's BDUSS / access_token cookie) and POST
 * /_u/android/easypay/cancelbind (unbinds the card with the posted account_no, or answers an
 * error when that user has no such card). No user has a card unless the caller gives one with
 * {@link #addCard}. The app is pointed at it by the setting unnamed.LoginSession.secureBaseUrl =
 * {@link #getUrl()}.
 */
public final class CardService implements HttpHandler {

    private final HttpServer server;
    private final Map<String, List<String[]>> cards = new HashMap<String, List<String[]>>();

    public CardService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Binds a card for the user with the given token: account number, bank name, logo URL, type (1 credit). */
    public synchronized void addCard(String token, String accountNo, String bankName, String bankUrl, int cardType) {
        List<String[]> list = cards.get(token);
        if (list == null) {
            list = new ArrayList<String[]>();
            cards.put(token, list);
        }
        list.add(new String[] {accountNo, bankName, bankUrl, String.valueOf(cardType)});
    }

    public synchronized int cardCount(String token) {
        List<String[]> list = cards.get(token);
        return list == null ? 0 : list.size();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String token = token(exchange.getRequestHeaders().getFirst("Cookie"));
        JsonObject reply = new JsonObject();
        int status = 200;
        synchronized (this) {
            List<String[]> list = cards.get(token);
            if (path.equals("/android/0/userinfo/0")) {
                JsonArray arr = new JsonArray();
                if (list != null) {
                    for (String[] c : list) {
                        JsonObject card = new JsonObject();
                        card.addProperty("account_no", c[0]);
                        card.addProperty("bank_name", c[1]);
                        card.addProperty("bank_url", c[2]);
                        card.addProperty("card_type", Integer.parseInt(c[3]));
                        arr.add(card);
                    }
                }
                JsonObject easypay = new JsonObject();
                easypay.add("bind_card_arr", arr);
                JsonObject pay = new JsonObject();
                pay.add("easypay", easypay);
                JsonObject content = new JsonObject();
                content.add("pay", pay);
                ok(reply);
                reply.add("content", content);
            } else if (path.equals("/_u/android/easypay/cancelbind")) {
                String accountNo = form(read(exchange.getRequestBody())).get("account_no");
                boolean removed = false;
                if (list != null) {
                    for (Iterator<String[]> it = list.iterator(); it.hasNext();) {
                        if (it.next()[0].equals(accountNo)) {
                            it.remove();
                            removed = true;
                            break;
                        }
                    }
                }
                if (removed) {
                    ok(reply);
                } else {
                    reply.addProperty("ret", 5003);
                    reply.addProperty("msg", "card not bound");
                }
            } else {
                status = 404;
            }
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void ok(JsonObject reply) {
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "OK");
    }

    private static String token(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("BDUSS=")) {
                    return p.substring(6);
                } else if (p.startsWith("access_token=")) {
                    return p.substring(13);
                }
            }
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
