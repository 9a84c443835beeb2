/* Part of the mashup server stand-in (see MashupServer): the mashups of attendance. */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Attendance from mashup-seed/attendance.json (per course: the planned classes and the sessions
 * held, each with who attended) and the courses, professors and students of courses.json.
 * Percentages are computed from the sessions; a professor's save changes the session kept in
 * memory. AttendanceTask reads the containers of a reply before its status, so a refusal carries
 * them empty.
 */
class AttendanceMashups {

    static void register(MashupServer s) {
        // A student's own attendance in a course: the bar and the sessions.
        s.on("attenGetListByCourseClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = CourseMashups.course(s, call.param("courseId"));
            if (user == null || course == null || !CourseMashups.member(course, "students", user)) {
                return MashupServer.reply("attendanceResponse", CourseMashups.nok("No estás inscrito en este curso")
                        .put("sessions", new JSONObject().put("list", new JSONArray())).put("attendance", new JSONObject()));
            }
            String studentId = user.getString("userId");
            JSONObject attendance = attendance(s, course.getString("courseId"));
            JSONArray sessions = attendance.getJSONArray("sessions");
            int attended = attendedCount(sessions, studentId);
            JSONObject bar = new JSONObject().put("classes", String.valueOf(sessions.length()))
                    .put("totalClasses", String.valueOf(attendance.getInt("plannedClasses")))
                    .put("attended", String.valueOf(attended))
                    .put("attendedPercent", percent(attended, sessions.length()));
            return MashupServer.reply("attendanceResponse", CourseMashups.ok()
                    .put("sessions", new JSONObject().put("list", studentSessions(sessions, studentId))).put("attendance", bar));
        });

        // The professor's list of students, each with the share of sessions attended, and the course's share.
        s.on("attenGetListByProfessorClientV2", call -> {
            JSONObject course = CourseMashups.taughtCourse(s, call);
            if (course == null) {
                return MashupServer.reply("attendanceResponse", CourseMashups.nok("No eres profesor de este curso")
                        .put("attendance", new JSONObject().put("students", new JSONArray())));
            }
            JSONArray sessions = attendance(s, course.getString("courseId")).getJSONArray("sessions");
            JSONArray ids = course.getJSONArray("students");
            JSONArray students = new JSONArray();
            int marks = 0;
            for (int i = 0; i < ids.length(); i++) {
                int attended = attendedCount(sessions, ids.getString(i));
                marks += attended;
                JSONObject u = s.user(ids.getString(i));
                students.put(student(s, ids.getString(i)).put("attendedPercentage", percent(attended, sessions.length()))
                        .put("studentIdCrypted", u == null ? "" : u.optString("cryptedUserId")));
            }
            JSONObject list = new JSONObject().put("students", students).put("totalPercent", percent(marks, sessions.length() * ids.length()));
            return MashupServer.reply("attendanceResponse", CourseMashups.ok().put("attendance", list));
        });

        // One student's sessions, asked by a professor of the course (userId is the student's).
        s.on("attenGetListByStudentDetailClientV2", call -> {
            JSONObject professor = s.user(call.mashupUser);
            JSONObject course = CourseMashups.course(s, call.param("courseId"));
            String studentId = call.param("userId");
            if (professor == null || course == null || !CourseMashups.member(course, "professors", professor)
                    || !CourseMashups.has(course.getJSONArray("students"), studentId)) {
                return MashupServer.reply("attendanceDetResponse", CourseMashups.nok("El alumno no es de tu curso").put("attendance", new JSONArray()));
            }
            JSONArray sessions = attendance(s, course.getString("courseId")).getJSONArray("sessions");
            return MashupServer.reply("attendanceDetResponse", CourseMashups.ok().put("attendance", studentSessions(sessions, studentId)));
        });

