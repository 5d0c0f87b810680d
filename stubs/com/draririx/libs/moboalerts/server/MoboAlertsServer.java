// Stand-in for the in-app alerts (MOBO alerts) server: not the real server; a plain-JDK HTTP server on 127.0.0.1 answering the app's POST to /ma2/ with the alerts of a JSON file.
package com.draririx.libs.moboalerts.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Holds the file {"minTimeBetweenAlerts": ms, "alerts": [{"id", "updated": "yyyy-MM-dd HH:mm:ss",
 * optional "deleted": true, and MoboAlert's fields}]}. A POST with the form field last_updated gets
 * the held alerts updated after it (the ids of deleted ones in "delete"), and as "updated" the
 * newest time held. Start: java ... MoboAlertsServer alerts.json [port, default 8735]
 */
public class MoboAlertsServer implements HttpHandler {
    private final JsonObject held;
    private final HttpServer server;

    public MoboAlertsServer(File alerts, int port) throws IOException {
        InputStreamReader in = new InputStreamReader(new FileInputStream(alerts), "UTF-8");
        try { held = JsonParser.parseReader(in).getAsJsonObject(); } finally { in.close(); }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ma2/", this);
    }

    public MoboAlertsServer start() { server.start(); return this; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8735;
        new MoboAlertsServer(new File(args[0]), port).start();
        System.out.println("In-app alerts stand-in on http://127.0.0.1:" + port + "/ma2/");
    }

    public void handle(HttpExchange x) throws IOException {
        byte[] out = new byte[0];
        int status = HttpURLConnection.HTTP_BAD_METHOD;
        if ("POST".equals(x.getRequestMethod())) {
            Scanner s = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A");
            out = answer(form(s.hasNext() ? s.next() : "")).getBytes("UTF-8");
            status = HttpURLConnection.HTTP_OK;
        }
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = x.getResponseBody();
        os.write(out);
        os.close();
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    /** The alerts updated after last_updated; times compare as text in the format above. */
    String answer(Map<String, String> fields) {
        String since = fields.containsKey("last_updated") ? fields.get("last_updated") : "";
        String newest = since;
        JsonArray alerts = new JsonArray(), delete = new JsonArray();
        for (JsonElement e : held.getAsJsonArray("alerts")) {
            JsonObject alert = e.getAsJsonObject();
            String updated = alert.get("updated").getAsString();
            if (updated.compareTo(newest) > 0) newest = updated;
            if (updated.compareTo(since) <= 0) continue;
            if (alert.has("deleted") && alert.get("deleted").getAsBoolean()) delete.add(alert.get("id"));
            else alerts.add(alert);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("updated", newest);
        answer.add("delete", delete);
        answer.addProperty("minTimeBetweenAlerts", held.has("minTimeBetweenAlerts") ? held.get("minTimeBetweenAlerts").getAsInt() : 600000);
        answer.add("alerts", alerts);
        return answer.toString();
    }
}
