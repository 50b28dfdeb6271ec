/*
 * Tests StartActivity on single multiple-choice questions through start, which wraps the question
 * in quiz 9, builds the activity and idles once; open returns just the activity. The tests cover
 * an option pick and Check storing the answer, the Play and Slow icons keeping their pictures, a
 * sound whose loading throws, Slow after Play on a reference page, a reference sound slow to load,
 * and leaving right after Check. openReferencePage adds a ReferMaterialNativeFragment on top of
 * the question. Each ShadowMediaPlayer data source is registered before the screen tries to load
 * it.
 */
package com.drarobex.quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.drarobex.notes.App;
import com.drarobex.notes.ui.Home;
import com.drarobex.quiz.constant.BundleConstant;
import com.drarobex.quiz.data.model.BaseUrlsModel;
import com.drarobex.quiz.data.model.OptionDataModel;
import com.drarobex.quiz.data.model.PagesDataModel;
import com.drarobex.quiz.data.model.QuestionDataModel;
import com.drarobex.quiz.data.model.QuizQuestionDataModel;
import com.drarobex.quiz.data.model.QuizQuestionDataReqObj;
import com.drarobex.quiz.data.model.QuizQuestionResultModel;
import com.drarobex.quiz.database.AppDataBase;
import com.drarobex.quiz.database.table.QuizDataSubmitTableEntity;
import com.drarobex.quiz.ui.quizStart.StartActivity;
import com.drarobex.quiz.ui.referMaterial.ReferMaterialNativeFragment;
import java.io.IOException;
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

