/* Part of the mashup server stand-in (see MashupServer): the mashups of course, grades, schedule, file. */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Courses, grades, schedules and files, from mashup-seed/courses.json. A user's courses depend on
 * the profile asked for (roleId "professor": the courses the user teaches; otherwise the courses
 * the user is enrolled in); a course that is not the caller's is refused with NOK.
 */
class CourseMashups {

    private static final List<String> DAYS = Arrays.asList("Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado");

    static void register(MashupServer s) {
        s.on("courseGetListClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            if (user == null) {
                return MashupServer.reply("courseListResponse", nok("Usuario desconocido").put("courseList", new JSONArray()));
            }
            JSONArray list = new JSONArray();
            for (JSONObject course : coursesOf(s, user, professor(call))) {
                if (!call.param("period").isEmpty() && !call.param("period").equals(course.getString("period"))) continue;
                list.put(courseJson(s, course));
            }
            return MashupServer.reply("courseListResponse", ok().put("courseList", list));
        });

        // A student asks for the own grades; a professor for those of a student of the course.
        s.on("gradesGetGradesByCourseClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = course(s, call.param("courseId"));
            String studentId = call.param("studentId");
            boolean allowed = user != null && course != null && (professor(call)
                    ? member(course, "professors", user) && has(course.getJSONArray("students"), studentId)
                    : member(course, "students", user) && studentId.equals(user.getString("userId")));
            if (!allowed) return MashupServer.reply("gradeListByCourseResponse", nok("No tienes notas en este curso"));
            return MashupServer.reply("gradeListByCourseResponse", ok().put("list", gradeRows(course, studentId)));
        });

        s.on("gradesGetActivityClientV2", call -> {
            JSONObject course = taughtCourse(s, call);
            if (course == null) return MashupServer.reply("gradesActivityListResponse", nok("No eres profesor de este curso"));
            return MashupServer.reply("gradesActivityListResponse", ok().put("list", gradeRows(course, null)));
        });

        s.on("gradesGetStudentListClientV2", call -> {
            JSONObject course = taughtCourse(s, call);
            if (course == null) return MashupServer.reply("gradesStudentListResponse", nok("No eres profesor de este curso"));
            JSONArray list = new JSONArray();
            JSONArray students = course.getJSONArray("students");
            for (int i = 0; i < students.length(); i++) {
                list.put(student(s, students.getString(i), finalGrade(course, students.getString(i))));
            }
            return MashupServer.reply("gradesStudentListResponse", ok().put("list", list));
        });

        s.on("gradesGetGradeByActivityClientV2", call -> {
            JSONObject course = taughtCourse(s, call);
            JSONObject activity = course == null ? null : activity(course, call.param("activityId"));
            if (activity == null) return MashupServer.reply("gradeListByActivityResponse", nok("Actividad desconocida"));
            JSONArray list = new JSONArray();
            JSONArray students = course.getJSONArray("students");
            for (int i = 0; i < students.length(); i++) {
                String id = students.getString(i);
                JSONObject grades = course.getJSONObject("grades").optJSONObject(id);
                list.put(student(s, id, grades == null ? "-" : grades.optString(activity.getString("activityId"), "-")));
            }
            return MashupServer.reply("gradeListByActivityResponse", ok().put("list", list));
        });

        // The weekly grid: every class of the caller's courses, with the days and modules.
        MashupServer.Mashup grid = call -> {
            JSONObject user = s.caller(call, "userId");
            if (user == null) {
                return MashupServer.reply("scheduleResponse", nok("Usuario desconocido").put("detail", new JSONObject()));
            }
            JSONObject seed = s.seed("courses");
            JSONObject detail = new JSONObject()
                    .put("classes", classes(s, coursesOf(s, user, professor(call))))
                    .put("days", seed.getJSONArray("days"))
                    .put("modules", seed.getJSONArray("modules"));
            return MashupServer.reply("scheduleResponse", ok().put("detail", detail));
        };
        s.on("scheduleGetScheduleClient", grid);
        s.on("scheduleGetWeeklyClient", grid);

        s.on("scheduleGetCourseScheduleClientV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = course(s, call.param("courseId"));
            if (user == null || course == null || !member(course, professor(call) ? "professors" : "students", user)) {
                return MashupServer.reply("scheduleResponse", nok("No tienes este curso"));
            }
            List<JSONObject> one = new ArrayList<>();
            one.add(course);
            return MashupServer.reply("scheduleResponse", ok().put("list", classes(s, one)));
        });

        // Files answer in {"response": {"response": {...}}}; either the students or the professors of the course see them.
        s.on("getFilesByCourseFromPortalV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject course = course(s, call.param("courseId"));
            if (user == null || course == null || !(member(course, "students", user) || member(course, "professors", user))) {
                return MashupServer.reply("response", nok("No tienes este curso"));
            }
            JSONArray list = new JSONArray();
            JSONArray files = course.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                list.put(new JSONObject(f, new String[]{"id", "title", "description", "fileName", "size", "uploadDate", "url"})
                        .put("status", has(f.optJSONArray("readBy"), user.getString("userId")) ? "read" : "unread"));
            }
            return MashupServer.reply("response", ok().put("list", list));
        });

        // Opening a file marks it read for the user; the app reads a refusal's message one level up.
        s.on("downloadFileByCourseFromPortalV2", call -> {
            JSONObject user = s.caller(call, "userId");
            JSONObject file = null;
            if (user != null) {
                for (JSONObject course : courses(s)) {
                    if (!member(course, "students", user) && !member(course, "professors", user)) continue;
                    JSONArray files = course.getJSONArray("files");
                    for (int i = 0; i < files.length(); i++) {
                        if (files.getJSONObject(i).getString("id").equals(call.param("fileId"))) file = files.getJSONObject(i);
                    }
                }
            }
            if (file == null) {
                JSONObject answer = MashupServer.reply("response", nok("Archivo no disponible"));
                answer.getJSONObject("response").put("message", "Archivo no disponible");
                return answer;
            }
            if (!file.has("readBy")) file.put("readBy", new JSONArray());
            if (!has(file.getJSONArray("readBy"), user.getString("userId"))) file.getJSONArray("readBy").put(user.getString("userId"));
            return MashupServer.reply("response", ok());
        });
    }

    static JSONObject ok() throws JSONException {
        return MashupServer.status("OK", null);
    }

    static JSONObject nok(String message) throws JSONException {
        return MashupServer.status("NOK", message);
    }

    /** The app sends the chosen profile as roleId: "professor" or "student". */
    static boolean professor(MashupServer.Call call) {
        return "professor".equals(call.param("roleId")) || "2".equals(call.param("roleId"));
    }

    static List<JSONObject> courses(MashupServer s) throws JSONException {
        JSONArray all = s.seed("courses").getJSONArray("courses");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    static JSONObject course(MashupServer s, String courseId) throws JSONException {
        return courseBy(s, "courseId", courseId);
    }

    /** The seeded course whose given field holds the value. */
    static JSONObject courseBy(MashupServer s, String field, String value) throws JSONException {
        for (JSONObject course : courses(s)) {
            if (course.getString(field).equals(value)) return course;
        }
        return null;
    }

    static List<JSONObject> coursesOf(MashupServer s, JSONObject user, boolean professor) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject course : courses(s)) {
            if (member(course, professor ? "professors" : "students", user)) list.add(course);
        }
        return list;
    }

    static boolean member(JSONObject course, String list, JSONObject user) throws JSONException {
        return has(course.getJSONArray(list), user.getString("userId"));
    }

    static boolean has(JSONArray array, String value) {
        if (array == null) return false;
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    /** The course asked for, when the caller teaches it. */
    static JSONObject taughtCourse(MashupServer s, MashupServer.Call call) throws JSONException {
        JSONObject user = s.caller(call, "userId");
        JSONObject course = course(s, call.param("courseId"));
        return user != null && course != null && member(course, "professors", user) ? course : null;
    }

    static JSONObject courseJson(MashupServer s, JSONObject course) throws JSONException {
        JSONObject o = new JSONObject(course, new String[]{"courseId", "courseName", "displayCode", "courseIdNrc", "course_shortname",
                "realShortName", "courseIdWS", "courseIdUdla", "courseIdMoodle", "typeId", "type", "course_type", "CAMPUS",
                "educMethod", "course_assistance", "period", "sso"});
        JSONArray professors = new JSONArray();
        JSONArray ids = course.getJSONArray("professors");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject p = s.user(ids.getString(i));
            professors.put(new JSONObject().put("professorName", p.getString("name")).put("professorEmail", p.getString("email")));
        }
        JSONObject first = s.user(ids.getString(0));
        return o.put("subject", course.getString("courseName")).put("courseNumber", course.getString("courseIdNrc")).put("pidm", "")
                .put("professorName", first.getString("name")).put("professorId", first.getString("userId"))
                .put("professorList", professors);
    }

    static JSONObject activity(JSONObject course, String activityId) throws JSONException {
        JSONArray activities = course.getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            if (activities.getJSONObject(i).getString("activityId").equals(activityId)) return activities.getJSONObject(i);
        }
        return null;
    }

    /**
     * Each component followed by its activities. With a student, rows carry that student's grades
     * (a component's is the weighted mean of its graded activities); without, they carry none.
     */
    static JSONArray gradeRows(JSONObject course, String studentId) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray activities = course.getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            JSONObject component = activities.getJSONObject(i);
            if (component.has("component")) continue;
            rows.put(row(component, "component", studentId == null ? "" : format(componentGrade(course, component, studentId)), studentId));
            for (int j = 0; j < activities.length(); j++) {
                JSONObject a = activities.getJSONObject(j);
                if (!component.getString("activityId").equals(a.optString("component"))) continue;
                JSONObject grades = studentId == null ? null : course.getJSONObject("grades").optJSONObject(studentId);
                rows.put(row(a, "activity", studentId == null ? "" : grades == null ? "-" : grades.optString(a.getString("activityId"), "-"), studentId));
            }
        }
        return rows;
    }

    static JSONObject row(JSONObject activity, String cellId, String grade, String studentId) throws JSONException {
        return new JSONObject().put("activityId", activity.getString("activityId")).put("name", activity.getString("name"))
                .put("weight", activity.getString("weight")).put("cellId", cellId).put("grade", grade)
                .put("studentId", studentId == null ? "" : studentId);
    }

    static double weight(JSONObject activity) throws JSONException {
        return Double.parseDouble(activity.getString("weight").replace("%", ""));
    }

    static Double componentGrade(JSONObject course, JSONObject component, String studentId) throws JSONException {
        JSONObject grades = course.getJSONObject("grades").optJSONObject(studentId);
        if (grades == null) return null;
        double sum = 0, weights = 0;
        JSONArray activities = course.getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            JSONObject a = activities.getJSONObject(i);
            if (component.getString("activityId").equals(a.optString("component")) && grades.has(a.getString("activityId"))) {
                sum += Double.parseDouble(grades.getString(a.getString("activityId"))) * weight(a);
                weights += weight(a);
            }
        }
        return weights == 0 ? null : sum / weights;
    }

    static String finalGrade(JSONObject course, String studentId) throws JSONException {
        double sum = 0, weights = 0;
        JSONArray activities = course.getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            JSONObject c = activities.getJSONObject(i);
            Double g = c.has("component") ? null : componentGrade(course, c, studentId);
            if (g != null) {
                sum += g * weight(c);
                weights += weight(c);
            }
        }
        return weights == 0 ? "-" : format(sum / weights);
    }

    static String format(Double grade) {
        return grade == null ? "-" : String.format(Locale.US, "%.1f", grade);
    }

    static JSONObject student(MashupServer s, String studentId, String grade) throws JSONException {
        JSONObject u = s.user(studentId);
        return new JSONObject().put("studentId", studentId).put("userFullName", u == null ? studentId : u.getString("name"))
                .put("imageURLSmall", "").put("grade", grade);
    }

    /** The classes of the given courses sorted by day and hour; classes that share a slot are marked multipleItem. */
    static JSONArray classes(MashupServer s, List<JSONObject> courses) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject course : courses) {
            JSONArray schedule = course.getJSONArray("schedule");
            String professor = s.user(course.getJSONArray("professors").getString(0)).getString("name");
            for (int i = 0; i < schedule.length(); i++) {
                JSONObject c = schedule.getJSONObject(i);
                list.add(new JSONObject(c, new String[]{"day", "startTime", "endTime", "row", "modules", "classroom", "classroomType",
                        "classroomTypeDesc", "note"})
                        .put("courseId", course.getString("courseId")).put("courseCode", course.getString("displayCode"))
                        .put("courseName", course.getString("courseName")).put("professor", professor)
                        .put("campus", course.getString("CAMPUS")).put("backgroundColor", course.getString("color"))
                        .put("column", String.valueOf(DAYS.indexOf(c.getString("day")) + 1))
                        .put("cellId", course.getString("courseId") + "-" + i));
            }
        }
        list.sort((a, b) -> {
            int d = DAYS.indexOf(a.optString("day")) - DAYS.indexOf(b.optString("day"));
            return d != 0 ? d : a.optString("startTime").compareTo(b.optString("startTime"));
        });
        JSONArray out = new JSONArray();
        for (JSONObject c : list) {
            int position = 1;
            boolean shared = false;
            for (JSONObject other : list) {
                if (other == c || !other.optString("day").equals(c.optString("day"))) continue;
                double a0 = c.getDouble("row"), a1 = a0 + c.getDouble("modules");
                double b0 = other.getDouble("row"), b1 = b0 + other.getDouble("modules");
                if (a0 < b1 && b0 < a1) {
                    shared = true;
                    if (list.indexOf(other) < list.indexOf(c)) position++;
                }
            }
            out.put(c.put("multipleItem", shared).put("multipleItemPosition", String.valueOf(position)));
        }
        return out;
    }
}
