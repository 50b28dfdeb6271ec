// Stand-in for the app's servers: the quiz service of com.drarobex.quiz (QuizAPI, base https://app.content.example/quiz/,
// RetrofitApiService; answers {"ok","err","data"}; calls carry X-Token = a login's token, X-Device-Id, X-User-Id):
// GET v1/quiz/{quizId}?configId= (the quiz's cover), POST v1/quiz/{quizId}/start (a new attempt with its questions),
// POST v2/quiz/attempt/{attemptId} (the attempt's answers; endQuiz ends it), GET v2/quiz/attempt/{attemptId}/summary
// (the result: right answers -> stars out of 3 in halves, texts and the two buttons' actions) and
// POST v1/quiz/attempt/{attemptId}/send-result ({program = the result id, configId}: the result sent to the teacher).
// First data: data.json "quiz" (quiz 7 "Our country", config c7, an MCQ and a fill-in-the-blank question).
package com.drarobex.standin;

import com.google.gson.*;
import java.util.*;

class Quiz {
    private final Store store;
    private final Map<String, JsonObject> quizzes = new LinkedHashMap<>();
    /** attempt id -> {quizId, userId, answers {question id: [option ids]}, ended, sent} */
    private final Map<String, JsonObject> attempts = new LinkedHashMap<>();
    private int nextAttempt = 1;

    Quiz(Store store, JsonObject data) {
        this.store = store;
        for (JsonElement q : data == null ? new JsonArray() : data.getAsJsonArray("quizzes")) quizzes.put(Store.s(q, "id"), q.getAsJsonObject());
    }

    /** The answer to one quiz path, or null for a path that is not the quiz service's. */
    JsonObject answer(String method, String path, Map<String, String> headers, String body, String query) {
        if (!path.startsWith("/quiz/v")) return null;
        String[] p = path.substring("/quiz/".length()).split("/");
        String configId = query.replaceAll("(^|.*&)configId=([^&]*).*", "$2");
        if (!query.contains("configId=")) configId = null;
        JsonObject b = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String[] login = store.login(headers.getOrDefault("x-token", ""));
        if (login == null) return err("Please log in again");
        if (p.length == 3 && p[1].equals("quiz") && method.equals("GET")) {
            JsonObject quiz = quizzes.get(p[2]);
            if (quiz == null || configId != null && !configId.equals(Store.s(quiz, "configId"))) return err("No such quiz");
            JsonObject d = Store.obj("name", Store.s(quiz, "name"));
            d.add("instruction", quiz.get("instruction"));
            d.add("social", quiz.get("social"));
            d.addProperty("image", Store.s(quiz, "image"));
            JsonObject config = Store.obj("configId", Store.s(quiz, "configId"));
            config.addProperty("questionCount", quiz.getAsJsonArray("questions").size());
            d.add("config", config);
            return ok(d);
        }
        if (p.length == 4 && p[1].equals("quiz") && p[3].equals("start")) {
            JsonObject quiz = quizzes.get(p[2]);
            if (quiz == null) return err("No such quiz");
            String id = String.valueOf(nextAttempt++);
            JsonObject attempt = Store.obj("quizId", p[2]);
            attempt.addProperty("userId", Store.s(b, "userId"));
            attempt.add("answers", new JsonObject());
            attempt.addProperty("ended", false);
            attempt.addProperty("sent", false);
            attempts.put(id, attempt);
            JsonObject d = Store.obj("quizAttemptId", Integer.parseInt(id));
            d.add("questions", quiz.get("questions"));
            return ok(d);
        }
        if (p.length < 4 || !p[1].equals("quiz") || !p[2].equals("attempt")) return null;
        JsonObject attempt = attempts.get(p[3]);
        if (attempt == null) return err("No such attempt");
        JsonObject quiz = quizzes.get(Store.s(attempt, "quizId"));
        if (p.length == 4 && p[0].equals("v2")) {
            JsonObject answers = attempt.getAsJsonObject("answers");
            for (JsonElement e : b.has("submissions") ? b.getAsJsonArray("submissions") : new JsonArray()) {
                if (question(quiz, Store.s(e, "quizQuestionId")) == null) return err("No such question");
                answers.add(Store.s(e, "quizQuestionId"), e.getAsJsonObject().get("answer"));
            }
            if (b.has("endQuiz") && b.get("endQuiz").getAsBoolean()) attempt.addProperty("ended", true);
            return ok(null);
        }
        if (!attempt.get("ended").getAsBoolean()) return err("The quiz is not finished");
        if (p.length == 5 && p[4].equals("summary")) {
            if (configId != null && !configId.equals(Store.s(quiz, "configId"))) return err("No such quiz");
            return ok(summary(p[3], quiz, attempt));
        }
        if (p.length == 5 && p[4].equals("send-result")) {
            if (!Store.s(b, "program").equals("r" + p[3]) || !Store.s(b, "configId").equals(Store.s(quiz, "configId"))) return err("No such result");
            attempt.addProperty("sent", true);
            return ok(null);
        }
        return null;
    }

    /** Stars out of 3 in halves for the share of questions answered right, with texts and the buttons' actions. */
    private JsonObject summary(String attemptId, JsonObject quiz, JsonObject attempt) {
        JsonArray questions = quiz.getAsJsonArray("questions");
        int right = 0;
        for (JsonElement q : questions) {
            JsonElement given = attempt.getAsJsonObject("answers").get(Store.s(q, "questionId"));
            if (given != null && ids(given).equals(ids(q.getAsJsonObject().get("answer")))) right++;
        }
        float star = Math.round(6f * right / questions.size()) / 2f;
        JsonObject d = Store.obj("resultId", "r" + attemptId);
        d.addProperty("headerText", star >= 3 ? "Well done!" : star >= 1.5 ? "Good try!" : "Keep practising!");
        d.addProperty("star", star);
        d.addProperty("infoText", "You got " + right + " of " + questions.size() + " right.");
        boolean sent = attempt.get("sent").getAsBoolean();
        d.add("positiveButton", button(sent ? "Close" : "Send to teacher", sent ? "close" : "submit"));
        d.add("negativeButton", button("Try again", "retry"));
        return d;
    }

    private static JsonObject question(JsonObject quiz, String id) {
        for (JsonElement q : quiz.getAsJsonArray("questions")) if (Store.s(q, "questionId").equals(id)) return q.getAsJsonObject();
        return null;
    }

    private static Set<String> ids(JsonElement list) {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : list.getAsJsonArray()) ids.add(e.getAsString());
        return ids;
    }

    private static JsonObject button(String text, String action) {
        JsonObject o = Store.obj("text", text);
        o.addProperty("action", action);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = Store.obj("ok", true);
        r.addProperty("err", "");
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject err(String message) {
        JsonObject r = Store.obj("ok", false);
        r.addProperty("err", message);
        return r;
    }
}