/** A multiple-choice question: pick an option, Check marks it, and the answer is kept on the device; its sound controls keep their pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class McqQuizTest {

    @Test
    public void pickedOptionIsCheckedAndKept() throws Exception {
        // The correct-answer list holds "1", so Delhi is the right option. 81 is the question id.
        ArrayList<OptionDataModel> options = new ArrayList<>(Arrays.asList(
                new OptionDataModel("1", "Delhi", null, false, false, false, false, false),
                new OptionDataModel("2", "Mumbai", null, false, false, false, false, false)));
        QuestionDataModel question = new QuestionDataModel(81, "Capital", "The capital of India is", "MCQ", null, null,
                new ArrayList<>(Arrays.asList("1")), options, null, false, false, true,
                new ArrayList<>(), new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>()),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null));
        StartActivity activity = open(question);

        // Laying the list out at 1080x1920 creates its view holders, so position 0 has a view to
        // click.
        RecyclerView list = activity.findViewById(R.id.rvDisplayOption);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Clicks the text of the first option, Delhi, which is the correct one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Home.tap(activity.findViewById(R.id.llContinue));
        // Advances three seconds so the work posted after Check runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(true, options.get(0).isCorrect());

        List<QuizDataSubmitTableEntity> kept = new ArrayList<>();
        // Polls quiz 9's submissions (the id start gives every question) on a single-thread
        // executor, keeping the Room query off the main thread. It tries up to 100 times, 50 ms
        // apart.
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            Thread.sleep(50);
            kept = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> AppDataBase.Companion.getDatabase(App.getContext()).quizSubmitDao().getSubmissions(9)).get();
        }
        assertEquals(1, kept.size());
        assertEquals("1", kept.get(0).getAnswer());
    }

    /** After Slow then Play on a sound-only question, Play and Slow each keep their own picture (playAudio once swapped them). */
    @Test
    public void playAndSlowKeepTheirPictures() {
        String audio = "https://audio.invalid/q1.mp3";
        // A 3000 ms sound with no preparation delay, registered under the string that the
        // question's base URL and file name combine to.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A null title, empty text and a sound file. The test then reads the sound-and-image Play
        // and Slow icons.
        QuestionDataModel question = new QuestionDataModel(82, null, "", "MCQ", null, "q1.mp3",
                new ArrayList<>(Arrays.asList("1")),
                new ArrayList<>(Arrays.asList(new OptionDataModel("1", "Cat", null, false, false, false, false, false))),
                new BaseUrlsModel("https://audio.invalid/", null, 0.75f), false, false, true,
                new ArrayList<>(), new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>()),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null));
        StartActivity activity = open(question);
        ImageView play = activity.findViewById(R.id.soundAndImageMediaPlayIcon);
        ImageView slow = activity.findViewById(R.id.soundAndImageMediaSlowIcon);
        // The order under test is Slow, then Play. Each icon's picture is identified by the
        // drawable resource it was created from.
        Home.tap(slow);
        Home.tap(play);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play shows its Play picture", R.drawable.ic_big_play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("Slow shows its Slow picture", R.drawable.ic_slow_media_unactive_icon, shadowOf(slow.getDrawable()).getCreatedFromResId());
    }

    /** A sound that cannot be loaded leaves the question as it is (playAudio once retried it until the stack ran out). */
    @Test
    public void soundThatCannotBeLoadedIsNotRetriedForever() {
        String audio = "https://audio.invalid/gone.mp3";
        // Setting this data source always throws IOException, so every attempt to load the sound
        // fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new IOException("unreachable"));
        StartActivity activity = open(new QuestionDataModel(83, null, "", "MCQ", null, "gone.mp3",
                new ArrayList<>(Arrays.asList("1")),
                new ArrayList<>(Arrays.asList(new OptionDataModel("1", "Cat", null, false, false, false, false, false))),
                new BaseUrlsModel("https://audio.invalid/", null, 0.75f), false, false, true,
                new ArrayList<>(), new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>()),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null)));
        ImageView play = activity.findViewById(R.id.soundAndImageMediaPlayIcon);
        Home.tap(play);
        shadowOf(Looper.getMainLooper()).idle();
        // The test reaching this line means the tap returned. Play must still show its Play
        // picture.
        assertEquals(R.drawable.ic_big_play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** Slow after Play on a reference page plays its sound again (reset had dropped the source, so Slow only stopped it). */
    @Test
    public void slowAfterPlayPlaysTheReferenceSoundAgain() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.invalid/story.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener runs once for each MediaPlayer created, so players.get(0) is the first one,
        // made by the page.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // With EMULATE, the shadow checks each call against the player's state the way a
            // device would.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);  // a call in the wrong state fails, as on a device
            players.add(shadow);
        });
        QuestionDataModel question = new QuestionDataModel(85, "Read", "The story", "MCQ", null, null,
                new ArrayList<>(Arrays.asList("1")),
                new ArrayList<>(Arrays.asList(new OptionDataModel("1", "Cat", null, false, false, false, false, false))),
                null, false, false, true, new ArrayList<>(), new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>(Arrays.asList(
                        new PagesDataModel(null, null, "https://audio.invalid/", "story.mp3", null, 0.5f, null, null, null, null)))),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null));
        StartActivity activity = open(question);
        // Opens the question's first page on top of the quiz screen.
        View page = openReferencePage(activity, question.getContextContentDataModel().getPages().get(0));

        // After questionIV and then secondSlowMediaIV are tapped, the first player must be in
        // STARTED, not merely stopped.
        Home.tap(page.findViewById(R.id.questionIV));
        shadowOf(Looper.getMainLooper()).idle();
        Home.tap(page.findViewById(R.id.secondSlowMediaIV));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    /** Play on a reference page whose sound is slow to load returns at once and the sound plays once loaded (the press once held the screen while it loaded). */
    @Test
    public void slowReferenceSoundDoesNotHoldTheScreen() {
        // The same sound, but with a 5000 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.invalid/story.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 5000));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        StartActivity activity = open(new QuestionDataModel(86, "Read", "The story", "MCQ", null, null,
                new ArrayList<>(Arrays.asList("1")),
                new ArrayList<>(Arrays.asList(new OptionDataModel("1", "Cat", null, false, false, false, false, false))),
                null, false, false, true, new ArrayList<>(), new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>()),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null)));
        // The page is built in the test and is not taken from the question, whose page list is
        // empty.
        View page = openReferencePage(activity, new PagesDataModel(null, null, "https://audio.invalid/", "story.mp3", null, 0.5f, null, null, null, null));

        // An unchanged uptime shows the press returned before the preparation delay ran out.
        long before = SystemClock.uptimeMillis();
        Home.tap(page.findViewById(R.id.questionIV));
        assertEquals("the press returns while the sound loads", before, SystemClock.uptimeMillis());
        // Five seconds of looper time cover the delay. After that the first player must be in
        // STARTED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    /** Leaving within the two seconds after Check does not crash (the delayed advance once ran on the closed screen). */
    @Test
    public void leavingRightAfterCheckDoesNotCrash() {
        ArrayList<OptionDataModel> options = new ArrayList<>(Arrays.asList(
                new OptionDataModel("1", "Delhi", null, false, false, false, false, false)));
        // A question with one correct option is enough to reach Check.
        ActivityController<StartActivity> controller = start(new QuestionDataModel(84, "Capital", "The capital of India is",
                "MCQ", null, null, new ArrayList<>(Arrays.asList("1")), options, null, false, false, true,
                new ArrayList<>(), new com.drarobex.quiz.data.model.ReferMaterialModel(""),
                new com.drarobex.quiz.data.model.ContextContentDataModel(new ArrayList<>()),
                new com.drarobex.quiz.data.model.ContentInfoModel(null, null, null)));
        RecyclerView list = controller.get().findViewById(R.id.rvDisplayOption);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Home.tap(controller.get().findViewById(R.id.llContinue));
        // Destroying the screen before the delayed step leaves that step to run on a destroyed
        // activity during the three-second idle. The test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Shows a page of reference material over the question, with the arguments ReferNativeMaterialDialog gives each page. */
    private static View openReferencePage(StartActivity activity, PagesDataModel pageData) {
        // The fragment gets its page through the PAGES_DATA argument set below.
        ReferMaterialNativeFragment page = new ReferMaterialNativeFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(BundleConstant.PAGES_DATA, pageData);
        page.setArguments(arguments);
        // commitNow adds the page over the activity's content at once, so its view exists when
        // requireView runs and requireView does not throw.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page.requireView();
    }

    /**
     * For tests that need only the activity and not its controller.
     */
    private static StartActivity open(QuestionDataModel question) {
        return start(question).get();
    }

    /** Opens the quiz screen on this one question, as the quiz start hands it over. */
    static ActivityController<StartActivity> start(QuestionDataModel question) {
        // Quiz id 9 and fixed request values wrap the single question.
        // pickedOptionIsCheckedAndKept reads its stored answer by that id 9.
        Intent intent = new Intent(App.getContext(), StartActivity.class)
                .putExtra(StartActivity.EXTRA_QUIZ_RESULT, new QuizQuestionResultModel(true, "",
                        new QuizQuestionDataModel(9, new ArrayList<>(Arrays.asList(question))), null))
                .putExtra(BundleConstant.QUESTION_DATA, new QuizQuestionDataReqObj("l1", "t1", "d1", "201", "Quiz"));
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
        // Idles once so work posted during setup has run before a test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
