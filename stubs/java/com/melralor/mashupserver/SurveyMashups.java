/* Part of the mashup server stand-in (see MashupServer): the mashups of survey, newsurvey. */
package com.melralor.mashupserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * survey (V2): each user's assigned surveys with their questions, the answers given and the
 * surveys sent (seed survey.json). newsurvey (Covid V1): surveys offered by role, public users
 * known by RUT (collaborators, or validated with an emailed code), answers with timestamps and the
 * published surveys whose result is computed from the answers (seed newsurvey.json).
 */
class SurveyMashups {

    private static final String NULL_ANSWER = "MelralorNull";
    private static final Random RANDOM = new Random();

    static void register(MashupServer s) {
        registerSurvey(s);
        registerNewSurvey(s);
    }

    // ------------------------------------------------------------------ survey (V2)

    private static void registerSurvey(MashupServer s) {
        s.on("surveyGetListClientV2", call -> {
            JSONObject out = new JSONObject().put("list", new JSONArray());
            JSONObject user = s.user(call.param("userNC"));
            if (user == null) {
                return MashupServer.reply("surveyListClient", MashupServer.status("NOK", "Usuario desconocido.").put("list", new JSONArray()));
            }
            String userNC = user.getString("userNC");
            JSONObject seed = s.seed("survey");
            JSONArray ids = seed.getJSONObject("assigned").optJSONArray(userNC);
            JSONArray list = out.getJSONArray("list");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject survey = oldSurvey(seed, ids.getString(i));
                JSONArray items = survey.getJSONArray("items");
                list.put(new JSONObject()
                        .put("id", survey.getString("id"))
                        .put("name", survey.getString("name"))
                        .put("closeOn", survey.getString("closeOn"))
                        .put("description", survey.getString("description"))
                        .put("url", survey.getString("url"))
                        .put("questions", items.length() == 0 ? "null" : sequence(items))
                        .put("userStatus", oldStatus(seed, userNC, survey.getString("id"))));
            }
            return MashupServer.reply("surveyListClient", out.put("status", "OK"));
        });

