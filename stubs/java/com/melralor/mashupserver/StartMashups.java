/*
 * Part of the mashup server stand-in (see MashupServer): the mashups of publicinfo, home and settings
 * (login, dashboards). The QR scanner's eventSubByQRCodeClient is answered with the events, in
 * EventAnnouncementMashups.
 */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

class StartMashups {

    private static final String MULTIPROFILE = "multiprofile";

    static void register(final MashupServer s) {
        s.on("authLoginClientV2", call -> login(s, call));
        s.on("authLoginLightClientV2", call -> lightLogin(s, call));
        s.on("authLoginMultiprofileClientV2", call -> multiprofileLogin(s, call));
        s.on("authLoginHelpV2", call -> MashupServer.reply("helpResponse",
                MashupServer.status("OK", null).put("information", s.seed("start").getString("help"))));
        s.on("GetPopUplistClientV2", call -> popups(s, call));
        s.on("notificationGetCategories", call -> categories(s, call));
        s.on("notifSaveUserPreference", call -> savePreferences(s, call));
    }

    /** The seeded user with this username (or id) whose password is the one given, or null. */
    private static JSONObject authenticated(MashupServer s, String username, String password) {
        JSONObject user = s.user(username);
        return user != null && user.optString("password").equals(password) ? user : null;
    }

    private static boolean isMultiprofile(JSONObject user) {
        return MULTIPROFILE.equals(user.optString("profile"));
    }

    /** A new session token for the user, kept so that the daily login can check it. */
    private static String newSession(MashupServer s, JSONObject user, String profile) throws JSONException {
        String token = "tok-" + UUID.randomUUID();
        s.seed("start").getJSONObject("sessions").put(user.getString("userNC"),
                new JSONObject().put("userToken", token).put("profile", profile));
        return token;
    }

    private static JSONObject login(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = authenticated(s, call.param("username"), call.param("password"));
        if (user == null) {
            return MashupServer.reply("loginResponse", MashupServer.status("NOK", "Usuario o contraseña incorrectos."));
        }
        JSONObject out = MashupServer.status("OK", null);
        // A multiprofile user has no role until one is picked, so the app shows the profile picker.
        if (!isMultiprofile(user)) out.put("roleId", user.getString("roleId"));
        for (String key : new String[]{"name", "userId", "userNC", "profile", "period", "email", "year",
                "careerDisplay", "roleDisplay"}) {
            out.put(key, user.getString(key));
        }
        out.put("userToken", newSession(s, user, user.getString("profile")));
        out.put("moreData", new JSONObject().put("cryptedUserId", user.getString("cryptedUserId"))
                .put("campus", user.optString("campus")));
        return MashupServer.reply("loginResponse", out);
    }

    /** The daily check: the stored credentials and the session's token must still be valid. */
    private static JSONObject lightLogin(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = authenticated(s, call.param("username"), call.param("password"));
        JSONObject session = user == null ? null : s.seed("start").getJSONObject("sessions").optJSONObject(user.getString("userNC"));
        String token = call.param("userToken");
        boolean tokenOk = session == null ? "NOMOODLE".equals(token) || token.isEmpty() : session.getString("userToken").equals(token);
        if (user == null || !tokenOk || !user.getString("cryptedUserId").equals(call.param("cryptedUserId"))) {
            return MashupServer.reply("loginResponse", MashupServer.status("NOK", "Tu sesión expiró."));
        }
        JSONObject out = MashupServer.status("OK", null);
        if (!isMultiprofile(user)) out.put("roleId", user.getString("roleId"));
        for (String key : new String[]{"name", "userId", "userNC", "period", "year", "email"}) {
            out.put(key, user.getString(key));
        }
        out.put("fullYearPeriod", user.getString("period"));
        return MashupServer.reply("loginResponse", out);
    }

    private static JSONObject multiprofileLogin(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = authenticated(s, call.param("username"), call.param("password"));
        String profile = call.param("profile");
        if (user == null || !user.getString("userId").equals(call.param("userId"))) {
            return MashupServer.reply("loginMultiprofileResponse", MashupServer.status("NOK", "Usuario o contraseña incorrectos."));
        }
        boolean allowed = isMultiprofile(user) ? profile.equals("student") || profile.equals("professor")
                : profile.equals(user.getString("profile"));
        if (!allowed) {
            return MashupServer.reply("loginMultiprofileResponse", MashupServer.status("NOK", "No tienes el perfil solicitado."));
        }
        return MashupServer.reply("loginMultiprofileResponse",
                MashupServer.status("OK", null).put("userToken", newSession(s, user, profile)));
    }

    /** The roles whose data the user sees: a multiprofile user has both. */
    private static boolean hasRole(JSONObject user, JSONArray roles) {
        String profile = user.optString("profile");
        for (int i = 0; i < roles.length(); i++) {
            String role = roles.optString(i);
            if (role.equals(profile) || (isMultiprofile(user) && (role.equals("student") || role.equals("professor")))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject popups(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = s.user(call.param("userId"));
        JSONArray list = new JSONArray();
        if (user == null) {
            return MashupServer.reply("PopupGetListResponse",
                    MashupServer.status("NOK", "Usuario desconocido").put("popup_list", list));
        }
        JSONArray popups = s.seed("start").getJSONArray("popups");
        for (int i = 0; i < popups.length(); i++) {
            JSONObject p = popups.getJSONObject(i);
            if (hasRole(user, p.getJSONArray("roles"))) {
                list.put(new JSONObject().put("image_mobile", s.image(p.getString("image_mobile"))).put("source_link", p.getString("source_link")));
            }
        }
        return MashupServer.reply("PopupGetListResponse", MashupServer.status("OK", null).put("popup_list", list));
    }

    /** Categories of the profile asked; the user's saved choice, or all of them when never saved. */
    private static JSONObject categories(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = s.caller(call, "userNC");
        JSONArray list = new JSONArray();
        if (user == null) {
            return MashupServer.reply("catNotification", MashupServer.status("NOK", "Usuario desconocido").put("list", list));
        }
        String profile = call.param("roleId");
        JSONArray saved = s.seed("start").getJSONObject("notificationPreferences").optJSONArray(user.getString("userNC"));
        JSONArray seeded = s.seed("core").getJSONArray("categories");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject c = seeded.getJSONObject(i);
            JSONArray roles = c.getJSONArray("roles");
            if (!(profile.isEmpty() ? hasRole(user, roles) : roles.toString().contains("\"" + profile + "\""))) continue;
            boolean checked = saved == null || saved.toString().contains("\"" + c.getString("categoryId") + "\"");
            list.put(new JSONObject().put("id", c.getString("categoryId")).put("name", c.getString("name"))
                    .put("checked", checked ? "1" : "0"));
        }
        return MashupServer.reply("catNotification", MashupServer.status("OK", null).put("list", list));
    }

    private static JSONObject savePreferences(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = s.caller(call, "userNC");
        if (user == null) {
            return MashupServer.reply("notifSaveUserPreferenceResponse", MashupServer.status("NOK", "Usuario desconocido"));
        }
        Object sent = call.params.opt("itemsSel");
        JSONObject items = sent instanceof JSONObject ? (JSONObject) sent : new JSONObject(String.valueOf(sent));
        JSONArray categories = items.getJSONArray("categories");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            ids.put(categories.getJSONObject(i).getString("id"));
        }
        s.seed("start").getJSONObject("notificationPreferences").put(user.getString("userNC"), ids);
        return MashupServer.reply("notifSaveUserPreferenceResponse", MashupServer.status("OK", null));
    }
}
