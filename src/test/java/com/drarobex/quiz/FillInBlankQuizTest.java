/*
 * Starts StartActivity on one FILL_IN_BLANK question built in code and passed in the intent as the
 * quiz result. The first test clicks the option tagged with the correct id, checks the blank shows
 * its text, taps Check and polls the Room database until the answer is stored. The second destroys
 * the screen right after Check and then idles past the delayed step. The third registers a sound
 * that is slow to prepare in ShadowMediaPlayer, checks that Play returns without the clock moving,
 * and checks the sound starts later.
 */
package com.drarobex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;
import com.drarobex.notes.App;
import com.drarobex.notes.ui.Home;
import com.drarobex.quiz.constant.BundleConstant;
import com.drarobex.quiz.data.model.BaseUrlsModel;
import com.drarobex.quiz.data.model.OptionDataModel;
import com.drarobex.quiz.data.model.QuestionDataModel;
import com.drarobex.quiz.data.model.QuizQuestionDataModel;
import com.drarobex.quiz.data.model.QuizQuestionDataReqObj;
import com.drarobex.quiz.data.model.QuizQuestionResultModel;
import com.drarobex.quiz.database.AppDataBase;
import com.drarobex.quiz.database.table.QuizDataSubmitTableEntity;
import com.drarobex.quiz.ui.quizStart.StartActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A fill-in-the-blank question: pick an option, Check, then the answer is kept in the local store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FillInBlankQuizTest {

    @Test
    public void answerIsCheckedAndKeptOnTheDevice() throws Exception {
        // Option ids later serve as view tags. The correct-answer list holds "2", so "east" is the
        // right pick.
        ArrayList<OptionDataModel> options = new ArrayList<>(Arrays.asList(
                new OptionDataModel("1", "west", null, false, false, false, false, false),
                new OptionDataModel("2", "east", null, false, false, false, false, false)));
        // The chosen option's text fills the _BLANK marker. The stored row must carry question id
        // 71.
        QuestionDataModel question = new QuestionDataModel(71, "Fill in the blank", "The sun rises in the _BLANK",
                "FILL_IN_BLANK", null, null, new ArrayList<>(Arrays.asList("2")), options, null, false, false, true,
                new ArrayList<>(), new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>()),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null));
        // Quiz id 5 is the id the stored submissions are looked up by below.
        QuizQuestionResultModel started = new QuizQuestionResultModel(true, "",
                new QuizQuestionDataModel(5, new ArrayList<>(Arrays.asList(question))), null);
        Intent intent = new Intent(App.getContext(), StartActivity.class)
                .putExtra(StartActivity.EXTRA_QUIZ_RESULT, started)
                .putExtra(BundleConstant.QUESTION_DATA, new QuizQuestionDataReqObj("l1", "t1", "d1", "201", "Quiz"))
                .putExtra(BundleConstant.QUIZ_ID, 7).putExtra(BundleConstant.CONFIG_ID, "c1");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup optionViews = activity.findViewById(R.id.optionFL);
        // Options are matched by a tag equal to the option id, so only "east" is clicked.
        for (int i = 0; i < optionViews.getChildCount(); i++) {
            if ("2".equals(optionViews.getChildAt(i).getTag())) optionViews.getChildAt(i).performClick();
        }
        assertEquals("east", ((TextView) activity.findViewById(R.id.fillInBlankTextTV)).getText().toString());
        assertTrue(Home.shows(activity.findViewById(R.id.llContinue), "Check"));  // the bar a user taps reads Check
        Home.tap(activity.findViewById(R.id.llContinue));
        // Advances the looper clock three seconds so the delayed work that Check posts gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<QuizDataSubmitTableEntity> kept = new ArrayList<>();
        // Room refuses queries on the main thread by default, so each poll runs on a single-thread
        // executor. It tries up to 100 times, 50 ms apart.
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            Thread.sleep(50);
            kept = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> AppDataBase.Companion.getDatabase(App.getContext()).quizSubmitDao().getSubmissions(5)).get();
        }
        // Exactly one row for quiz 5, holding question 71 and the chosen option id "2".
        assertEquals(1, kept.size());
        assertEquals(71, kept.get(0).getQuizQuestionId());
        assertEquals("2", kept.get(0).getAnswer());
    }

    /** Leaving within the two seconds after Check does not crash (the delayed advance once ran on the closed screen). */
    @Test
    public void leavingRightAfterCheckDoesNotCrash() {
        QuestionDataModel question = new QuestionDataModel(72, "Fill in the blank", "The sun rises in the _BLANK",
                "FILL_IN_BLANK", null, null, new ArrayList<>(Arrays.asList("2")),
                new ArrayList<>(Arrays.asList(new OptionDataModel("2", "east", null, false, false, false, false, false))),
                null, false, false, true, new ArrayList<>(), new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>()),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null));
        // Uses McqQuizTest.start, which wraps the question in quiz 9 and idles once after setup.
        ActivityController<StartActivity> controller = McqQuizTest.start(question);
        ViewGroup optionViews = controller.get().findViewById(R.id.optionFL);
        for (int i = 0; i < optionViews.getChildCount(); i++) {
            if ("2".equals(optionViews.getChildAt(i).getTag())) optionViews.getChildAt(i).performClick();
        }
        Home.tap(controller.get().findViewById(R.id.llContinue));
        // The screen is taken down before the delayed step runs. Idling three seconds afterwards
        // makes that step run against a destroyed activity; the test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Play on a question whose sound is slow to load returns at once and the sound plays once loaded (the tap once held the screen while it loaded). */
    @Test
    public void slowSoundDoesNotHoldTheScreen() {
        // MediaInfo(3000, 5000) gives a 3000 ms sound that takes 5000 ms to prepare, so
        // preparation completes only when the clock moves five seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.invalid/sun.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 5000));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer created, so the one the screen made can be checked afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The base URL plus "sun.mp3" must equal the data source registered above; otherwise the
        // shadow has no media info for it.
        QuestionDataModel question = new QuestionDataModel(73, "Fill in the blank", "The sun rises in the _BLANK",
                "FILL_IN_BLANK", null, "sun.mp3", new ArrayList<>(Arrays.asList("2")),
                new ArrayList<>(Arrays.asList(new OptionDataModel("2", "east", null, false, false, false, false, false))),
                new BaseUrlsModel("https://audio.invalid/", null, 0.75f), false, false, true, new ArrayList<>(),
                new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>()),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null));
        StartActivity activity = McqQuizTest.start(question).get();

        // Robolectric's clock moves only when the looper is advanced or a synchronous prepare
        // waits out its delay. An unchanged uptime therefore shows the tap returned at once.
        long before = SystemClock.uptimeMillis();
        Home.tap(activity.findViewById(R.id.soundWithTextMediaPlayIcon));
        assertEquals("the tap returns while the sound loads", before, SystemClock.uptimeMillis());
        // Five seconds cover the preparation delay, after which the first created player must be
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(players.get(0).isPlaying());
    }
}
