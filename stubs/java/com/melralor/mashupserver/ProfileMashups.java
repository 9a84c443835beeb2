/* Part of the mashup server stand-in (see MashupServer): the mashups of profile, contactUs, payment, historicalcourse. */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileMashups {

    private static final String UNKNOWN = "Usuario desconocido";

    static void register(MashupServer s) {
        s.on("profileGetPrivateProfileClientV2", call -> profile(s, call));
        s.on("paymentGetUrlListClient", call -> paymentUrl(s, call));
        s.on("contactUsV2", call -> {
            JSONObject pages = s.seed("profile").getJSONObject("contactUs");
            String lang = call.param("lang");
            String html = pages.optString(lang.isEmpty() ? "es" : lang, pages.getString("es"));
            return MashupServer.reply("contactUsResponse", MashupServer.status("OK", null).put("information", html));
        });
        s.on("historicalCoursesGetListClient", call -> historicalCourses(s, call));
        s.on("academicInfoClient", call -> academicInfo(s, call));
    }

    /** The caller's seeded user and their entry in profile.json, or null if either is missing. */
    private static JSONObject[] find(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = s.caller(call, "userId");
        if (user == null) return null;
        JSONObject data = s.seed("profile").getJSONObject("profiles").optJSONObject(user.optString("userNC"));
        return data == null ? null : new JSONObject[]{user, data};
    }

    private static JSONObject profile(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject[] found = find(s, call);
        // The app reads "detail" before the status, so it is sent on a refusal too.
        if (found == null) {
            return MashupServer.reply("profileResponse", MashupServer.status("NOK", UNKNOWN).put("detail", new JSONObject()));
        }
        JSONObject user = found[0], data = found[1];
        JSONObject detail = new JSONObject()
                .put("name", user.getString("name"))
                .put("career", data.getString("career"))
                .put("imageURL", s.image(data.getString("imageURL")))
                .put("campus", user.getString("campus"))
                .put("userId", user.getString("userId"))
                .put("qrUrl", s.image(data.getString("qrUrl")))
                .put("email", user.getString("email"));
        return MashupServer.reply("profileResponse", MashupServer.status("OK", null).put("detail", detail));
    }

    /** The answer is nested twice: {"response":{"response":{status, url, message}}}. */
    private static JSONObject paymentUrl(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject[] found = find(s, call);
        JSONObject answer;
        if (found == null) {
            answer = MashupServer.status("NOK", UNKNOWN).put("url", "");
        } else {
            String url = found[1].getJSONObject("urls").optString(call.param("type"), "");
            answer = url.isEmpty()
                    ? MashupServer.status("NOK", "Tipo de solicitud desconocido: " + call.param("type")).put("url", "")
                    : MashupServer.status("OK", null).put("url", url);
        }
        return MashupServer.reply("response", answer);
    }

    private static JSONObject historicalCourses(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject[] found = find(s, call);
        // "list" is read before the status, so a refusal carries an empty one.
        if (found == null) {
            return MashupServer.reply("historicalCoursesListResponse", MashupServer.status("NOK", UNKNOWN).put("list", new JSONArray()));
        }
        JSONArray courses = found[1].getJSONArray("historicalCourses");
        JSONArray list = new JSONArray();
        for (int i = 0; i < courses.length(); i++) {
            JSONObject c = new JSONObject(courses.getJSONObject(i).toString());
            c.put("course", c.getString("courseCode") + " " + c.getString("courseName"));
            c.put("courseNumber", String.valueOf(i + 1));
            c.put("cellId", found[0].getString("userNC") + "-" + c.getString("courseCode"));
            list.put(c);
        }
        return MashupServer.reply("historicalCoursesListResponse", MashupServer.status("OK", null).put("list", list));
    }

    /** The summary is computed from the user's record: average of graded courses, approved count and credits. */
    private static JSONObject academicInfo(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject[] found = find(s, call);
        if (found == null) {
            return MashupServer.reply("academicInfoClientResponse", MashupServer.status("NOK", UNKNOWN));
        }
        JSONObject user = found[0], data = found[1];
        JSONArray courses = data.getJSONArray("historicalCourses");
        double sum = 0;
        int graded = 0, approved = 0, approvedCredits = 0;
        for (int i = 0; i < courses.length(); i++) {
            JSONObject c = courses.getJSONObject(i);
            if (!c.getString("grade").isEmpty()) {
                sum += Double.parseDouble(c.getString("grade"));
                graded++;
            }
            if ("A".equals(c.getString("statusCode"))) {
                approved++;
                approvedCredits += Integer.parseInt(c.getString("credits"));
            }
        }
        int total = data.getInt("totalCredits");
        JSONObject summary = new JSONObject()
                .put("carrera", data.getString("career"))
                .put("promedioCarrera", graded == 0 ? "--" : String.valueOf(Math.round(sum * 10 / graded) / 10.0))
                .put("nombre_alumno", user.getString("name"))
                .put("matricula", user.getString("userId"))
                .put("cursosAprovados", String.valueOf(approved))
                .put("regimen", data.getString("regimen"))
                .put("facultad", data.getString("faculty"))
                .put("progresoAcademico", approvedCredits + " de " + total + " créditos")
                .put("sede", user.getString("campus"))
                .put("avanceMalla", (approvedCredits * 100 / total) + "%");
        return MashupServer.reply("academicInfoClientResponse",
                MashupServer.status("OK", null).put("summaryCarrer", new JSONArray().put(summary)));
    }
}
