/*
 * Stand-in for the maker's mashup server, which cannot be had: a small HTTP server that answers
 * each mashup the app calls, in the JSON shape its Task parses, computed from the request and from
 * the seed data in mashup-seed/ (loaded once per server, then kept and changed in memory).
 * Each module's mashups live in their own class, registered in the constructor. Every image that
 * an answer names is an address under /images/ on this server, answered with one placeholder PNG.
 * Run: java ... com.melralor.mashupserver.MashupServer [port]
 */
package com.melralor.mashupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MashupServer {

    /** One mashup: answers the whole body ({"response": ...}) of a call. */
    public interface Mashup {
        JSONObject answer(Call call) throws Exception;
    }

    /** What the app sent: the mashup user name and the parameters. */
    public static class Call {
        public final String name;
        public final String mashupUser;
        public final JSONObject params;

        Call(String name, String mashupUser, JSONObject params) {
            this.name = name;
            this.mashupUser = mashupUser;
            this.params = params;
        }

        public String param(String key) {
            Object v = params.opt(key);
            return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
        }
    }

    private final Map<String, Mashup> mashups = new HashMap<>();
    private final Map<String, Object> seeds = new HashMap<>();
    private HttpServer http;

    public MashupServer() {
        CoreMashups.register(this);
        ProfileMashups.register(this);
        SocialMapsNotificationMashups.register(this);
        SurveyMashups.register(this);
        CourseMashups.register(this);
        AttendanceMashups.register(this);
        EventAnnouncementMashups.register(this);
        MessageMashups.register(this);
        StartMashups.register(this);
    }

    public void on(String name, Mashup mashup) {
        mashups.put(name, mashup);
    }

    /** The seed file mashup-seed/NAME.json, read once and kept (and changed) in memory. */
    public synchronized JSONObject seed(String name) {
        Object s = seeds.get(name);
        if (s == null) {
            try (InputStream in = MashupServer.class.getResourceAsStream("/mashup-seed/" + name + ".json")) {
                if (in == null) throw new IllegalArgumentException("no seed " + name);
                s = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
            seeds.put(name, s);
        }
        return (JSONObject) s;
    }

    /** The seeded user whose userNC, userId or username is the given value, or null. */
    public JSONObject user(String id) {
        if (id == null || id.isEmpty()) return null;
        JSONArray users = seed("users").optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (id.equals(u.optString("userNC")) || id.equals(u.optString("userId")) || id.equals(u.optString("username"))) {
                return u;
            }
        }
        return null;
    }

    /** The caller: the user named by the given parameter, else by the mashup user name. */
    public JSONObject caller(Call call, String param) {
        JSONObject u = user(call.param(param));
        return u != null ? u : user(call.mashupUser);
    }

    /** {"response": {key: inner}} */
    public static JSONObject reply(String key, JSONObject inner) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put(key, inner));
    }

    public static JSONObject status(String status, String message) throws JSONException {
        JSONObject o = new JSONObject().put("status", status);
        if (message != null) o.put("message", message);
        return o;
    }

    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The address on this server of an image path of the seed ("/images/..."); "" stays "" (no image). */
    public String image(String path) {
        return path.isEmpty() ? "" : url() + path;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            try (InputStream in = MashupServer.class.getResourceAsStream("/placeholder.png")) {
                send(ex, 200, "image/png", readAll(in));
            }
            return;
        }
        int code = 200;
        String body;
        try {
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject params = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String user = ex.getRequestHeaders().getFirst("X-Mashup-User");
            Call call;
            Mashup m;
            if (path.equals("/register")) {
                call = new Call("register", user == null ? "" : user, params);
                m = mashups.get("register");
            } else if (path.startsWith("/mashup/")) {
                call = new Call(path.substring(8), user == null ? "" : user, params);
                m = mashups.get(call.name);
            } else {
                call = null;
                m = null;
            }
            if (m == null) {
                code = 404;
                body = "{\"error\":\"unknown mashup " + path + "\"}";
            } else {
                JSONObject answer;
                synchronized (this) {
                    answer = m.answer(call);
                }
                body = answer.toString();
            }
        } catch (Exception e) {
            code = 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        MashupServer server = new MashupServer();
        System.out.println("mashup server at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
