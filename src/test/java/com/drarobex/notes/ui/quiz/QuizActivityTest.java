package com.drarobex.notes.ui.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.channel.ChannelActivity;
import com.drarobex.standin.Store;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Answering a quiz note: pick an option per question, submit, see the summary; the answers reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    private Store store;
    /**
     * Set only by open. The timer test uses it to pause, stop and destroy that same activity
     * instance.
     */
    private ActivityController<QuizActivity> controller;

    @Before
    public void logIn() throws Exception {
        store = StandInServer.startWithParentSession();
    }

    /**
     * Builds one question's JSON by string concatenation, with option keys "1" and "2"; correct
     * names the right key. The texts go in unescaped, so they must not hold quotes or backslashes.
     * For example, question("2 + 2 ?", "3", "4", 2) marks "4" as correct.
     */
    private static String question(String text, String a, String b, int correct) {
        return "{\"qinfo\":{\"content\":\"" + text + "\",\"type\":1},\"optionscount\":2,\"options\":{\"1\":{\"content\":\"" + a
                + "\",\"type\":1},\"2\":{\"content\":\"" + b + "\",\"type\":1}},\"answer\":[{\"correctoption\":[" + correct + "]}]}";
    }

    /**
     * The id doubles as local_id and is passed to the screen as noteid. The type argument is
     * written into quiztype: the quiz tests pass 1 and the survey test passes 2.
     */
    private QuizActivity open(String id, int type) {
        Note note = new Note();
        note.id = id;
        note.local_id = id;
        note.note_type = 9;
        note.channel_id = "501";
        note.composer_id = "101";
        note.message = "{\"title\":\"Maths\",\"quiztype\":" + type + ",\"quizstatus\":0,\"questions\":["
                + question("2 + 2 ?", "3", "4", 2) + "," + question("3 + 3 ?", "6", "7", 1) + "]}";
        new NoteRepository(App.getInstance()).saveNote(note);
        Intent intent = new Intent(App.getInstance(), QuizActivity.class).putExtra("noteid", id).putExtra("quizmode", 1);
        controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        return controller.get();
    }

    private static int storedStatus(String id) {
        // Parses the saved note's message back into a Quiz, so a test can see which status the
        // screen persisted.
        return new Gson().fromJson(new NoteRepository(App.getInstance()).getNote(id).message, Quiz.class).getQuizstatus();
    }

    private static void pick(QuizActivity quiz, int option) {
        RecyclerView options = quiz.findViewById(R.id.option_list);
        // Idling first lets the option list lay out, so findViewHolderForAdapterPosition finds a
        // holder instead of returning null.
        shadowOf(Looper.getMainLooper()).idle();
        Home.tap(options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.linLayoutOption));
    }

    /** Taps "next"; the main looper then runs, so the click debouncer takes the next tap. */
    private static void next(QuizActivity quiz) {
        Home.tap(quiz.findViewById(R.id.next_question));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From log-in: the parent opens his group, takes its quiz (three questions), sees the score; the stand-in gets the answers. */
    @Test
    public void answeredQuizIsScoredAndSubmitted() {
        store = Home.logIn("9876500002", "parent1");
        Activity home = Home.open();
        Home.waitFor(() -> Home.shows(home, "Parents of Class 3"));
        Home.click(home.getWindow().getDecorView(), "Parents of Class 3");
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView notes = channel.findViewById(R.id.itemList);
        Home.waitFor(() -> Home.shows(notes, "Science quiz"));
        // Clicks TAKE on each visible row that shows the quiz title. The channel's next started
        // activity is then the quiz screen.
        for (int i = 0; i < notes.getChildCount(); i++) {
            if (Home.shows(notes.getChildAt(i), "Science quiz")) Home.click(notes.getChildAt(i), "TAKE");
        }
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(channel).getNextStartedActivity()).setup().get();
        assertEquals("Which planet is nearest the sun?", quiz.questionText.getText().toString());
        // Option 0 is picked on all three questions, and the summary expects 2 correct. The score
        // text for 2 of 3 (66.7) is "66 %", so the percentage is cut down, not rounded.
        pick(quiz, 0);
        next(quiz);
        pick(quiz, 0);
        next(quiz);
        pick(quiz, 0);
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.quiz_submit_button));

        Intent summary = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(2, summary.getIntExtra("correctanswerscount", -1));
        QuizSummaryActivity shown = Robolectric.buildActivity(QuizSummaryActivity.class, summary).setup().get();
        assertEquals("66 %", shown.scoreTextView.getText().toString());

        Home.runServices();
        Home.waitFor(() -> !store.submissions().isEmpty());
        assertEquals("9004", store.submissions().get(0).get("id").getAsString());
        JsonArray answers = store.submissions().get(0).getAsJsonArray("questioninsfo");
        assertEquals(3, answers.size());
        for (JsonElement answer : answers) assertEquals(0, answer.getAsJsonObject().get("selectedoption").getAsInt());
    }

    @After
    public void tearDown() {
        Home.close();
    }

    @Test
    public void answeredSurveyThanksAndIsQueued() {
        // After submit, a survey opens SurveyWebActivity and leaves a pending server request keyed
        // by its note id.
        QuizActivity survey = open("s7", 2);
        pick(survey, 0);
        next(survey);
        pick(survey, 1);
        survey.onOptionsItemSelected(new RoboMenuItem(R.id.quiz_submit_button));
        assertEquals(SurveyWebActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new ServerRequestRepository(App.getInstance()).requestIdExists("s7"));
    }

    @Test
    public void unansweredQuestionsBlockTheSubmit() {
        QuizActivity quiz = open("q8", 1);
        pick(quiz, 0);
        // Only the first of the two questions is answered, so submit shows an alert, keeps the
        // next button visible and starts no activity.
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.quiz_submit_button));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.next_question).getVisibility());
        assertTrue(shadowOf(quiz).getNextStartedActivity() == null);
        RecyclerView strip = quiz.findViewById(R.id.question_list);  // the numbers strip: one tap goes to question 2
        Home.tap(strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bg));
        assertEquals("3 + 3 ?", quiz.questionText.getText().toString());
    }

    /** A quiz left unsubmitted stays aborted: its countdown does not submit it once the screen is gone. */
    @Test
    public void leftQuizIsNotSubmittedByItsTimer() {
        QuizActivity quiz = open("q9", 1);
        pick(quiz, 1);
        next(quiz);
        pick(quiz, 0);
        // Destroying through the controller and then advancing the looper 80 seconds lets any
        // pending countdown fire. The stored status must still be aborted.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertEquals(Quiz.QUIZ_ABORTED, storedStatus("q9"));
    }

    /** Back, confirmed with a question still unanswered, aborts: the screen closes and the quiz is stored as aborted. */
    @Test
    public void abortWithUnansweredQuestionCloses() {
        QuizActivity quiz = open("q10", 1);
        pick(quiz, 0);
        quiz.onBackPressed();
        // The dialog's positive button confirms the abort. Idling runs the posted work before the
        // finishing and stored-status checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quiz.isFinishing());
        assertEquals(Quiz.QUIZ_ABORTED, storedStatus("q10"));
    }
}
