/*
 * Part of the mashup server stand-in (see MashupServer): the device configuration, the push
 * registration and the notification core (category sync, user registration, mark read).
 */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CoreMashups {

    static void register(final MashupServer s) {
        s.on("deviceConfigClientV2", call -> deviceConfig(s, call));
        s.on("register", call -> {
            boolean ok = !call.param("token").isEmpty();
            if (ok) s.seed("core").append("devices", call.param("token"));
            return new JSONObject().put("response", MashupServer.status(ok ? "OK" : "NOK", null));
        });
        s.on("utilRegisterUser", call -> registerUser(s, call, true));
        s.on("utilDeregisterPushToken", call -> registerUser(s, call, false));
        s.on("notificationSyncCategories", call -> sync(s, call));
        s.on("notificationCheckReadByReference", call -> {
            JSONObject user = s.caller(call, "userNC");
            if (user == null) return MashupServer.reply("notificationCheckReadResponse", MashupServer.status("NOK", "Usuario desconocido"));
            setStatus(s, user, call.param("catId"), call.param("reference"), call.param("subReference"), null, "read");
            return MashupServer.reply("notificationCheckReadResponse", MashupServer.status("OK", null));
        });
    }

    private static JSONObject deviceConfig(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject config = s.seed("core").getJSONObject("deviceConfig");
        JSONObject out = MashupServer.status("OK", null);
        for (String key : new String[]{"secondsToCheckDeviceConfig", "secondsToCheckDailyLogin", "secondsToRefreshList",
                "secondsToChangeBackground", "secondsToSyncNotifications", "btnYes", "btnNo"}) {
            out.put(key, config.getString(key));
        }
        out.put("urlResponse", config.getJSONObject("urlResponse"));
        String version = call.param("version");
        boolean hasUpdate = compareVersions(version, config.getString("latestVersion")) < 0;
        boolean mandatory = compareVersions(version, config.getString("minimumVersion")) < 0;
        out.put("hasUpdate", String.valueOf(hasUpdate));
        out.put("updateMandatory", String.valueOf(mandatory));
        out.put("message", hasUpdate ? config.getString("updateMessage") : "");
        return MashupServer.reply("deviceConfigResponse", out);
    }

    /** Compares dotted versions number by number; a missing or bad number counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject registerUser(MashupServer s, MashupServer.Call call, boolean register) throws JSONException {
        JSONObject user = s.user(register ? call.param("username") : call.param("userName"));
        String device = register ? call.param("deviceId") : call.param("device_id");
        if (user == null || device.isEmpty()) {
            return new JSONObject().put("response", new JSONObject().put("melralorStatus", MashupServer.status("failed", null)));
        }
        JSONArray devices = user.optJSONArray("pushDevices");
        JSONArray kept = new JSONArray();
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (!device.equals(devices.getString(i))) kept.put(devices.getString(i));
        }
        if (register) kept.put(device);
        user.put("pushDevices", kept);
        return new JSONObject().put("response", new JSONObject().put("melralorStatus", MashupServer.status("success", null)));
    }

    /** The user's notifications; each change to them moves the user's version, the timestampLastView. */
    static JSONArray notifications(MashupServer s, JSONObject user) throws JSONException {
        JSONObject all = s.seed("core").getJSONObject("notifications");
        if (!all.has(user.getString("userNC"))) all.put(user.getString("userNC"), new JSONArray());
        return all.getJSONArray(user.getString("userNC"));
    }

    static String version(JSONObject user) {
        return String.valueOf(user.optInt("notificationVersion", 1));
    }

    /**
     * Sets the status of the user's notifications of a category that match the reference and
     * subReference (empty matches any) and, when ids is given, whose id is in it.
     */
    static int setStatus(MashupServer s, JSONObject user, String catId, String reference, String subReference,
                         java.util.Collection<String> ids, String status) throws JSONException {
        JSONArray list = notifications(s, user);
        int changed = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i);
            if ((catId.isEmpty() || catId.equals(n.getString("categoryId")))
                    && (reference.isEmpty() || reference.equals(n.optString("reference")))
                    && (subReference.isEmpty() || subReference.equals(n.optString("subReference")))
                    && (ids == null || ids.contains(n.getString("id")))
                    && !status.equals(n.getString("status"))) {
                n.put("status", status);
                changed++;
            }
        }
        if (changed > 0) user.put("notificationVersion", user.optInt("notificationVersion", 1) + 1);
        return changed;
    }

    private static JSONObject sync(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = s.caller(call, "userNC");
        if (user == null) {
            return MashupServer.reply("notificationSyncCategoriesResponse", MashupServer.status("NOK", "Usuario desconocido"));
        }
        String version = version(user);
        if (version.equals(call.param("lastTimeView"))) {
            return MashupServer.reply("notificationSyncCategoriesResponse",
                    MashupServer.status("UPTODATE", null).put("timestampLastView", version));
        }
        String role = call.param("roleId");
        JSONArray notifications = notifications(s, user);
        JSONArray categories = new JSONArray();
        JSONArray seeded = s.seed("core").getJSONArray("categories");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject c = seeded.getJSONObject(i);
            if (!role.isEmpty() && !c.getJSONArray("roles").toString().contains("\"" + role + "\"")) continue;
            JSONObject category = new JSONObject(c.toString());
            JSONArray items = new JSONArray();
            int unread = 0;
            for (int j = 0; j < notifications.length(); j++) {
                JSONObject n = notifications.getJSONObject(j);
                if (!n.getString("categoryId").equals(c.getString("categoryId"))) continue;
                items.put(n);
                if ("unread".equals(n.getString("status"))) unread++;
            }
            category.put("unread", String.valueOf(unread));
            category.put("notifications", items);
            categories.put(category);
        }
        return MashupServer.reply("notificationSyncCategoriesResponse",
                MashupServer.status("OK", null).put("categories", categories).put("timestampLastView", version));
    }
}
