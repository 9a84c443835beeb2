/* Part of the mashup server stand-in (see MashupServer): the mashups of event, announcement. */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Events and announcements from mashup-seed/events.json; courses, their professors and students
 * from mashup-seed/courses.json. A user sees the campus-wide events and those of the own courses
 * (taught ones when the profile asked for is "professor", else enrolled ones); an event is current
 * until the day it ends, past after. Subscriptions are kept per userId; professors create events
 * and announcements for the courses they teach, which notifies the course's other members.
 */
class EventAnnouncementMashups {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter SENT_DAY = DateTimeFormatter.ofPattern("M-d-yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("H:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static final DateTimeFormatter NOTIFIED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(MashupServer s) {
        s.on("eventGetListClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            if (user == null) return eventList(nokList("Usuario desconocido"));
            List<JSONObject> events = new ArrayList<>();
            if ("COURSE".equals(call.param("FROM"))) {
                JSONObject course = CourseMashups.courseBy(s, "displayCode", call.param("courseIdMelralor"));
                if (course == null || !inCourse(course, user)) return eventList(nokList("No tienes este curso"));
                for (JSONObject e : events(s)) if (e.getString("course").equals(course.getString("courseId"))) events.add(e);
            } else {
                List<String> mine = new ArrayList<>();
                for (JSONObject c : CourseMashups.coursesOf(s, user, CourseMashups.professor(call))) mine.add(c.getString("courseId"));
                for (JSONObject e : events(s)) if (e.getString("course").isEmpty() || mine.contains(e.getString("course"))) events.add(e);
            }
            boolean past = "PAST".equals(call.param("TYPE"));
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject e : events) if (isPast(e) == past) shown.add(e);
            Comparator<JSONObject> byStart = Comparator.comparing(e -> start(e));
            shown.sort(past ? byStart.reversed() : byStart);
            int max = number(call.param("numMax"), 20);
            JSONArray list = new JSONArray();
            for (JSONObject e : shown) if (list.length() < max) list.put(eventJson(s, e, user));
            return eventList(CourseMashups.ok().put("eventList", list));
        });

        s.on("eventSubClient", call -> subscribe(s, call, true));
        s.on("eventUnSubClient", call -> subscribe(s, call, false));