        // The course's sessions for its professor, with how many of its students attended each.
        s.on("attenGetListBySessionClientV2", call -> {
            JSONObject course = CourseMashups.taughtCourse(s, call);
            if (course == null) {
                return MashupServer.reply("attendanceResponse", CourseMashups.nok("No eres profesor de este curso").put("sessions", new JSONArray()));
            }
            JSONArray sessions = attendance(s, course.getString("courseId")).getJSONArray("sessions");
            JSONArray list = new JSONArray();
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject session = sessions.getJSONObject(i);
                list.put(new JSONObject(session, new String[]{"sessionId", "date", "startTime", "endTime"})
                        .put("attended", String.valueOf(session.getJSONArray("attended").length()))
                        .put("totalCourse", String.valueOf(course.getJSONArray("students").length()))
                        .put("editable", session.getBoolean("editable") ? "1" : "0"));
            }
            return MashupServer.reply("attendanceResponse", CourseMashups.ok().put("sessions", list));
        });

        // One session's students, each marked attended "1" or "0".
        s.on("attenGetListBySessionDetailClientV2", call -> {
            JSONObject course = CourseMashups.taughtCourse(s, call);
            JSONObject session = course == null ? null : session(s, course, call.param("sessionId"));
            if (session == null) {
                return MashupServer.reply("attendanceResponse", CourseMashups.nok("Clase desconocida").put("attendance", new JSONArray()));
            }
            JSONArray ids = course.getJSONArray("students");
            JSONArray list = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                boolean attended = CourseMashups.has(session.getJSONArray("attended"), ids.getString(i));
                list.put(student(s, ids.getString(i)).put("attended", attended ? "1" : "0"));
            }
            return MashupServer.reply("attendanceResponse", CourseMashups.ok().put("attendance", list));
        });

        // Saves a session as the professor marked it: students {"students": [{studentId, attended}]}.
        s.on("attenSendStudentSessionClientV2", call -> {
            JSONObject course = CourseMashups.taughtCourse(s, call);
            JSONObject session = course == null ? null : session(s, course, call.param("sessionId"));
            if (session == null) return MashupServer.reply("attendanceResponse", CourseMashups.nok("Clase desconocida"));
            if (!session.getBoolean("editable")) {
                return MashupServer.reply("attendanceResponse", CourseMashups.nok("La clase ya está cerrada y no se puede modificar"));
            }
            JSONObject sent = call.params.optJSONObject("students");
            JSONArray marks = sent == null ? null : sent.optJSONArray("students");
            if (marks == null) return MashupServer.reply("attendanceResponse", CourseMashups.nok("No se recibió la asistencia"));
            JSONArray attended = new JSONArray();
            for (int i = 0; i < marks.length(); i++) {
                JSONObject mark = marks.getJSONObject(i);
                String id = mark.optString("studentId");
                if (CourseMashups.has(course.getJSONArray("students"), id) && "1".equals(mark.optString("attended"))) attended.put(id);
            }
            session.put("attended", attended);
            return MashupServer.reply("attendanceResponse", MashupServer.status("OK", "Asistencia registrada: "
                    + attended.length() + " de " + course.getJSONArray("students").length() + " alumnos"));
        });
    }

    /** The course's attendance in the seed; a course with none yet gets an empty one. */
    static JSONObject attendance(MashupServer s, String courseId) throws JSONException {
        JSONObject courses = s.seed("attendance").getJSONObject("courses");
        if (!courses.has(courseId)) {
            courses.put(courseId, new JSONObject().put("plannedClasses", 0).put("sessions", new JSONArray()));
        }
        return courses.getJSONObject(courseId);
    }

    static JSONObject session(MashupServer s, JSONObject course, String sessionId) throws JSONException {
        JSONArray sessions = attendance(s, course.getString("courseId")).getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getString("sessionId").equals(sessionId)) return sessions.getJSONObject(i);
        }
        return null;
    }

    static int attendedCount(JSONArray sessions, String studentId) throws JSONException {
        int n = 0;
        for (int i = 0; i < sessions.length(); i++) {
            if (CourseMashups.has(sessions.getJSONObject(i).getJSONArray("attended"), studentId)) n++;
        }
        return n;
    }

    /** A student's sessions: date, times and "Presente" or "Ausente". */
    static JSONArray studentSessions(JSONArray sessions, String studentId) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            list.put(new JSONObject(session, new String[]{"date", "startTime", "endTime"})
                    .put("attended", CourseMashups.has(session.getJSONArray("attended"), studentId) ? "Presente" : "Ausente"));
        }
        return list;
    }

    static JSONObject student(MashupServer s, String studentId) throws JSONException {
        JSONObject u = s.user(studentId);
        return new JSONObject().put("studentId", studentId).put("fullname", u == null ? studentId : u.getString("name")).put("imageURL", "");
    }

    /** "75%": the share rounded to a whole number; "0%" when nothing was held. */
    static String percent(int part, int whole) {
        return String.format(Locale.US, "%d%%", whole == 0 ? 0 : Math.round(100.0 * part / whole));
    }
}
