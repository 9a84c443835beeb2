/*
 * Stand-in for the maker's client library (com.melralor.zubron): a small working client of the
 * mashup server. A mashup call is an HTTP POST of its parameters as JSON to <url>/mashup/<name>,
 * a push registration a POST to <url>/register; the calls run on a background thread and their
 * callbacks on the main thread, always after the call has returned.
 */
package com.melralor.zubron.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melralor.zubron.exception.MelralorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Zubron {

    private static final String TAG = "Zubron";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();

    private final String appId;
    private final String baseUrl;
    private final String version;
    private String mashupUserName = "";

    public Zubron(String appId, String baseUrl, String version) {
        this.appId = appId;
        this.baseUrl = baseUrl;
        this.version = version;
    }

    /** Calls whose callback has not run yet, across all clients. */
    public static int inFlight() {
        return IN_FLIGHT.get();
    }

    public void setMashupUserName(String mashupUserName) {
        this.mashupUserName = mashupUserName == null ? "" : mashupUserName;
    }

    public void callMashup(String name, Map<String, Object> params, final ZubronMashupResponse callback) {
        final JSONObject body = toJson(params);
        post("/mashup/" + name, body, new Reply() {
            @Override
            public void ok(String text) throws MelralorException {
                callback.mashupFinishedWithResponse(text);
            }

            @Override
            public void error(String text) throws MelralorException {
                callback.mashupFinishedWithError(text);
            }

            @Override
            public void network(String text) throws MelralorException {
                callback.mashupNetworkError(text);
            }
        });
    }

    public void callRegister(boolean enabled, String token, final ZubronPushResponse callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("enabled", enabled);
            body.put("token", token);
            body.put("platform", "android");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        post("/register", body, new Reply() {
            @Override
            public void ok(String text) throws MelralorException {
                callback.registrationResponse(text);
            }

            @Override
            public void error(String text) throws MelralorException {
                callback.registrationError(text);
            }

            @Override
            public void network(String text) throws MelralorException {
                callback.registrationNetworkError(text);
            }
        });
    }

    private interface Reply {
        void ok(String text) throws MelralorException;

        void error(String text) throws MelralorException;

        void network(String text) throws MelralorException;
    }

    private void post(final String path, final JSONObject body, final Reply reply) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String user = mashupUserName;
        IN_FLIGHT.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String text;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(30000);
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    c.setRequestProperty("X-App-Id", appId);
                    c.setRequestProperty("X-App-Version", version);
                    c.setRequestProperty("X-Mashup-User", user);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    code = c.getResponseCode();
                    text = read(code < 400 ? c.getInputStream() : c.getErrorStream());
                } catch (IOException e) {
                    text = String.valueOf(e);
                }
                final int status = code;
                final String result = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (status == HttpURLConnection.HTTP_OK) reply.ok(result);
                            else if (status < 0) reply.network(result);
                            else reply.error(result);
                        } catch (MelralorException e) {
                            Log.e(TAG, "callback failed", e);
                        } finally {
                            IN_FLIGHT.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject toJson(Map<String, Object> params) {
        JSONObject o = new JSONObject();
        if (params == null) return o;
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                o.put(e.getKey(), toJsonValue(e.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    private static Object toJsonValue(Object v) {
        if (v == null) return JSONObject.NULL;
        if (v instanceof Map) return toJson((Map<String, Object>) v);
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object x : (Collection<Object>) v) a.put(toJsonValue(x));
            return a;
        }
        if (v instanceof JSONObject || v instanceof JSONArray || v instanceof Number || v instanceof Boolean) return v;
        return String.valueOf(v);
    }
}
