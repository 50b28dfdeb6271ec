/*
 * Drives a quiz screen from a note whose message holds the quiz as JSON. The constructor parses
 * the quiz, counts a hit, moves a received quiz to started, saves it, shows the first question and
 * starts a countdown unless the quiz is a survey or already completed. Navigation, option clicks
 * and the Timer inner class all change the in-memory Quiz, and submission goes through
 * selectOption, which scores the answers and hands a result Bundle to the view. saveQuiz writes
 * the quiz back to the note and may queue an upload. LoadImageCallback caches downloaded question
 * images as files.
 */
package com.drarobex.notes.ui.quiz;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.quiz.Question;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.database.model.quiz.QuizUploaderObject;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.ImageUploaderUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;

import retrofit.RestAdapter;

public class QuizPresenterImpl implements QuizOptionsAdapter.OptionClicked,
        QuizPresenter, QuizQuestionsAdapter.QuestionClickListener {
    /**
     * Index of the question on screen. showQuestion keeps it in step with currentQuestion.
     */
    int currentIndex = 0;
    /**
     * Counts questions whose selection went from none (-1) to an option during this session. It is
     * used only in the abort dialog's "x/y" text.
     */
    int answeredCount = 0;
    int questionCount;
    /**
     * Quiz status as stored, before the constructor moves RECEIVED to STARTED. It decides how
     * saveQuiz merges data and whether it uploads.
     */
    int initialStatus;
    boolean isSurvey = false;
    Question currentQuestion;
    /**
     * Milliseconds the Timer starts from: the full duration, or the saved remaining time for an
     * aborted quiz.
     */
    long remainingTime;
    QuizView view;
    QuizOptionsAdapter optionsAdapter;
    QuizQuestionsAdapter questionsAdapter;
    Note note;
    /**
     * Set once selectOption submits, so Timer.onFinish does not submit a second time.
     */
    boolean finished = false;
    /**
     * Set only by Timer.onFinish, so an automatic submit skips the unanswered-question check.
     */
    boolean timeUp = false;
    Timer timer;
    Quiz quiz;
    /**
     * Wall-clock millis when timing of the current question started. Each question switch and
     * stats update resets it.
     */
    long questionStartTime = new Date().getTime();
    private NotesAPI notesApi;
    /**
     * False for surveys and completed quizzes, where the back action saves and leaves without the
     * abort dialog.
     */
    boolean abortable = true;
    private RestAdapter restAdapter;
    /** Picasso holds its targets weakly, so the pending question image callback is kept here. */
    private LoadImageCallback questionImageCallback;

    public QuizPresenterImpl(QuizView view, int mode) {
        this.view = view;
        // The note id comes from view.getSelectedAnswer(). The whole quiz lives in that note's
        // message.
        this.note = new NoteRepository(App.getContext())
                .getNote(view.getSelectedAnswer());
        UoloLogger.info("QuizPresenter",
                "note is null in Constructor :: " + (note == null) + " " +
                        view.getSelectedAnswer());
        UoloLogger.info("QuizPresenter", note.message);

        // Works on a parsed copy. Nothing reaches storage until saveQuiz serialises it back into
        // note.message.
        this.quiz = new Gson().fromJson(note.message, Quiz.class);
        // Mode 2 (replay) clears every selection before the status is read, so old answers are not
        // shown.
        if (mode == 2) {
            prepareForReplay();
        }


        // Captured before the status change below, so saveQuiz can still tell whether the quiz was
        // already completed when opened.
        initialStatus = quiz.getQuizstatus();

        if (quiz.getQuizstatus() == Quiz.QUIZ_RECEIVED)
            this.quiz.setQuizstatus(Quiz.QUIZ_STARTED);

        quiz.setHits(quiz.getHits() + 1);

        // Question count is reset to the list size, because the loops here go up to
        // getQuestioncount() while indexing the list.
        quiz.setQuestioncount(quiz.getQuestions().size());
        // Persists the new status and hit count at once. saveQuiz may also call uploadResults.
        saveQuiz();
        NoteUtils.printQuiz(quiz);

        view.showError(quiz.getTitle());

        // A quiz stored as aborted resumes from the remaining time that Timer.onTick recorded. Any
        // other status restarts the full duration.
        if (quiz.getQuizstatus() != Quiz.QUIZ_ABORTED)
            remainingTime = quiz.getDuration();
        else
            remainingTime = quiz.getRemainingtime();

        questionCount = quiz.getQuestioncount();

        optionsAdapter = new QuizOptionsAdapter(this, mode, 0,
                quiz.getQuiztype());
        questionsAdapter = new QuizQuestionsAdapter(this);
        view.setOptionsAdapter(optionsAdapter);

        questionsAdapter.setQuestions(quiz.getQuestions());
        view.setQuestionsAdapter(questionsAdapter);

        isSurvey = quiz.quiztype == Quiz.TYPE_SURVEY;

        if (isSurvey) {
            view.showResults();
        }
        // At this point currentQuestion is still null, so showQuestion credits no time to a
        // previous question.
        showQuestion(0);
        timer = new Timer(remainingTime);
        // Surveys and completed quizzes skip the countdown and can't be aborted. A survey
        // therefore calls view.showResults() twice.
        if (isSurvey || quiz.getQuizstatus() >= Quiz.QUIZ_COMPLETED) {
            view.showResults();
            abortable = false;
        } else {
            timer.start();
        }
        if (mode == 3) {
            view.hideProgress();
        }

        restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://notes-server.example/")
                .build();

        notesApi = restAdapter.create(NotesAPI.class);

    }

    // Prepare quiz for replay
    private void prepareForReplay() {
        UoloLogger.info("QuizPresenter", "preparing for replay.");

        // Every question gets selectedoption -1 and every option's selected flag cleared.
        // prepareQuestion runs before getOptionsnew is read, as it does everywhere in this class.
        for (int i = 0; i < quiz.getQuestions().size(); i++) {
            quiz.getQuestion(i).setSelectedoption(-1);
            for (int j = 0; j < quiz.getQuestion(i).getOptionscount(); j++) {
                quiz.getQuestion(i).prepareQuestion();
                quiz.getQuestion(i).getOptionsnew().get(j).setIsThisOptionSelected(false);
            }

        }

        UoloLogger.info("QuizPresenter",  "After preparing for replay :: "+ new Gson().toJson(quiz));
    }

    /**
     * Moves forward one question unless already on the last. The direction must be set here:
     * currentIndex has already moved, so showQuestion sees old and new index as equal and falls
     * back to this field (e.g. 2→3 calls showQuestion(3) with index 3).
     */
    @Override
    public void detachView() {
        if (currentIndex != questionCount - 1) {
            currentIndex++;
            optionsAdapter.animationDirection = 2;

            showQuestion(currentIndex);
        }
    }

    /**
     * Moves back one question unless on the first. Direction 1 is set before the call for the same
     * reason as in detachView.
     */
    @Override
    public void loadQuestions() {
        if (currentIndex != 0) {
            currentIndex--;
            optionsAdapter.animationDirection = 1;
            showQuestion(currentIndex);
        }
    }

    /**
     * Returns false at the first question with selectedoption -1. If the scan throws, the
     * exception is logged to Crashlytics and the method returns true, so submission goes ahead.
     */
    public boolean allQuestionsAnswered() {
        try {
            for (int i = 0; i < quiz.getQuestioncount(); i++) {
                if (quiz.getQuestions().get(i).getSelectedoption() == -1)
                    return false;
            }
        } catch (Exception ex) {
            UoloLogger.info("QuizPresenter", ex.toString());
            // logging exception to crashlytics
            Crashlytics.logException(NoteUtils.logExceptionOnCrashlytics(App.getContext(), ex, null));
        }
        return true;
    }

    @Override
    public void selectOption(int status) {

        // If any question is unanswered, the view is reset and nothing is saved or scored. This
        // does not apply to abort or to the timer running out, which submit as they are.
        if (!allQuestionsAnswered() && status != Quiz.QUIZ_ABORTED && !timeUp) {
            view.resetQuiz();
        } else {
            // Status is set before saveQuiz so that a completed status takes the merge path there.
            quiz.setQuizstatus(status);
            UoloLogger.info("QuizPresenter", "note is null :: " + (note == null));
            quiz.setLastupdatedat(new Date().getTime());
            saveQuiz();
            // Score and correct always rise together, and all counts stay 0 for a survey.
            int score = 0;
            int correct = 0;
            int wrong = 0;
            if (quiz.quiztype != Quiz.TYPE_SURVEY) {
                for (int i = 0; i < quiz.getQuestioncount(); i++) {
                    Log.i("QuizPresenter", quiz.getQuestions().get(i).getSelectedoption() + 1 + " " + quiz
                            .getQuestion(i).getAnswer()[0].getCorrectoption()[0]);
                    // selectedoption is 0-based and correctoption 1-based, so selecting option 2
                    // matches a correct option of 3. Only the first correct option of the first
                    // answer is checked. An unanswered question (-1) is never counted as wrong.
                    if (quiz.getQuestion(i).getSelectedoption() + 1 == quiz
                            .getQuestion(i).getAnswer()[0].getCorrectoption()[0]) {
                        correct++;
                        score++;
                    } else if (quiz.getQuestions().get(i).getSelectedoption() != -1)
                        wrong++;

                }
            }

            // These keys are the ones QuizSummary.showResults reads.
            Bundle args = new Bundle();
            args.putInt("correctanswerscount", correct);
            args.putInt("wronganswerscount", wrong);
            args.putInt("score", score);
            args.putInt("totalquestionscount", quiz.getQuestioncount());
            args.putString("noteid", note.id);

            // Set before the view callbacks so a later Timer.onFinish does nothing.
            finished = true;
            // A completed quiz calls loadQuiz(args, true). A completed survey gets a toast and
            // showNextQuestion. Every other status, including abort, calls loadQuiz(args, false).
            // A timeout submits as completed.
            if (status == Quiz.QUIZ_COMPLETED && quiz.quiztype == Quiz.TYPE_QUIZ) {
                view.loadQuiz(args, true);
            } else if (status == Quiz.QUIZ_COMPLETED && quiz.quiztype == Quiz.TYPE_SURVEY) {
                Toast.makeText(App.getContext(), "Thank you for submitting survey.", Toast.LENGTH_LONG).show();
                view.showNextQuestion();
            } else {
                view.loadQuiz(args, false);
            }
        }
    }

    public void showQuestion(int i) {
        // Submit is enabled only on the last question. Progress is shown only on the first.
        if (i == questionCount - 1)
            view.setSubmitEnabled(true);
        else
            view.setSubmitEnabled(false);

        if (i == 0) {
            view.showProgress(true);
        } else {
            view.showProgress(false);
        }

        // The old index is kept so the old and new positions can pick the slide direction below.
        int index = currentIndex;

        // Time since questionStartTime belongs to the question being left.
        if (currentQuestion != null) {
            currentQuestion.setTimetaken(currentQuestion.getTimetaken()
                    + (new Date().getTime() - questionStartTime));
            questionStartTime = new Date().getTime();
        }

        currentIndex = i;
        // prepareQuestion runs before Qinfo and options are read, here and in the adapter call
        // below.
        currentQuestion = quiz.getQuestions().get(currentIndex);
        currentQuestion.prepareQuestion();


        // Moving forward uses direction 2 and text mode 1, moving back uses 1 and 2. When the
        // indexes are equal, the mode follows the stored direction.
        if (index < i) {
            optionsAdapter.animationDirection = 2;
            view.setOptionText(currentQuestion.getQinfo().getContent(), 1);
        } else if (index > i) {
            optionsAdapter.animationDirection = 1;
            view.setOptionText(currentQuestion.getQinfo().getContent(), 2);
        } else {
            if (optionsAdapter.animationDirection == 1)
                view.setOptionText(currentQuestion.getQinfo().getContent(), 2);
            else
                view.setOptionText(currentQuestion.getQinfo().getContent(), 1);
        }

        /*if we have an image*/
        if (!TextUtils.isEmpty(currentQuestion.getQinfo().getMmPath())) {
            view.getQuestionImage().setVisibility(View.VISIBLE);

            /*check for local path of image*/
            if (!TextUtils.isEmpty(currentQuestion.getQinfo().getMmLocalPath())) {
                UoloLogger.info("QuizPresenter", "local path is available. " + currentQuestion
                        .getQinfo().getMmLocalPath());

                Picasso.with(App.getContext()).load(new File(currentQuestion
                        .getQinfo().getMmLocalPath())).placeholder(R.drawable.uolo_loading_shape)
                        .error(R.drawable.quiz)
                        .into(view.getQuestionImage());
            } else {
                /*load image*/
                loadImageForQuestion(currentQuestion
                                .getQinfo().getMmPath(),
                        view.getQuestionImage());
            }
        } else
            view.getQuestionImage().setVisibility(View.GONE);


        // Counts a visit to question i and restarts timing from now.
        updateQuestionStats(i);
        // The question's current selection is passed along, so a revisited question shows its
        // earlier answer.
        optionsAdapter.setOptions(currentQuestion.getOptionsnew(),
                currentQuestion.getSelectedoption(), this.currentIndex);
        // setSelectedPosition refreshes only the previously highlighted chip. notifyItem refreshes
        // the new one.
        questionsAdapter.setSelectedPosition(i);
        questionsAdapter.notifyItem(i);
    }

    /**
     * Called by Timer.onTick with the formatted remaining time.
     */
    public void updateTimerText(String text) {
        view.setQuestionText(text);
    }

    @Override
    public void onOptionSelected(int i) {
        Log.i("QuizPresenter", "question: " + currentIndex + " selectedOption:" + i);
        // answeredCount changes only when a selection goes from none to some or back. Switching
        // from option 1 to option 3 leaves it unchanged, while -1 to 0 adds one.
        int old = currentQuestion.getSelectedoption();
        currentQuestion.setSelectedoption(i);

        if (currentQuestion.getSelectedoption() != -1 && old == -1) {
            answeredCount++;
        } else if (currentQuestion.getSelectedoption() == -1 && old != -1) {
            answeredCount--;
        }

        // Redraws this question's chip so its answered state shows.
        questionsAdapter.notifyItem(currentIndex);

        if (isSurvey) {
        }

    }

    /**
     * Returns the first correct option of the current question (1-based, as compared in
     * selectOption), or -1 when it has no answer.
     */
    @Override
    public int getCurrentPosition() {
        if (currentQuestion.getAnswer() != null && currentQuestion.getAnswer().length > 0)
            return currentQuestion.getAnswer()[0].getCorrectoption()[0];
        else
            return -1;
    }

    @Override
    public void onOptionImageSaved(int questionIndex, int optionIndex, String path) {


        // Updates only the in-memory option. The path reaches storage at the next saveQuiz or
        // image save.
        quiz.getQuestion(questionIndex).getOptionsnew().get(optionIndex).setMmLocalPath(path);
        UoloLogger.info("QuizPresenter", "Option path updated :: " + questionIndex + " " + optionIndex + "" +
                " " + path);
    }

    @Override
    public void onQuestionClick(int i) {
        showQuestion(i);
    }

    public String formatTime(long timeInMills) {
        // Example: 3,725,000 ms is 3725 s, giving 62 min 5 s, then 1 h 2 min, so the result is
        // "01:02:05". Under a minute, 45,000 ms gives "45 seconds". 90,000 ms gives "01:30". Hours
        // of 10 or more are not padded.
        long timeInSecond = timeInMills / 1000;
        long seconds;
        long minutes;
        long hours;
        String text = "";
        //getting normal time format i.e minutes and seconds
        minutes = timeInSecond / 60;
        seconds = timeInSecond % 60;

        //converting above time format to hours minutes and seconds
        hours = minutes / 60;
        minutes = minutes % 60;

        if (hours != 0) {
            if (hours < 10)
                text = "0" + hours + ":";
            else
                text = hours + ":";
        }

        if (minutes == 0 && hours == 0)
            return seconds + " seconds";
        else if (minutes < 10 && seconds < 10)
            return text + "0" + minutes + ":0" + seconds;
        else if (minutes < 10 && seconds >= 10)
            return text + "0" + minutes + ":" + seconds;
        else if (minutes >= 10 && seconds < 10)
            return text + minutes + ":0" + seconds;
        else
            return text + minutes + ":" + seconds;
    }

    @Override
    public void attachView(AppCompatActivity activity) {
        // Surveys and completed quizzes just save and leave. Otherwise the user is asked to
        // confirm an abort.
        if (!abortable) {
            saveQuiz();
            view.goBack();
        } else
            new MaterialDialog.Builder(activity)
                    .title("Quiz")
                    .content("You have attempted " + answeredCount
                            + "/" + questionCount + ". Do you want to abort this message.")
                    .positiveText("Yes")
                    .negativeText("No")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Aborting goes through selectOption, which saves it even while
                            // questions are still unanswered.
                            selectOption(Quiz.QUIZ_ABORTED);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Declining only closes the dialog, and the quiz keeps running.
                            dialog.dismiss();
                        }
                    })
                    .build().show();
    }


    /**
     * Stops the countdown and stores the quiz as aborted. remainingtime is already on the quiz
     * from onTick, so the constructor can resume from it.
     */
    @Override
    public void showResult() {
        UoloLogger.info("QuizPresenter", "message on destroy updated.");
        timer.cancel();
        quiz.setQuizstatus(Quiz.QUIZ_ABORTED);
        saveQuiz();
    }

    class Timer extends CountDownTimer {

        public Timer(long duration) {
            // Ticks once per second.
            super(duration, 1000);
        }

        @Override
        public void onTick(long l) {
            updateTimerText(
                    String.valueOf(formatTime(l)));
            // Only the in-memory quiz is updated here. The value reaches storage at the next save.
            quiz.setRemainingtime(l);
        }

        @Override
        public void onFinish() {
            UoloLogger.info("QuizPresenter", "showing summary onFinish Timer");
            // The finished guard stops a timeout from re-submitting a quiz that was already
            // submitted or aborted.
            if (!finished) {
                timeUp = true;
                selectOption(Quiz.QUIZ_COMPLETED);
            }
        }
    }

    public void uploadResults() {
        // Acts only on a completed status. An aborted quiz queues nothing.
        if (quiz.getQuizstatus() == Quiz.QUIZ_COMPLETED) {
            ServerRequest request = new ServerRequest();
            // The request carries only the note id, as both id and message.
            request.id = note.id;
            request.request = "quiz_submit_data/v3.0";
            request.message = note.id;
            // lastTryTS is set to a fixed 3,600,000 ms after the epoch, not the current time.
            request.lastTryTS = new Date(1000 * 60 * 60);
            UoloLogger.info("QuizPresenter", "server request message noteId "+note.id);
            new ServerRequestRepository(App.getContext()).insertRequest(request);
            // The view is finished first. The EventBus post runs 500 ms later on the looper of the
            // thread that created the Handler.
            this.view.finishQuiz();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new QuizUploaderObject(request, App.getContext()));

                }
            }, 500);
        }
    }

    public void updateQuestionStats(int questionIndex) {
        // Counts a visit, adds time since questionStartTime and resets the start. After
        // showQuestion's own accounting the added time is near zero, but the first call from the
        // constructor credits time since the presenter was created.
        quiz.getQuestion(questionIndex).setHits(
                quiz.getQuestion(questionIndex).getHits() + 1);
        quiz.getQuestion(questionIndex).setTimetaken(
                quiz.getQuestion(questionIndex).getTimetaken() + (new Date()
                        .getTime() - questionStartTime));
        quiz.getQuestion(questionIndex).setLastupdatedat(new Date().getTime());
        questionStartTime = new Date().getTime();
        quiz.setLastupdatedat(new Date().getTime());

    }

    // Update quiz
    private void saveQuiz() {

        // updating quiz only if quiz has been submitted
        // otherwise updating only selected options
        if (quiz.getQuizstatus() >= Quiz.QUIZ_COMPLETED) {
            /*Copying the tracked fields onto the stored quiz model*/

            //Parsing the stored quiz model from the note message.
            Quiz syncQuiz = new Gson().fromJson(note.message, Quiz.class);

            // syncQuiz starts from the stored JSON, so only the fields copied below, and not the
            // rest of the in-memory quiz, reach storage after submission.
            syncQuiz.setLastupdatedat(quiz.getLastupdatedat());
            syncQuiz.setHits(quiz.getHits());
            syncQuiz.setQuizstatus(quiz.getQuizstatus());
            for (int i = 0; i < quiz.getQuestioncount(); i++) {
                syncQuiz.getQuestion(i).setHits(
                        quiz.getQuestion(i).getHits());
                syncQuiz.getQuestion(i).setTimetaken(
                        quiz.getQuestion(i).getTimetaken());
                syncQuiz.getQuestion(i).setLastupdatedat(
                        quiz.getQuestion(i).getLastupdatedat());
                syncQuiz.getQuestion(i).getQinfo().setMmLocalPath(quiz.getQuestion(i).getQinfo().getMmLocalPath());

                // For a quiz that was already completed when opened (and is not a survey),
                // selectedoption is not copied. Only the option flags and the cached option image
                // paths are. Otherwise selectedoption and the option flags are copied.
                if (initialStatus >= Quiz.QUIZ_COMPLETED && quiz.getQuiztype() != Quiz.TYPE_SURVEY) {
                    for (int j = 0; j < syncQuiz.getQuestion(i).getOptionscount(); j++) {
                        syncQuiz.getQuestion(i).prepareQuestion();
                        quiz.getQuestion(i).prepareQuestion();
                        syncQuiz.getQuestion(i).getOptionsnew().get(j)
                                .setIsThisOptionSelected(
                                        quiz.getQuestion(i).getOptionsnew().get(j).isThisOptionSelected());
                        syncQuiz.getQuestion(i).getOptionsnew().get(j)
                                .setMmLocalPath(
                                        quiz.getQuestion(i).getOptionsnew().get(j).getMmLocalPath());
                    }
                }
                else {
                    UoloLogger.info("QuizPresenter", " Updating options.");
                    syncQuiz.getQuestion(i).setSelectedoption(quiz.getQuestion(i).getSelectedoption());
                    for (int j = 0; j < syncQuiz.getQuestion(i).getOptionscount(); j++) {
                        syncQuiz.getQuestion(i).prepareQuestion();
                        quiz.getQuestion(i).prepareQuestion();
                        syncQuiz.getQuestion(i).getOptionsnew().get(j)
                                .setIsThisOptionSelected(
                                        quiz.getQuestion(i).getOptionsnew().get(j).isThisOptionSelected());
                    }
                }

            }
            note.message = new Gson().toJson(syncQuiz);
        } else {
            UoloLogger.info("QuizPresenter", " Quiz not yet submitted. Updating selected options.");
            // Before submission, the whole in-memory quiz is stored, including selections and
            // remaining time.
            note.message = new Gson().toJson(quiz);
        }

        new NoteRepository(App.getContext()).updateNote(note);
        // Only quizzes that were not completed when opened can upload, and uploadResults itself
        // requires a completed status.
        if (initialStatus < Quiz.QUIZ_COMPLETED)
            uploadResults();
    }

    /**
     * Loads the question image from the given url.
     */
    public void loadImageForQuestion(String url, ImageView imageView) {

        UoloLogger.info("QuizPresenter", "addImageForQuestion");
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            UoloLogger.info("QuizPresenter", "Image is not there");
        } else {
            UoloLogger.info("QuizPresenter", "Image path found...loading the image...");
            imageView.setVisibility(View.VISIBLE);

            // The current question and index are captured when the request is made, so a late
            // bitmap is saved to the question that asked for it. Each call replaces the previous
            // callback.
            questionImageCallback = new LoadImageCallback(imageView, currentQuestion, currentIndex);
            Picasso.with(App.getContext())
                    .load(url)
                    .placeholder(R.drawable.uolo_loading_shape)
                    .error(R.drawable.quiz)
                    .into(questionImageCallback);
        }

    }

    /**
     * Saves the downloaded bitmap to a file in the quiz directory, records the path on the
     * question and stores the quiz in the note.
     */
    class LoadImageCallback implements Target {

        /**
         * The question this download belongs to. It may no longer be the one on screen.
         */
        Question question;
        ImageView imageView;
        int questionIndex;

        LoadImageCallback(ImageView imageView, Question question, int questionIndex) {
            this.imageView = imageView;
            this.question = question;
            this.questionIndex = questionIndex;
        }


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is written to the quiz directory with an "IMG_" prefix. The returned path
            // becomes the question's local path.
            String path = ImageUploaderUtils.saveBitmapToFile(App.getContext(), bitmap,
                    Constants.quizDirectory, "IMG_", true);

            /*Update note with downloaded file*/
            question.getQinfo().setMmLocalPath(path);
            // A quiz completed before opening is stored through the merge in saveQuiz; otherwise
            // the whole in-memory quiz is serialised.
            if (initialStatus >= Quiz.QUIZ_COMPLETED) {
                saveQuiz();
            } else {
                note.message = new Gson().toJson(quiz);
                new NoteRepository(App.getContext()).updateNote(note);
            }
            UoloLogger.info("QuizPresenter", "Note updated after downloading the file.");
            // Shown only while its question is still on screen.
            if (question == currentQuestion)
                imageView.setImageBitmap(bitmap);

            UoloLogger.info("QuizPresenter", "onBitmapLoaded Path :: " + path);
            UoloLogger.info("QuizPresenter", "onBitmapLoaded is Null :: " + (bitmap == null));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            UoloLogger.info("QuizPresenter", "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            UoloLogger.info("QuizPresenter", "onPrepareLoad");
            // Shows Picasso's placeholder while the download runs.
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }


}