        s.on("surveyQuestionGetListClientV2", call -> {
            JSONObject seed = s.seed("survey");
            JSONObject user = s.user(call.param("userNC"));
            JSONObject survey = user == null ? null : assignedSurvey(seed, user.getString("userNC"), call.param("surveyId"));
            if (survey == null) {
                return MashupServer.reply("questionClient", MashupServer.status("NOK", "La encuesta no está disponible.")
                        .put("list", new JSONArray()).put("totalMandatory", "0").put("sizeList", "0").put("startIndex", "0"));
            }
            String userNC = user.getString("userNC");
            JSONObject answers = answersOf(seed, userNC, survey.getString("id"));
            JSONArray items = survey.getJSONArray("items");
            JSONArray list = new JSONArray();
            int mandatory = 0;
            int start = -1;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String answer = answers.optString(item.getString("id"), "");
                boolean hidden = isHidden(items, item, answers, false);
                boolean isMandatory = "1".equals(item.optString("mandatory"));
                if (isMandatory) mandatory++;
                if (start < 0 && !hidden && answer.isEmpty() && !"description".equals(item.getString("qtype"))) start = i;
                JSONArray options = new JSONArray();
                JSONArray names = item.optJSONArray("options");
                for (int j = 0; names != null && j < names.length(); j++) {
                    options.put(new JSONObject().put("optionName", names.getString(j))
                            .put("optionSelected", String.valueOf(selected(answer, names.getString(j), null))));
                }
                JSONObject q = commonQuestion(items, item, i, survey.getString("id"));
                q.put("answer", answer.isEmpty() ? NULL_ANSWER : answer)
                        .put("answered", answer.isEmpty() ? "[]" : new JSONArray().put(new JSONObject().put("answer", answer)).toString())
                        .put("hidden", String.valueOf(hidden))
                        .put("options", options.toString())
                        .put("cellId", "cell" + i)
                        .put("display", "true")
                        .put("indexChild", String.valueOf(i + 1))
                        .put("isMandatory", isMandatory ? "true" : "false")
                        .put("questionCorrect", "")
                        .put("score", "0")
                        .put("statusQuestion", answer.isEmpty() ? "pending" : "answered")
                        .put("sync", "true");
                if (names != null) q.put("questionOptions", join(names));
                list.put(q);
            }
            return MashupServer.reply("questionClient", new JSONObject().put("status", "OK").put("list", list)
                    .put("totalMandatory", String.valueOf(mandatory)).put("sizeList", String.valueOf(items.length()))
                    .put("startIndex", String.valueOf(Math.max(start, 0))));
        });

        s.on("surveyAnswerQuestionClientV2", call -> {
            JSONObject seed = s.seed("survey");
            JSONObject user = s.user(call.param("userNC"));
            JSONObject survey = user == null ? null : assignedSurvey(seed, user.getString("userNC"), call.param("surveyId"));
            if (survey == null) {
                return MashupServer.reply("answerClient", MashupServer.status("NOK", "La encuesta no está disponible."));
            }
            String userNC = user.getString("userNC");
            if (isSent(seed, userNC, survey.getString("id"))) {
                return MashupServer.reply("answerClient", MashupServer.status("NOK", "La encuesta ya fue enviada."));
            }
            storeOldAnswers(seed, userNC, survey, call.params.optJSONArray("answer"));
            return MashupServer.reply("answerClient", MashupServer.status("OK", null));
        });

        s.on("surveySendSurveyClientV2", call -> {
            JSONObject seed = s.seed("survey");
            JSONObject user = s.user(call.param("userNC"));
            JSONObject survey = user == null ? null : assignedSurvey(seed, user.getString("userNC"), call.param("surveyId"));
            if (survey == null) {
                return MashupServer.reply("sendSurveyClient", MashupServer.status("NOK", "La encuesta no está disponible."));
            }
            String userNC = user.getString("userNC");
            String id = survey.getString("id");
            if (isSent(seed, userNC, id)) {
                return MashupServer.reply("sendSurveyClient", MashupServer.status("NOK", "La encuesta ya fue enviada."));
            }
            storeOldAnswers(seed, userNC, survey, call.params.optJSONArray("answers"));
            if (missingMandatory(survey.getJSONArray("items"), answersOf(seed, userNC, id), false)) {
                return MashupServer.reply("sendSurveyClient", MashupServer.status("NOK", "Faltan respuestas obligatorias."));
            }
            JSONObject sent = seed.getJSONObject("sent");
            if (!sent.has(userNC)) sent.put(userNC, new JSONArray());
            sent.getJSONArray(userNC).put(id);
            return MashupServer.reply("sendSurveyClient", MashupServer.status("OK", null));
        });
    }

    private static JSONObject oldSurvey(JSONObject seed, String id) throws JSONException {
        JSONArray surveys = seed.getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            if (surveys.getJSONObject(i).getString("id").equals(id)) return surveys.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject assignedSurvey(JSONObject seed, String userNC, String id) throws JSONException {
        JSONArray ids = seed.getJSONObject("assigned").optJSONArray(userNC);
        return contains(ids, id) ? oldSurvey(seed, id) : null;
    }

    private static boolean isSent(JSONObject seed, String userNC, String id) throws JSONException {
        return contains(seed.getJSONObject("sent").optJSONArray(userNC), id);
    }

    private static String oldStatus(JSONObject seed, String userNC, String id) throws JSONException {
        if (isSent(seed, userNC, id)) return "answered";
        return answersOf(seed, userNC, id).length() > 0 ? "answering" : "not answered";
    }

    /** The user's answers to the survey: question id -> answer (created empty). */
    private static JSONObject answersOf(JSONObject seed, String person, String surveyId) throws JSONException {
        JSONObject all = seed.getJSONObject("answers");
        if (!all.has(person)) all.put(person, new JSONObject());
        JSONObject mine = all.getJSONObject(person);
        if (!mine.has(surveyId)) mine.put(surveyId, new JSONObject());
        return mine.getJSONObject(surveyId);
    }

    /** Keeps the answers of the survey's own answerable questions; an empty one removes it. */
    private static void storeOldAnswers(JSONObject seed, String userNC, JSONObject survey, JSONArray sent) throws JSONException {
        JSONObject answers = answersOf(seed, userNC, survey.getString("id"));
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            JSONObject item = item(survey.getJSONArray("items"), a.optString("id"));
            if (item == null || "description".equals(item.getString("qtype"))) continue;
            String answer = a.optString("answer", "");
            if (answer.isEmpty() || NULL_ANSWER.equals(answer)) answers.remove(item.getString("id"));
            else answers.put(item.getString("id"), answer);
        }
    }

    // ------------------------------------------------------------------ newsurvey (Covid V1)

    private static void registerNewSurvey(MashupServer s) {
        s.on("getCollaboratorClient", call -> {
            JSONObject person = publicPerson(s.seed("newsurvey"), call.param("rut"));
            if (person == null) {
                return MashupServer.reply("getCollaboratorResponse", MashupServer.status("NOK", "RUT no registrado.")
                        .put("rut", call.param("rut")));
            }
            return MashupServer.reply("getCollaboratorResponse", MashupServer.status("OK", null)
                    .put("rut", person.getString("rut")).put("name", person.getString("name")).put("email", person.getString("email")));
        });

        s.on("CovidPublicSendCode", call -> {
            String rut = call.param("rut"), email = call.param("email"), name = call.param("nombre");
            JSONObject inner;
            if (!validRut(rut) || !email.contains("@") || name.trim().isEmpty()) {
                inner = MashupServer.status("NOK", "Datos incompletos o RUT inválido.");
            } else {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 6; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
                s.seed("newsurvey").getJSONObject("codes").put(normalRut(rut),
                        new JSONObject().put("code", code.toString()).put("rut", rut).put("email", email).put("name", name));
                inner = MashupServer.status("OK", "Enviamos un código a " + email + ".");
            }
            return new JSONObject().put("response", new JSONObject().put("response", inner));
        });

        s.on("CovidPublicValidateCode", call -> {
            JSONObject seed = s.seed("newsurvey");
            JSONObject pending = seed.getJSONObject("codes").optJSONObject(normalRut(call.param("rut")));
            JSONObject inner;
            if (pending == null || !pending.getString("code").equalsIgnoreCase(call.param("code").trim())) {
                inner = MashupServer.status("NOK", "El código no es correcto.");
            } else {
                seed.getJSONObject("codes").remove(normalRut(call.param("rut")));
                seed.getJSONArray("validated").put(new JSONObject().put("rut", pending.getString("rut"))
                        .put("email", pending.getString("email")).put("name", pending.getString("name")).put("role", "Visita"));
                inner = MashupServer.status("OK", null);
            }
            return MashupServer.reply("result", inner);
        });

        s.on("CovidGetListClientV1", call -> {
            JSONObject seed = s.seed("newsurvey");
            String person = personKey(s, seed, call);
            if (person == null) {
                return MashupServer.reply("surveyListClient", MashupServer.status("NOK", "Usuario desconocido."));
            }
            String role = call.param("roleId");
            JSONArray list = new JSONArray();
            JSONArray surveys = seed.getJSONArray("surveys");
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject survey = surveys.getJSONObject(i);
                if (!contains(survey.getJSONArray("roles"), role)) continue;
                String id = survey.getString("id");
                JSONArray items = survey.getJSONArray("items");
                String status = contains(seed.getJSONObject("published").optJSONArray(person), id) ? "answered"
                        : answersOf(seed, person, id).length() > 0 ? "answering" : "not answered";
                JSONObject row = new JSONObject().put("id", id).put("name", survey.getString("name"))
                        .put("description", survey.getString("description")).put("questions", items.length() == 0 ? "null" : sequence(items))
                        .put("url", "").put("closeOn", survey.getString("closeOn")).put("has_recurrence", false)
                        .put("userStatus", status).put("statusDisplay", "answered".equals(status) ? "Respondida" : "Pendiente");
                for (String k : new String[]{"subjectId", "professorId", "programCode", "subjectName", "professorName", "programName"}) {
                    row.put(k, survey.optString(k, ""));
                }
                list.put(row);
            }
            return MashupServer.reply("surveyListClient", MashupServer.status("OK", null).put("list", list).put("hasSurveys", list.length() > 0));
        });

        s.on("CovidGetQuestionListClientV1", call -> {
            JSONObject seed = s.seed("newsurvey");
            String person = personKey(s, seed, call);
            JSONObject survey = person == null ? null : covidSurvey(seed, call);
            if (survey == null) {
                return MashupServer.reply("questionLogic", MashupServer.status("NOK", "La encuesta no está disponible."));
            }
            JSONObject stored = answersOf(seed, person, survey.getString("id"));
            JSONObject answers = plainAnswers(stored);
            JSONArray items = survey.getJSONArray("items");
            JSONArray list = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String id = item.getString("id");
                String answer = answers.optString(id, "");
                JSONArray options = new JSONArray();
                JSONArray defs = item.optJSONArray("options");
                StringBuilder names = new StringBuilder();
                for (int j = 0; defs != null && j < defs.length(); j++) {
                    JSONObject o = defs.getJSONObject(j);
                    options.put(new JSONObject().put("optionName", o.getString("name")).put("optionType", o.getString("type"))
                            .put("optionSelected", String.valueOf(selected(answer, o.getString("name"), o.getString("type")))));
                    names.append(j > 0 ? "|" : "").append(o.getString("name"));
                }
                JSONObject q = commonQuestion(items, item, i, survey.getString("id"));
                q.put("answer", answer.isEmpty() ? NULL_ANSWER : answer)
                        .put("answered", "[]")
                        .put("hidden", String.valueOf(isHidden(items, item, answers, true)))
                        .put("options", options)
                        .put("sync", true)
                        .put("order", String.valueOf(i))
                        .put("timestamp", String.valueOf(stored.has(id) ? stored.getJSONObject(id).optLong("timestamp") : 0));
                if (defs != null) q.put("questionOptions", names.toString());
                list.put(q);
            }
            return MashupServer.reply("questionLogic", MashupServer.status("OK", null).put("list", list)
                    .put("startIndex", "0").put("timestamp", String.valueOf(now())));
        });

        s.on("CovidSyncQuestionsClientV1", call -> {
            JSONObject seed = s.seed("newsurvey");
            String person = personKey(s, seed, call);
            JSONObject survey = person == null ? null : covidSurvey(seed, call);
            if (survey == null) {
                return MashupServer.reply("syncClient", MashupServer.status("NOK", "La encuesta no está disponible."));
            }
            if (contains(seed.getJSONObject("published").optJSONArray(person), survey.getString("id"))) {
                return MashupServer.reply("syncClient", MashupServer.status("surveyClosed", "La encuesta ya fue enviada.")
                        .put("timestampLastUpdate", String.valueOf(now())));
            }
            storeCovidAnswers(seed, person, survey, call.params.optJSONArray("answers"));
            return MashupServer.reply("syncClient", MashupServer.status("upToDate", null).put("timestampLastUpdate", String.valueOf(now())));
        });

        s.on("CovidPublishSurveyClientV1", call -> {
            JSONObject seed = s.seed("newsurvey");
            String person = personKey(s, seed, call);
            JSONObject survey = person == null ? null : covidSurvey(seed, call);
            if (survey == null) {
                return MashupServer.reply("sendSurveyClient", MashupServer.status("NOK", "La encuesta no está disponible."));
            }
            String id = survey.getString("id");
            JSONObject published = seed.getJSONObject("published");
            JSONArray sentAnswers = call.params.optJSONArray("answers");
            if (!contains(published.optJSONArray(person), id)) {
                // A publish without answers only asks for the result of a survey already sent.
                if (sentAnswers == null) {
                    return MashupServer.reply("sendSurveyClient", MashupServer.status("NOK", "La encuesta aún no fue enviada."));
                }
                storeCovidAnswers(seed, person, survey, sentAnswers);
                if (missingMandatory(survey.getJSONArray("items"), plainAnswers(answersOf(seed, person, id)), true)) {
                    return MashupServer.reply("sendSurveyClient", MashupServer.status("NOK", "Faltan respuestas obligatorias."));
                }
                if (!published.has(person)) published.put(person, new JSONArray());
                published.getJSONArray(person).put(id);
            }
            return MashupServer.reply("sendSurveyClient", result(s, seed, call, person, survey));
        });
    }

    /** The person the call is about: a known public user's RUT key, or a seeded user's userNC. */
    private static String personKey(MashupServer s, JSONObject seed, MashupServer.Call call) throws JSONException {
        if ("public".equals(call.param("roleId"))) {
            for (String p : new String[]{"userId", "userNC", "username"}) {
                JSONObject person = publicPerson(seed, call.param(p));
                if (person != null) return normalRut(person.getString("rut"));
            }
            return null;
        }
        JSONObject user = s.user(call.param("userNC"));
        if (user == null) user = s.user(call.param("userId"));
        return user == null ? null : user.getString("userNC");
    }

    /** A collaborator or validated public user, found by RUT (any format) or by email. */
    private static JSONObject publicPerson(JSONObject seed, String rutOrEmail) throws JSONException {
        if (rutOrEmail == null || rutOrEmail.trim().isEmpty()) return null;
        for (String group : new String[]{"collaborators", "validated"}) {
            JSONArray people = seed.getJSONArray(group);
            for (int i = 0; i < people.length(); i++) {
                JSONObject p = people.getJSONObject(i);
                if (normalRut(p.getString("rut")).equals(normalRut(rutOrEmail)) || p.getString("email").equalsIgnoreCase(rutOrEmail.trim())) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The survey the call names (with its subject, professor and program), offered to its role. */
    private static JSONObject covidSurvey(JSONObject seed, MashupServer.Call call) throws JSONException {
        JSONArray surveys = seed.getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject survey = surveys.getJSONObject(i);
            if (survey.getString("id").equals(call.param("surveyId"))
                    && survey.optString("subjectId").equals(call.param("subjectId"))
                    && survey.optString("professorId").equals(call.param("professorId"))
                    && survey.optString("programCode").equals(call.param("programCode"))) {
                return survey;
            }
        }
        return null;
    }

    private static void storeCovidAnswers(JSONObject seed, String person, JSONObject survey, JSONArray sent) throws JSONException {
        JSONObject answers = answersOf(seed, person, survey.getString("id"));
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            JSONObject item = item(survey.getJSONArray("items"), a.optString("id"));
            if (item == null || "description".equals(item.getString("qtype"))) continue;
            String answer = a.optString("answer", "");
            long timestamp = a.optLong("timestamp", now());
            if (answer.isEmpty() || NULL_ANSWER.equals(answer)) answers.remove(item.getString("id"));
            else answers.put(item.getString("id"), new JSONObject().put("answer", answer).put("timestamp", timestamp));
        }
    }

    private static JSONObject plainAnswers(JSONObject stored) throws JSONException {
        JSONObject plain = new JSONObject();
        for (java.util.Iterator<String> ids = stored.keys(); ids.hasNext(); ) {
            String id = ids.next();
            plain.put(id, stored.getJSONObject(id).optString("answer"));
        }
        return plain;
    }

    /** The result of a published survey: rejected when any visible answer picks a _rejected option. */
    private static JSONObject result(MashupServer s, JSONObject seed, MashupServer.Call call, String person, JSONObject survey) throws JSONException {
        JSONArray items = survey.getJSONArray("items");
        JSONObject answers = plainAnswers(answersOf(seed, person, survey.getString("id")));
        boolean accepted = true;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (isHidden(items, item, answers, true)) continue;
            for (String part : answers.optString(item.getString("id"), "").split("\\|")) {
                if (part.endsWith("_rejected")) accepted = false;
            }
        }
        String name, role;
        if ("public".equals(call.param("roleId"))) {
            JSONObject p = publicPerson(seed, person);
            name = p.getString("name");
            role = p.getString("role");
        } else {
            JSONObject u = s.user(person);
            name = u.getString("name");
            role = u.getString("roleDisplay");
        }
        String certificate = survey.getString("id") + "-" + person;
        return MashupServer.status("OK", null)
                .put("result", accepted ? "accepted" : "rejected")
                .put("result_title", accepted ? "Acceso autorizado" : "Acceso no autorizado")
                .put("result_validity", "Válido hasta " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + " 23:59")
                .put("result_description", accepted ? "<p>Puedes ingresar al campus. Muestra este código en la entrada.</p>"
                        : "<p>No ingreses al campus. Consulta en <a href=\"https://salud.university.example\">salud</a>.</p>")
                .put("result_image", s.image("/images/covid/" + (accepted ? "accepted" : "rejected") + ".png"))
                .put("qr", s.image("/images/covid/qr/" + certificate + ".png"))
                .put("result_certificate_id", certificate)
                .put("downloadUrl", s.url() + "/covid/certificate/" + certificate + ".pdf")
                .put("name", name)
                .put("role", role);
    }

    // ------------------------------------------------------------------ shared

    /** The fields both question lists share: ids, type, statement and dependency. */
    private static JSONObject commonQuestion(JSONArray items, JSONObject item, int index, String surveyId) throws JSONException {
        String parent = item.optString("dependsOn", "");
        int parentIndex = -1;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(parent)) parentIndex = i;
        }
        boolean hasDependents = false;
        for (int i = 0; i < items.length(); i++) {
            if (item.getString("id").equals(items.getJSONObject(i).optString("dependsOn"))) hasDependents = true;
        }
        String statement = item.getString("statement");
        return new JSONObject()
                .put("id", item.getString("id"))
                .put("questionId", surveyId + "-" + (index + 1))
                .put("surveyId", surveyId)
                .put("qtype", item.getString("qtype"))
                .put("questionStatement", statement)
                .put("questionStatementDisplay", statement.replaceAll("<[^>]*>", "").trim())
                .put("mandatory", item.optString("mandatory", "0"))
                .put("hasDependency", String.valueOf(hasDependents))
                .put("dependsOn", parent.isEmpty() ? "null" : parent)
                .put("dependsComparator", item.optString("dependsComparator", ""))
                .put("dependsValue", item.optString("dependsValue", ""))
                .put("indexParent", parentIndex < 0 ? "null" : String.valueOf(parentIndex));
    }

    /**
     * A question is hidden when its parent is hidden, or when the parent's answer does not have
     * (=) or has (!=) the option named dependsValue.
     */
    private static boolean isHidden(JSONArray items, JSONObject item, JSONObject answers, boolean covid) throws JSONException {
        String parentId = item.optString("dependsOn", "");
        if (parentId.isEmpty()) return false;
        JSONObject parent = item(items, parentId);
        if (parent == null || isHidden(items, parent, answers, covid)) return true;
        String value = item.getString("dependsValue");
        String type = null;
        JSONArray options = parent.optJSONArray("options");
        for (int i = 0; covid && options != null && i < options.length(); i++) {
            if (options.getJSONObject(i).getString("name").equals(value)) type = options.getJSONObject(i).getString("type");
        }
        boolean picked = selected(answers.optString(parentId, ""), value, type);
        return "!=".equals(item.optString("dependsComparator")) == picked;
    }

    private static boolean missingMandatory(JSONArray items, JSONObject answers, boolean covid) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ("1".equals(item.optString("mandatory")) && !"description".equals(item.getString("qtype"))
                    && !isHidden(items, item, answers, covid) && answers.optString(item.getString("id"), "").trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether an answer ("a|b") picks the option, by its name or its type. */
    private static boolean selected(String answer, String name, String type) {
        for (String part : answer.split("\\|")) {
            if (part.equals(name) || part.equals(type)) return true;
        }
        return false;
    }

    private static JSONObject item(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    private static String sequence(JSONArray items) throws JSONException {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.length(); i++) b.append(i > 0 ? "," : "").append(items.getJSONObject(i).getString("id"));
        return b.toString();
    }

    private static String join(JSONArray names) throws JSONException {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < names.length(); i++) b.append(i > 0 ? "|" : "").append(names.getString(i));
        return b.toString();
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    private static String normalRut(String rut) {
        return rut == null ? "" : rut.replace(".", "").replace("-", "").trim().toUpperCase();
    }

    /** A Chilean RUT whose last character is the mod-11 check digit of the number before it. */
    static boolean validRut(String rut) {
        String r = normalRut(rut);
        if (r.length() < 2 || !r.substring(0, r.length() - 1).matches("[0-9]+")) return false;
        int sum = 0, factor = 2;
        for (int i = r.length() - 2; i >= 0; i--) {
            sum += (r.charAt(i) - '0') * factor;
            factor = factor == 7 ? 2 : factor + 1;
        }
        int dv = 11 - sum % 11;
        char expected = dv == 11 ? '0' : dv == 10 ? 'K' : (char) ('0' + dv);
        return r.charAt(r.length() - 1) == expected;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
