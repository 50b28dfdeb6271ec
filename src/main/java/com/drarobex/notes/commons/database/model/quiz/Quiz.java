/*
 * Models a quiz with its title, type, status, timing, tags, audit strings, stats and an ordered
 * list of Question objects; some fields carry ORMLite annotations, and Gson builds the whole
 * object from note text. Two setters carry rules: setQuizstatus lets a completed quiz move only to
 * QUIZ_UPDATED, and setDuration fills remainingtime the first time a duration is set. processQuiz
 * turns stats into the JSON text in statString, so it has to run after stats is set and again
 * after any change to it.
 */
package com.drarobex.notes.commons.database.model.quiz;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.ArrayList;
import java.util.List;

public class Quiz {

	private String title;
	private int difficulty;
	private String id;
	public static int TYPE_QUIZ = 1;
	public static int TYPE_SURVEY = 2;
	public static final String TAG = "Quiz";

	@ForeignCollectionField
	private List<Question> questions = new ArrayList<>();


	@DatabaseField
	public String systemCreatedBy;
	@DatabaseField
	public String systemUpdatedAt;

	public long getLastupdatedat() {
		return lastupdatedat;
	}

	public void setLastupdatedat(long lastupdatedat) {
		this.lastupdatedat = lastupdatedat;
	}

	/**
	 * Having a no-argument constructor lets Gson run the field initializers, so a parsed quiz
	 * starts with an empty questions list, duration 70000 and remainingtime -1.
	 */
	public Quiz()
	{

	}

	public long getLastupdatedserverat() {
		return lastupdatedserverat;
	}

	public void setLastupdatedserverat(long lastupdatedserverat) {
		this.lastupdatedserverat = lastupdatedserverat;
	}

	@DatabaseField
	private int quizstatus;
	@DatabaseField
	private long duration = 70000;
	@DatabaseField
	private int questioncount;
	/**
	 * -1 means not set yet; setDuration copies the duration in only while it is still -1, and the
	 * 70000 default is never copied unless setDuration is called.
	 */
	private long remainingtime = -1;
	private long lastupdatedat = 0;
	private long lastupdatedserverat = 0;
	private int quizversion;
	private long hits = 0;


	/**
	 * The statuses are ordered 0 to 4, and setQuizstatus depends on that order by treating any
	 * value from QUIZ_COMPLETED upward as finished.
	 */
	public static int QUIZ_RECEIVED = 0;// the quiz is just downloaded
	public static int QUIZ_STARTED = QUIZ_RECEIVED + 1;// the quiz is just started
	public static int QUIZ_ABORTED = QUIZ_RECEIVED + 2;// the quiz is aborted
	public static int QUIZ_COMPLETED = QUIZ_RECEIVED + 3;// the quiz is completed
	public static int QUIZ_UPDATED = QUIZ_RECEIVED + 4;// the quiz was changed after completion


	public int getQuizstatus() {
		return quizstatus;
	}

	public boolean istimed() {
		return istimed;
	}

	public void setIstimed(boolean istimed) {
		this.istimed = istimed;
	}

	@DatabaseField
	private boolean istimed;


	/**
	 * Example: at status 1, setQuizstatus(3) stores 3; at 3, setQuizstatus(1) stores 4; at 4, any
	 * call keeps 4, so the argument is ignored once the quiz is completed.
	 */
	public void setQuizstatus(int quizstatus) {

		// once completed, any further status change marks the quiz as updated
		if(this.quizstatus >= QUIZ_COMPLETED)
			this.quizstatus = QUIZ_UPDATED;
		else
			this.quizstatus = quizstatus;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@DatabaseField
	private int version;
	public int getQuizversion() {
		return quizversion;
	}

	public void setQuizversion(int quizversion) {
		this.quizversion = quizversion;
	}

	public long getHits() {
		return hits;
	}

	public void setHits(long hits) {
		this.hits = hits;
	}


	public long getRemainingtime() {
		return remainingtime;
	}

	public void setRemainingtime(long remainingtime) {
		this.remainingtime = remainingtime;
	}

	public QuizStats getStats() {
		return stats;
	}

	public void setStats(QuizStats stats) {
		this.stats = stats;
	}

	public String[] getTag() {
		return tag;
	}

	public void setTag(String[] tag) {
		this.tag = tag;
	}

	@DatabaseField
	private String[] tag;
	@DatabaseField
	private boolean ispublic;

	public boolean ispublic() {
		return ispublic;
	}

	public void setIspublic(boolean ispublic) {
		this.ispublic = ispublic;
	}

	public int getQuiztype() {
		return quiztype;
	}

	public void setQuiztype(int quiztype) {
		this.quiztype = quiztype;
	}

	@DatabaseField
	public int quiztype;
	@DatabaseField
	public String info;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@DatabaseField
	public boolean systemIsDeleted;
	@DatabaseField
	public String systemCreatedAt;
	@DatabaseField
	public QuizStats stats;
	@DatabaseField
	public String statString;
	@DatabaseField
	private String authorId;

	public boolean isSystemIsDeleted() {
		return systemIsDeleted;
	}

	public void setSystemIsDeleted(boolean systemIsDeleted) {
		this.systemIsDeleted = systemIsDeleted;
	}

	public String getSystemCreatedAt() {
		return systemCreatedAt;
	}

	public void setSystemCreatedAt(String systemCreatedAt) {
		this.systemCreatedAt = systemCreatedAt;
	}

	public String getSystemCreatedBy() {
		return systemCreatedBy;
	}

	public void setSystemCreatedBy(String systemCreatedBy) {
		this.systemCreatedBy = systemCreatedBy;
	}

	public String getSystemUpdatedAt() {
		return systemUpdatedAt;
	}

	public void setSystemUpdatedAt(String systemUpdatedAt) {
		this.systemUpdatedAt = systemUpdatedAt;
	}

	public String getSystemUpdatedBy() {
		return systemUpdatedBy;
	}

	public void setSystemUpdatedBy(String systemUpdatedBy) {
		this.systemUpdatedBy = systemUpdatedBy;
	}

	@DatabaseField
	public String systemUpdatedBy;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getQuestioncount() {
		return questioncount;
	}

	public void setQuestioncount(int questioncount) {
		this.questioncount = questioncount;
	}

	/**
	 * Returns the list itself, so changes made through addQuestion or by callers show in the same
	 * list.
	 */
	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Example: on a new quiz setDuration(60000) sets remainingtime to 60000; if remainingtime is
	 * then set to 30000, setDuration(90000) leaves it at 30000.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
		// remaining time starts at the full duration until it is set explicitly
		if(remainingtime == -1)
			this.remainingtime = duration;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void addQuestion(Question newQues)
	{
		this.questions.add(newQues);
	}

	/**
	 * The index is 0-based into questions and is not checked against questioncount; an
	 * out-of-range index makes List.get throw IndexOutOfBoundsException.
	 */
	public Question getQuestion(int index)
	{
		return questions.get(index);
	}

	/**
	 * A null stats gives the text "null", and statString does not follow later changes to stats
	 * until this runs again.
	 */
	public void processQuiz()
	{
		statString = new Gson().toJson(stats).toString();
		UoloLogger.info(TAG,statString);
	}


}
