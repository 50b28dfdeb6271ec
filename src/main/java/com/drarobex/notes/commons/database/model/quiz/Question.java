/*
 * Models one quiz question as received in JSON: answers, a raw options object, stats, tags, audit
 * strings, counters and the user's selection. prepareQuestion turns the raw options object into a
 * list of Option objects by reading optionscount entries, and a flag keeps it from running more
 * than once per instance. addOption and setOptionsnew feed the same list directly.
 * prepareQuestionToStore goes the other way, copying qinfo, answer and options into string fields,
 * and both methods need options to be set first.
 */
package com.drarobex.notes.commons.database.model.quiz;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.ArrayList;
import java.util.List;

public class Question {

    public static final String TAG = "Question";
    private  Answer[] answer;
    private int optionscount;
    private JsonElement options;
    private Stats stats;
    private int weight;
    private String[] tag;
    private boolean systemIsDeleted;
    private String systemCreatedAt;
    private String systemCreatedBy;
    private String systemUpdatedAt;
    private String systemUpdatedBy;
    /**
     * Filled only by prepareQuestionToStore, so they hold the values as of its last call and do
     * not follow later setter changes.
     */
    private String qinfoString;
    private String optionsString;
    private String answerString;
    private int quesid;
    private int difficulty;
    private String id;
    private boolean ispublic;
    private long lastupdatedat = 0;
    private long timetaken = 0;
    private long hits = 0;
    private QuestionInfo qinfo; //original question text and media info like path and size

    /**
     * Stays true for the life of the object, so options replaced afterwards through setOptions are
     * not parsed into the list.
     */
    private boolean optionsprocessed = false; //This switch is to make sure that we process Json string option only once.

    /**
     * Options parsed by prepareQuestion are appended after any already added through addOption or
     * setOptionsnew.
     */
    private List<Option> optionsArray = new ArrayList<>();



    public long getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits = hits;
    }

    public long getLastupdatedat() {
        return lastupdatedat;
    }

    public void setLastupdatedat(long lastupdatedat) {
        this.lastupdatedat = lastupdatedat;
    }

    /**
     * -1 lies outside the 0-based indexes of optionsArray, so no option counts as picked until
     * setSelectedoption runs.
     */
    private int selectedoption = -1;

    public long getTimetaken() {
        return timetaken;
    }

    public void setTimetaken(long timetaken) {
        // Logs the new value minus the old one before overwriting it; on the first call the old
        // value is 0, so setting 4500 logs 4500.
        UoloLogger.info(TAG, "Time difference for question :: " + (timetaken - this.timetaken));
        this.timetaken = timetaken;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public String[] getTag() {
        return tag;
    }

    public void setTag(String[] tag) {
        this.tag = tag;
    }

    public JsonElement getOptions() {
        return options;
    }

    public void setOptions(JsonElement options) {
        // Calling toString on the argument means a null argument throws NullPointerException
        // before the field changes.
        UoloLogger.info("Options :: ",options.toString());
        this.options = options;
    }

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

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getOptionscount() {
        return optionscount;
    }

    public void setOptionscount(int optionscount) {
        this.optionscount = optionscount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean ispublic() {
        return ispublic;
    }

    public void setIspublic(boolean ispublic) {
        this.ispublic = ispublic;
    }

    public int getQuesid() {
        return quesid;
    }

    public void setQuesid(int quesid) {
        this.quesid = quesid;
    }

    public int getSelectedoption() {
        return selectedoption;
    }

    public void setSelectedoption(int selectedoption) {
        this.selectedoption = selectedoption;
    }


    public int getOptionsSize() {
        return optionsSize;
    }

    /**
     * Changed only through setOptionsSize; it is not kept in step with optionscount or with the
     * size of optionsArray.
     */
    private int optionsSize = 0;

    public void setOptionsSize(int optionsSize) {
        this.optionsSize = optionsSize;
    }


    public int getQtype() {
        return qtype;
    }

    public void setQtype(int qtype) {
        this.qtype = qtype;
    }

    public static final int QTYPE_MULTIPLE_CHOICE = 1;

    private int qtype;

    public QuestionInfo getQinfo() {
        return qinfo;
    }

    public void setQinfo(QuestionInfo qinfo) {
        this.qinfo = qinfo;
    }

    public List<Option> getOptionsnew() {
        return optionsArray;
    }

    public void setOptionsnew(List<Option> optionsArray) {
        this.optionsArray = optionsArray;
    }

    public Answer[] getAnswer() {
        return answer;
    }

    public void setAnswer(Answer[] answer) {
        this.answer = answer;
    }


    /**
     * Because a no-argument constructor exists, Gson runs the field initializers on deserialized
     * questions, so optionsArray starts as an empty list and selectedoption as -1 rather than null
     * and 0.
     */
    public Question() {

        UoloLogger.info(TAG, "constructor");
    }

    public Question(int qtype) {
        this.qtype = qtype;

    }

    public void addOption(Option option)
    {
        this.optionsArray.add(option);
    }

    /**
     * Requires options to hold a JSON object, or getAsJsonObject throws IllegalStateException;
     * with optionscount 0 the loop adds nothing and only the flag is set.
     */
    public void prepareQuestion()
    {

        if(optionsprocessed == false) {
            JsonObject op = options.getAsJsonObject();
            UoloLogger.info(TAG,op.toString());
            // options are keyed "1".."optionscount"
            for (int i = 0; i < optionscount; i++) {
                // The key is i+1, so optionscount 3 reads "1", "2" and "3"; a missing key makes
                // op.get return null, which Gson turns into a null list entry.
                optionsArray.add(new Gson().fromJson(op.get(String.valueOf(i+1)), Option.class));
                UoloLogger.info(TAG, new Gson().toJson(optionsArray.get(i)));
            }
            UoloLogger.info(TAG, new Gson().toJson(answer));
            // Set only after the loop ends, so an exception while parsing leaves the flag false
            // and keeps the entries already added in the list.
            optionsprocessed = true;
        }
    }

    /**
     * Takes a snapshot for storage: Gson writes a null qinfo or answer as "null", while a null
     * options makes the toString call throw NullPointerException.
     */
    public void prepareQuestionToStore()
    {
        qinfoString = new Gson().toJson(qinfo);
        answerString = new Gson().toJson(answer);
        optionsString = options.toString();

        UoloLogger.info(TAG,qinfoString);
        UoloLogger.info(TAG,answerString);
        UoloLogger.info(TAG,optionsString);
    }
}
