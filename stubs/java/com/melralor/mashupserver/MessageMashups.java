/* Part of the mashup server stand-in (see MashupServer): the mashups of message, participant. */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversations (mashup-seed/messages.json) are kept per pair of users, newest first; each message
 * is tagged with the course it was sent from. A user's inbox holds every conversation of the user,
 * a course's messages the conversations with a message of that course; a row names the partner and
 * shows the conversation's last message. Courses, their professors and students come from
 * mashup-seed/courses.json. Status words are those the tasks check: "success"/"failed" for the
 * lists, "success"/"NOK" for a conversation and a reply, "OK"/"NOK" for a new message and the
 * participants.
 */
class MessageMashups {

    static void register(MashupServer s) {
        s.on("msgListUserClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            if (user == null) return MashupServer.reply("messageListResponse", failed("Usuario desconocido"));
            return MashupServer.reply("messageListResponse", inbox(s, user, null));
        });

        s.on("msgListCourseClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = CourseMashups.course(s, call.param("courseId"));
            if (user == null || course == null || !inCourse(course, user)) {
                return MashupServer.reply("messageListResponse", failed("No participas de este curso"));
            }
            return MashupServer.reply("messageListResponse", inbox(s, user, course.getString("courseId")));
        });

        // The conversation with the partner, newest message first.
        s.on("msgConversationClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject partner = s.user(call.param("partnerId"));
            if (user == null || partner == null) return MashupServer.reply("conversationResponse", nok("Conversación no disponible"));
            JSONObject conversation = conversation(s, user, partner, false);
            JSONArray list = new JSONArray();
            JSONArray messages = conversation == null ? new JSONArray() : conversation.getJSONArray("messages");
            for (int i = messages.length() - 1; i >= 0; i--) {
                JSONObject m = messages.getJSONObject(i);
                list.put(new JSONObject().put("messageDisplayBreak", m.getString("text")).put("message_text", m.getString("text"))
                        .put("message_date", m.getString("date"))
                        .put("cell_id", m.getString("from").equals(user.getString("userId")) ? "userCell" : "partnerCell"));
            }
            return MashupServer.reply("conversationResponse", success().put("list", list));
        });

        // A reply goes at the end of its conversation, from the course of the conversation's last message.
        s.on("msgReplyClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject partner = s.user(call.param("partnerId"));
            String text = call.param("messageText").trim();
            JSONObject conversation = user == null || partner == null ? null : conversation(s, user, partner, false);
            if (conversation == null) return MashupServer.reply("replyResponse", nok("Conversación no disponible"));
            if (text.isEmpty()) return MashupServer.reply("replyResponse", nok("El mensaje está vacío"));
            JSONArray messages = conversation.getJSONArray("messages");
            JSONObject last = messages.getJSONObject(messages.length() - 1);
            add(s, conversation, user, text, last.getString("courseId"), last.getString("source"));
            return MashupServer.reply("replyResponse", success());
        });

        // A new message from a course to the chosen recipients: it goes into the caller's
        // conversation with each of them.
        s.on("msgNewClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            String text = call.param("messageText").trim();
            if (user == null) return MashupServer.reply("newMessageResponse", nok("Usuario desconocido"));
            if (text.isEmpty()) return MashupServer.reply("newMessageResponse", nok("El mensaje está vacío"));
            Object r = call.params.opt("messageRecipients");
            JSONObject recipients = r instanceof JSONObject ? (JSONObject) r : new JSONObject(r == null ? "{}" : String.valueOf(r));
            JSONArray to = recipients.optJSONArray("messageTo");
            List<JSONObject> users = new ArrayList<>();
            for (int i = 0; to != null && i < to.length(); i++) {
                JSONObject recipient = s.user(to.getJSONObject(i).optString("roster_id"));
                if (recipient == null || recipient == user) return MashupServer.reply("newMessageResponse", nok("Destinatario desconocido"));
                users.add(recipient);
            }
            if (users.isEmpty()) return MashupServer.reply("newMessageResponse", nok("Elige al menos un destinatario"));
            JSONObject course = courseOf(s, call, user, users);
            if (course == null) return MashupServer.reply("newMessageResponse", nok("Los destinatarios no participan del curso"));
            for (JSONObject recipient : users) {
                add(s, conversation(s, user, recipient, true), user, text, course.getString("courseId"), course.getString("typeId"));
            }
            return MashupServer.reply("newMessageResponse", MashupServer.status("OK", null));
        });

        // The people of a course the caller can write to: its professors, then its students.
        s.on("msgRecipentListClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = CourseMashups.course(s, call.param("courseId"));
            if (user == null || course == null || !inCourse(course, user)) {
                return MashupServer.reply("participantListResponse", nok("No participas de este curso"));
            }
            JSONArray list = new JSONArray();
            for (String role : new String[]{"professors", "students"}) {
                JSONArray ids = course.getJSONArray(role);
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject p = s.user(ids.getString(i));
                    if (p == user) continue;
                    JSONObject person = s.seed("messages").getJSONObject("people").getJSONObject(p.getString("userNC"));
                    list.put(new JSONObject(person, new String[]{"lastSeen", "deltaSeconds", "iconImage", "fullImage"})
                            .put("id", p.getString("userId")).put("username", p.getString("username")).put("name", p.getString("name"))
                            .put("email", p.getString("email")).put("profileName", role.equals("professors") ? "Profesor" : "Alumno"));
                }
            }
            return MashupServer.reply("participantListResponse", MashupServer.status("OK", null).put("participantList", list));
        });
    }

    static JSONObject success() throws JSONException {
        return MashupServer.status("success", null);
    }

    static JSONObject failed(String message) throws JSONException {
        return MashupServer.status("failed", message).put("list", new JSONArray());
    }

    static JSONObject nok(String message) throws JSONException {
        return MashupServer.status("NOK", message).put("list", new JSONArray());
    }

    static boolean inCourse(JSONObject course, JSONObject user) throws JSONException {
        return CourseMashups.member(course, "students", user) || CourseMashups.member(course, "professors", user);
    }

    /** One row per conversation of the user (only those with a message of the course, when given). */
    static JSONObject inbox(MashupServer s, JSONObject user, String courseId) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray conversations = s.seed("messages").getJSONArray("conversations");
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject c = conversations.getJSONObject(i);
            JSONArray users = c.getJSONArray("users");
            if (!CourseMashups.has(users, user.getString("userId"))) continue;
            JSONArray messages = c.getJSONArray("messages");
            boolean fromCourse = courseId == null;
            for (int j = 0; j < messages.length(); j++) {
                fromCourse |= courseId != null && courseId.equals(messages.getJSONObject(j).getString("courseId"));
            }
            if (!fromCourse) continue;
            JSONObject partner = s.user(users.getString(0).equals(user.getString("userId")) ? users.getString(1) : users.getString(0));
            JSONObject last = messages.getJSONObject(messages.length() - 1);
            list.put(new JSONObject().put("user_name_from", partner.getString("name")).put("user_id_from", partner.getString("userId"))
                    .put("message_text", last.getString("text")).put("message_date", last.getString("date"))
                    .put("type", last.getString("source")));
        }
        return success().put("list", list);
    }

    /** The conversation of the two users; a new, empty one when asked to create it. */
    static JSONObject conversation(MashupServer s, JSONObject a, JSONObject b, boolean create) throws JSONException {
        JSONArray conversations = s.seed("messages").getJSONArray("conversations");
        for (int i = 0; i < conversations.length(); i++) {
            JSONArray users = conversations.getJSONObject(i).getJSONArray("users");
            if (CourseMashups.has(users, a.getString("userId")) && CourseMashups.has(users, b.getString("userId"))) {
                return conversations.getJSONObject(i);
            }
        }
        if (!create) return null;
        JSONObject c = new JSONObject().put("users", new JSONArray().put(a.getString("userId")).put(b.getString("userId")))
                .put("messages", new JSONArray());
        conversations.put(c);
        return c;
    }

    /** Adds the message at the end of the conversation and moves the conversation to the front. */
    static void add(MashupServer s, JSONObject conversation, JSONObject from, String text, String courseId, String source) throws JSONException {
        String date = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date());
        conversation.getJSONArray("messages").put(new JSONObject().put("from", from.getString("userId")).put("text", text)
                .put("date", date).put("courseId", courseId).put("source", source));
        JSONObject seed = s.seed("messages");
        JSONArray old = seed.getJSONArray("conversations");
        JSONArray sorted = new JSONArray().put(conversation);
        for (int i = 0; i < old.length(); i++) {
            if (old.getJSONObject(i) != conversation) sorted.put(old.getJSONObject(i));
        }
        seed.put("conversations", sorted);
    }

    /**
     * The course a new message is sent from: the app names it by its Moodle id and type
     * (courseIdMoodle, messageSource); of those, the one the caller and every recipient are in.
     */
    static JSONObject courseOf(MashupServer s, MashupServer.Call call, JSONObject user, List<JSONObject> recipients) throws JSONException {
        for (JSONObject course : CourseMashups.courses(s)) {
            if (!course.getString("courseIdMoodle").equals(call.param("courseIdMoodle"))
                    || !course.getString("typeId").equals(call.param("messageSource")) || !inCourse(course, user)) continue;
            boolean all = true;
            for (JSONObject r : recipients) all &= inCourse(course, r);
            if (all) return course;
        }
        return null;
    }
}