        // The QR scanner subscribes the caller to the event whose code it read.
        s.on("eventSubByQRCodeClient", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject event = null;
            for (JSONObject e : events(s)) if (e.getString("qrCode").equals(call.param("qrCode").replace("\n", ""))) event = e;
            String refusal = user == null ? "Usuario desconocido"
                    : event == null ? "El código QR no corresponde a un evento"
                    : refusal(s, event, user);
            if (refusal != null) {
                boolean already = user != null && event != null && CourseMashups.has(event.getJSONArray("subscribers"), user.getString("userId"));
                return qrReply(CourseMashups.nok(refusal), already, event);
            }
            boolean already = CourseMashups.has(event.getJSONArray("subscribers"), user.getString("userId"));
            if (!already) event.getJSONArray("subscribers").put(user.getString("userId"));
            return qrReply(MashupServer.status("OK", (already ? "Ya estabas inscrito en " : "Quedaste inscrito en ") + event.getString("name")), true, event);
        });

        s.on("eventNewClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = CourseMashups.course(s, call.param("courseIdWS"));
            if (user == null || course == null || !CourseMashups.professor(call) || !CourseMashups.member(course, "professors", user)) {
                return MashupServer.reply("eventResponse", CourseMashups.nok("No eres profesor de este curso"));
            }
            String name = call.param("name").trim();
            if (name.isEmpty()) return MashupServer.reply("eventResponse", CourseMashups.nok("El evento necesita un título"));
            LocalDateTime start, end;
            try {
                start = LocalDateTime.of(LocalDate.parse(call.param("dateStart"), SENT_DAY), LocalTime.parse(call.param("timeStart"), TIME));
                end = LocalDateTime.of(LocalDate.parse(call.param("dateEnd"), SENT_DAY), LocalTime.parse(call.param("timeEnd"), TIME));
            } catch (RuntimeException e) {
                return MashupServer.reply("eventResponse", CourseMashups.nok("Fecha u hora no válida"));
            }
            if (end.isBefore(start)) return MashupServer.reply("eventResponse", CourseMashups.nok("La fecha de término es anterior a la de inicio"));
            JSONArray all = s.seed("events").getJSONArray("events");
            String id = "e" + (all.length() + 1);
            JSONObject event = new JSONObject().put("id", id).put("course", course.getString("courseId")).put("name", name)
                    .put("category", course.getString("courseName")).put("typeDisplay", "Curso")
                    .put("description", call.param("description"))
                    .put("dateStart", start.format(DAY)).put("startTime", start.format(DateTimeFormatter.ofPattern("HH:mm")))
                    .put("dateEnd", end.format(DAY)).put("endTime", end.format(DateTimeFormatter.ofPattern("HH:mm")))
                    .put("hasRegistration", "OFF").put("portalEvent", "false").put("image_url", "").put("url", "")
                    .put("qrCode", "EVT-" + course.getString("courseId") + "-" + id).put("subscribers", new JSONArray())
                    .put("author", user.getString("userId"));
            all.put(event);
            notifyCourse(s, course, user, "evt", id, name, call.param("description"));
            return MashupServer.reply("eventResponse", MashupServer.status("OK", "Evento creado"));
        });

        s.on("annListUserClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            if (user == null) return MashupServer.reply("annListResponse", CourseMashups.nok("Usuario desconocido"));
            return annList(s, CourseMashups.coursesOf(s, user, CourseMashups.professor(call)));
        });

        s.on("annListCourseClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = CourseMashups.course(s, call.param("courseId"));
            if (user == null || course == null || !inCourse(course, user)) {
                return MashupServer.reply("annListResponse", CourseMashups.nok("No tienes este curso"));
            }
            List<JSONObject> one = new ArrayList<>();
            one.add(course);
            return annList(s, one);
        });

        s.on("annNewClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = CourseMashups.courseBy(s, "courseIdWS", call.param("courseIdWS"));
            if (user == null || course == null || !CourseMashups.professor(call) || !CourseMashups.member(course, "professors", user)) {
                return MashupServer.reply("annResponse", CourseMashups.nok("No eres profesor de este curso"));
            }
            String title = call.param("subject").trim();
            if (title.isEmpty() || call.param("description").trim().isEmpty()) {
                return MashupServer.reply("annResponse", CourseMashups.nok("El anuncio necesita título y detalle"));
            }
            JSONArray all = s.seed("events").getJSONArray("announcements");
            String id = "a" + (all.length() + 1);
            all.put(new JSONObject().put("id", id).put("course", course.getString("courseId")).put("title", title)
                    .put("message", call.param("description")).put("date", LocalDateTime.now().format(SHOWN))
                    .put("author", user.getString("userId")));
            notifyCourse(s, course, user, "ann", id, title, call.param("description"));
            return MashupServer.reply("annResponse", MashupServer.status("OK", "Anuncio publicado"));
        });
    }

    static List<JSONObject> events(MashupServer s) throws JSONException {
        JSONArray all = s.seed("events").getJSONArray("events");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    static JSONObject event(MashupServer s, String id) throws JSONException {
        for (JSONObject e : events(s)) if (e.getString("id").equals(id)) return e;
        return null;
    }

    static boolean inCourse(JSONObject course, JSONObject user) throws JSONException {
        return CourseMashups.member(course, "students", user) || CourseMashups.member(course, "professors", user);
    }

    /** A day of the event: seeded relative to today, or stored as dd-MM-yyyy when created. */
    static LocalDate day(JSONObject e, String which) throws JSONException {
        if (e.has("date" + which)) return LocalDate.parse(e.getString("date" + which), DAY);
        return LocalDate.now().plusDays(e.getInt(which.toLowerCase() + "InDays"));
    }

    static LocalDateTime start(JSONObject e) {
        try {
            return LocalDateTime.of(day(e, "Start"), LocalTime.parse(e.getString("startTime"), TIME));
        } catch (JSONException x) {
            throw new IllegalStateException(x);
        }
    }

    static LocalDateTime end(JSONObject e) throws JSONException {
        return LocalDateTime.of(day(e, "End"), LocalTime.parse(e.getString("endTime"), TIME));
    }

    /** Past once the day it ends is over. */
    static boolean isPast(JSONObject e) throws JSONException {
        return day(e, "End").isBefore(LocalDate.now());
    }

    static JSONObject eventJson(MashupServer s, JSONObject e, JSONObject user) throws JSONException {
        JSONObject course = e.getString("course").isEmpty() ? null : CourseMashups.course(s, e.getString("course"));
        boolean registration = "ON".equals(e.getString("hasRegistration"));
        return new JSONObject().put("id", e.getString("id"))
                .put("codeToDeploy", course == null ? "CAMPUS" : course.getString("displayCode"))
                .put("name", e.getString("name")).put("description", e.getString("description"))
                .put("dateStart", day(e, "Start").format(DAY)).put("dateEnd", day(e, "End").format(DAY))
                .put("timeStart", start(e).format(DateTimeFormatter.ofPattern("HH:mm")))
                .put("timeEnd", end(e).format(DateTimeFormatter.ofPattern("HH:mm")))
                .put("timestart", start(e).format(STAMP)).put("str_timeEnd", end(e).format(STAMP))
                .put("typeDisplay", e.getString("typeDisplay")).put("category", e.getString("category"))
                .put("image_url", s.image(e.getString("image_url"))).put("portalEvent", e.getString("portalEvent"))
                .put("hasRegistration", e.getString("hasRegistration"))
                .put("subscribed", registration ? String.valueOf(CourseMashups.has(e.getJSONArray("subscribers"), user.getString("userId"))) : "-");
    }

    /** Why the user cannot subscribe to the event, or null. */
    static String refusal(MashupServer s, JSONObject event, JSONObject user) throws JSONException {
        JSONObject course = event.getString("course").isEmpty() ? null : CourseMashups.course(s, event.getString("course"));
        if (course != null && !inCourse(course, user)) return "No participas en el curso de este evento";
        if (!"ON".equals(event.getString("hasRegistration"))) return "Este evento no tiene inscripción";
        if (end(event).isBefore(LocalDateTime.now())) return "El evento ya terminó";
        return null;
    }

    static JSONObject subscribe(MashupServer s, MashupServer.Call call, boolean subscribe) throws JSONException {
        JSONObject user = s.caller(call, "userId");
        JSONObject event = event(s, call.param("eventId"));
        String refusal = user == null ? "Usuario desconocido" : event == null ? "Evento desconocido" : refusal(s, event, user);
        if (refusal != null) return MashupServer.reply("eventSubResponse", CourseMashups.nok(refusal));
        JSONArray subscribers = event.getJSONArray("subscribers");
        String userId = user.getString("userId");
        boolean subscribed = CourseMashups.has(subscribers, userId);
        if (subscribe == subscribed) {
            return MashupServer.reply("eventSubResponse", CourseMashups.nok(subscribed ? "Ya estás inscrito en este evento" : "No estás inscrito en este evento"));
        }
        if (subscribe) {
            subscribers.put(userId);
        } else {
            for (int i = subscribers.length() - 1; i >= 0; i--) if (subscribers.getString(i).equals(userId)) subscribers.remove(i);
        }
        return MashupServer.reply("eventSubResponse", MashupServer.status("OK",
                (subscribe ? "Te inscribiste en " : "Cancelaste tu inscripción en ") + event.getString("name")));
    }

    static JSONObject qrReply(JSONObject inner, boolean subscribed, JSONObject event) throws JSONException {
        return MashupServer.reply("eventSubResponse", inner.put("subscribed", String.valueOf(subscribed))
                .put("url", event == null ? "" : event.getString("url")));
    }

    static JSONObject nokList(String message) throws JSONException {
        return CourseMashups.nok(message).put("eventList", new JSONArray());
    }

    static JSONObject eventList(JSONObject inner) throws JSONException {
        return MashupServer.reply("eventListResponse", inner);
    }

    /** The announcements of the given courses, the newest first. */
    static JSONObject annList(MashupServer s, List<JSONObject> courses) throws JSONException {
        JSONArray all = s.seed("events").getJSONArray("announcements");
        List<JSONObject> shown = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            for (JSONObject c : courses) if (c.getString("courseId").equals(all.getJSONObject(i).getString("course"))) shown.add(all.getJSONObject(i));
        }
        shown.sort(Comparator.comparing(EventAnnouncementMashups::posted).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject a : shown) {
            JSONObject course = CourseMashups.course(s, a.getString("course"));
            list.put(new JSONObject().put("discussion_id", a.getString("id")).put("discussion_title", a.getString("title"))
                    .put("discussion_message", a.getString("message")).put("discussion_str_date", posted(a).format(SHOWN))
                    .put("course_name", course.getString("courseName")).put("course_shortname", course.getString("course_shortname"))
                    .put("codeToDeploy", course.getString("displayCode")).put("typeDisplay", "Anuncio"));
        }
        return MashupServer.reply("annListResponse", CourseMashups.ok().put("annList", list));
    }

    static LocalDateTime posted(JSONObject a) {
        if (a.has("date")) return LocalDateTime.parse(a.optString("date"), SHOWN);
        return LocalDateTime.of(LocalDate.now().minusDays(a.optInt("daysAgo")), LocalTime.parse(a.optString("time"), TIME));
    }

    /** Adds an unread notification of the new item for every other member of the course. */
    static void notifyCourse(MashupServer s, JSONObject course, JSONObject author, String catId, String id, String title,
                             String description) throws JSONException {
        for (String list : new String[]{"students", "professors"}) {
            JSONArray ids = course.getJSONArray(list);
            for (int i = 0; i < ids.length(); i++) {
                JSONObject member = s.user(ids.getString(i));
                if (member == null || member == author) continue;
                CoreMashups.notifications(s, member).put(new JSONObject().put("id", catId + "-" + id + "-" + member.getString("userNC"))
                        .put("categoryId", catId).put("title", title).put("description", "<p>" + description + "</p>")
                        .put("date", LocalDateTime.now().format(NOTIFIED)).put("url", "")
                        .put("reference", course.getString("courseId")).put("subReference", id).put("status", "unread"));
                member.put("notificationVersion", member.optInt("notificationVersion", 1) + 1);
            }
        }
    }

    static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
