/*
 * Robolectric tests that play quiz 7 against StandInServer through its cover (StartQuizActivity),
 * question pager (StartActivity) and result (EndQuizActivity), and check the failures when the
 * server is closed, the token is refused or speech cannot be fetched. Robolectric only records a
 * started activity, so next() takes the recorded intent and each following screen is built from it
 * by hand. Every asynchronous result is awaited with waitFor, which idles the main looper between
 * polls.
 */
package com.drarobex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.drarobex.notes.App;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.quiz.constant.BundleConstant;
import com.drarobex.quiz.data.model.AudioConfig;
import com.drarobex.quiz.data.model.Input;
import com.drarobex.quiz.data.model.QuizQuestionDataReqObj;
import com.drarobex.quiz.data.model.TextToSpeechRequestModel;
import com.drarobex.quiz.data.model.Voice;
import com.drarobex.quiz.ui.quizEnd.EndQuizActivity;
import com.drarobex.quiz.ui.quizStart.StartActivity;
import com.drarobex.quiz.ui.quizStart.StartQuizActivity;
import com.drarobex.quiz.ui.speedreading.SpeedTextReadingViewModel;
import com.drarobex.quiz.utils.Status;
import com.drarobex.standin.Server;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Quiz 7 of the stand-in: cover, start, one right and one wrong answer, the result (1.5 stars) and sending it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QuizFlowTest {

    @Test
    public void quizIsFetchedAnsweredAndScoredByTheServer() throws Exception {
        EndQuizActivity end = endOfQuiz7();
        TextView info = end.findViewById(R.id.infoTextTV);
        // The text arrives asynchronously; 1 of 2 matches the one right and one wrong answer that
        // endOfQuiz7 gives.
        waitFor(() -> info.getText().toString().equals("You got 1 of 2 right."));
        assertEquals(View.VISIBLE, end.findViewById(R.id.firstStartIV).getVisibility());
        TextView send = end.findViewById(R.id.positiveBtn);
        assertEquals("Send to teacher", send.getText().toString());
        send.performClick();
        // The send counts as done only once the result screen finishes; if it never does, waitFor
        // fails after about ten seconds.
        waitFor(end::isFinishing);
    }

    /** The result screen opened with no connection: the failed summary request ends the loading with the message. */
    @Test
    public void theResultShowsTheFailureWhenTheServerIsUnreachable() throws Exception {
        // Closing the server before the screen exists makes the summary request it sends on
        // opening fail.
        goOffline();
        Intent intent = new Intent(App.getContext(), EndQuizActivity.class).putExtra(BundleConstant.CONFIG_ID, "c7")
                .putExtra(BundleConstant.ATTEMPT_ID, 1).putExtra(BundleConstant.QUESTION_DATA, new QuizQuestionDataReqObj("1", "t", "d1", "301", "Quiz"));
        EndQuizActivity end = Robolectric.buildActivity(EndQuizActivity.class, intent).setup().get();
        waitFor(() -> snackbarShows(end, "Unable to connect"));
    }

    /** Sending the result with the connection gone: the send ends the loading with the message. */
    @Test
    public void sendingTheResultShowsTheFailureWhenTheServerIsUnreachable() throws Exception {
        EndQuizActivity end = endOfQuiz7();
        TextView send = end.findViewById(R.id.positiveBtn);
        // Waiting for the label lets the result load while the server is still up, so only the
        // send meets the closed server.
        waitFor(() -> send.getText().toString().equals("Send to teacher"));
        goOffline();
        send.performClick();
        waitFor(() -> snackbarShows(end, "Unable to connect"));
    }

    /** Speech asked for while its service cannot be reached: the request ends in an error, not in loading. */
    @Test
    public void speechThatCannotBeFetchedEndsInAnError() throws Exception {
        SpeedTextReadingViewModel speech = new SpeedTextReadingViewModel();
        speech.textToSpeech("k", new TextToSpeechRequestModel(new AudioConfig("MP3", 1.0), new Input("India"), new Voice("en-IN", "en-IN-Standard-A")));
        // Polled until the status is ERROR; a value that stays null or has any other status times
        // the test out.
        waitFor(() -> speech.getResultLiveData().getValue() != null && speech.getResultLiveData().getValue().getStatus() == Status.ERROR);
    }

    /** Quiz 7 played as the parent: one right and one wrong answer, up to its result screen. */
    private static EndQuizActivity endOfQuiz7() throws Exception {
        // The session must exist first: the token put into the intent is read by
        // NoteUtils.getToken after it.
        StandInServer.startWithParentSession();
        Intent intent = new Intent(App.getContext(), StartQuizActivity.class)
                .putExtra(BundleConstant.TOKEN, NoteUtils.getToken(App.getContext())).putExtra(BundleConstant.DEVICE_ID, "d1")
                .putExtra(BundleConstant.USER_ID, "301").putExtra(BundleConstant.TITLE, "Quiz")
                .putExtra(BundleConstant.QUIZ_ID, 7).putExtra(BundleConstant.CONFIG_ID, "c7");
        StartQuizActivity cover = Robolectric.buildActivity(StartQuizActivity.class, intent).setup().get();
        TextView title = cover.findViewById(R.id.tvQuizTitle);
        waitFor(() -> title.getText().toString().equals("Our country"));
        cover.findViewById(R.id.btnStartQuiz).performClick();
        // next() waits for the intent the start click recorded; the question screen is then built
        // from it.
        StartActivity quiz = Robolectric.buildActivity(StartActivity.class, next(cover)).setup().get();

        RecyclerView options = page(quiz, 0).findViewById(R.id.rvDisplayOption);
        // Measured and laid out at 1080 by 1920 by hand so that findViewHolderForAdapterPosition
        // has a holder for position 0; with no layout it gives null.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 1920);
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOption).performClick();  // New Delhi: right
        Home.tap(page(quiz, 0).findViewById(R.id.llContinue));
        // Advancing the main looper's clock by three seconds runs work posted with a delay up to
        // that long, so it has run before page 1 is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ViewGroup blanks = page(quiz, 1).findViewById(R.id.optionFL);
        // Each option whose tag is the string "1" is clicked; "1".equals also copes with children
        // that carry no tag.
        for (int i = 0; i < blanks.getChildCount(); i++) {
            if ("1".equals(blanks.getChildAt(i).getTag())) blanks.getChildAt(i).performClick();  // west: wrong
        }
        page(quiz, 1).findViewById(R.id.llContinue).performClick();
        // The same three-second advance, so delayed work after the last answer has run before
        // next() looks for the started result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        return Robolectric.buildActivity(EndQuizActivity.class, next(quiz)).setup().get();
    }

    @Test
    public void aTokenTheServerDoesNotKnowIsRefused() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(App.getContext(), StartQuizActivity.class).putExtra(BundleConstant.TOKEN, "old").putExtra(BundleConstant.QUIZ_ID, 7);
        StartQuizActivity cover = Robolectric.buildActivity(StartQuizActivity.class, intent).setup().get();
        waitFor(() -> snackbarShows(cover, "Please log in again"));
    }

    /** Closes the stand-in and waits until it no longer takes connections, as when the device loses its connection. */
    private static void goOffline() throws Exception {
        // close() on what Server.start() returns shuts the server down.
        Server.start().close();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("stand-in 443")) t.join(10000);
        }
    }

    private static boolean snackbarShows(Activity activity, String text) {
        // Returns false while no snackbar is shown, so waitFor keeps polling until the message
        // appears.
        TextView shown = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return shown != null && shown.getText().toString().equals(text);
    }

    private static View page(StartActivity quiz, int index) {
        ViewPager pager = quiz.findViewById(R.id.questionViewPager);
        // requireView throws IllegalStateException when the fragment at that index has no view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).requireView();
    }

    private static Intent next(Activity activity) throws Exception {
        // peekNextStartedActivity leaves the intent in place during the wait;
        // getNextStartedActivity then removes it, so a later call sees only an activity started
        // after it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 200 rounds of a 50 ms sleep and a main-looper idle, so at least ten seconds before
        // giving up; a condition already true returns at once with no sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a condition still false after the last round fails with "timed
        // out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
