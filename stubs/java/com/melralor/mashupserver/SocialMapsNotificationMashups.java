/*
 * Part of the mashup server stand-in (see MashupServer): the mashups of social, maps, notification.
 * Seeds: social.json (the university's networks, each for every visitor or for some profiles),
 * maps.json (the campus maps with their spots; a map with an empty campus is for everyone). The
 * notifications themselves are the per-user lists of core.json, which notificationSyncCategories
 * (CoreMashups) sends; marking read or unread changes them there and moves the user's version.
 */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SocialMapsNotificationMashups {

    static void register(MashupServer s) {
        s.on("socialSimpleMiniDashClient", call -> social(s, call));
        s.on("MapGetlistClientV2", call -> maps(s, call));
        s.on("notificationCheckRead", call -> mark(s, call, "read"));
        s.on("notificationCheckUnread", call -> mark(s, call, "unread"));
    }

    /**
     * Logged out (userNC "null") only the public networks; a known user also those of the profile
     * sent as roleId; an unknown user is refused.
     */
    private static JSONObject social(MashupServer s, MashupServer.Call call) throws JSONException {
        String userNC = call.param("userNC");
        boolean visitor = userNC.isEmpty() || userNC.equals("null");
        if (!visitor && s.user(userNC) == null) {
            return MashupServer.reply("simpleListResponse",
                    MashupServer.status("NOK", "Usuario desconocido").put("list", new JSONArray()));
        }
        String profile = visitor ? "" : call.param("roleId");
        JSONArray networks = s.seed("social").getJSONArray("networks");
        JSONArray list = new JSONArray();
        for (int i = 0; i < networks.length(); i++) {
            JSONObject n = networks.getJSONObject(i);
            JSONArray profiles = n.getJSONArray("profiles");
            if (profiles.length() > 0 && !profiles.toString().contains("\"" + profile + "\"")) continue;
            JSONObject item = new JSONObject(n.toString());
            item.remove("profiles");
            list.put(item);
        }
        return MashupServer.reply("simpleListResponse", MashupServer.status("OK", null).put("list", list));
    }

    /** The maps of the user's campus and the maps for every campus; an unknown user is refused. */
    private static JSONObject maps(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = s.user(call.param("userId"));
        if (user == null) {
            return MashupServer.reply("MapGetListResponse", MashupServer.status("NOK", "Usuario desconocido"));
        }
        JSONArray maps = s.seed("maps").getJSONArray("maps");
        JSONArray list = new JSONArray();
        for (int i = 0; i < maps.length(); i++) {
            JSONObject m = maps.getJSONObject(i);
            String campus = m.getString("campus");
            if (!campus.isEmpty() && !campus.equals(user.optString("campus"))) continue;
            JSONObject item = new JSONObject(m.toString());
            item.remove("campus");
            item.put("map_image", s.image(m.getString("map_image")));
            JSONArray spots = item.getJSONArray("mapspots");
            for (int j = 0; j < spots.length(); j++) {
                spots.getJSONObject(j).put("spot_image", s.image(spots.getJSONObject(j).getString("spot_image")));
            }
            list.put(item);
        }
        return MashupServer.reply("MapGetListResponse", MashupServer.status("OK", null).put("maplist", list));
    }

    /**
     * Sets the status of the user's notifications named in "notifications" (ids joined by commas)
     * within "categoryId". Refused for an unknown user or when none of the ids is the user's in
     * that category.
     */
    private static JSONObject mark(MashupServer s, MashupServer.Call call, String status) throws JSONException {
        String key = "notificationCheckReadResponse";
        JSONObject user = s.caller(call, "userNC");
        if (user == null) return MashupServer.reply(key, MashupServer.status("NOK", "Usuario desconocido"));
        String categoryId = call.param("categoryId");
        List<String> ids = new ArrayList<>();
        for (String id : Arrays.asList(call.param("notifications").split(","))) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        JSONArray mine = CoreMashups.notifications(s, user);
        int found = 0;
        for (int i = 0; i < mine.length(); i++) {
            JSONObject n = mine.getJSONObject(i);
            if (n.getString("categoryId").equals(categoryId) && ids.contains(n.getString("id"))) found++;
        }
        if (categoryId.isEmpty() || found == 0) {
            return MashupServer.reply(key, MashupServer.status("NOK", "Notificación desconocida"));
        }
        CoreMashups.setStatus(s, user, categoryId, "", "", ids, status);
        return MashupServer.reply(key, MashupServer.status("OK", null).put("timestampLastView", CoreMashups.version(user)));
    }
}
