/*
 * Wraps one pending quiz upload, keyed by a note id, with a try count, a last try time and an
 * in-process flag. It is built either from a ServerRequest plus an Android Context or from an id
 * and a data string. getNote then loads the Note with that id and parses its message as Quiz JSON,
 * filling both note and quiz. Equality and hashing depend only on id.
 */
package com.drarobex.notes.commons.database.model.quiz;

import android.content.Context;

import com.google.gson.Gson;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.Date;

public class QuizUploaderObject implements Comparable<QuizUploaderObject>
{
    private static final String TAG = "QuizUploaderObject";

    private String id;
    Context context;

    private String data = null;

    private int numTries;
    // defaults to one hour ago
    private Date lastTryTS = new Date(new Date().getTime() - (1000 * 60 * 60));
    private boolean inProcess = false;

    private Note note;
    private Quiz quiz;

    public Quiz getQuiz() {
        return quiz;
    }

    public void setQuiz(Quiz quiz) {
        this.quiz = quiz;
    }

    /**
     * Only this constructor sets context, which getNote passes to NoteRepository; it also replaces
     * the one-hour-ago default of lastTryTS with the request's value.
     */
    public QuizUploaderObject(ServerRequest serverRequest, Context ctxt) {
        context = ctxt;
        id = serverRequest.id;
        numTries = serverRequest.numTries;
        lastTryTS = serverRequest.lastTryTS;
    }

    public QuizUploaderObject(String dId, String dData) {
        id = dId;
        data = dData;
    }

    /**
     * Each call reloads and reparses, replacing any note or quiz set earlier; if the repository
     * returns null, reading note.message throws NullPointerException.
     */
    public Note getNote() {
        NoteRepository repository = new NoteRepository(context);
        Note n = repository.getNote(id);
        this.note = n;
        quiz = new Gson().fromJson(note.message, Quiz.class);
        return this.note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getNumTries() {
        return numTries;
    }

    public void setNumTries(int numTries) {
        this.numTries = numTries;
    }

    public Date getLastTryTS() {
        return lastTryTS;
    }

    public void setLastTryTS(Date lastTryTS) {
        this.lastTryTS = lastTryTS;
    }

    public boolean isInProcess() {
        return inProcess;
    }

    public void setInProcess(boolean inProcess) {
        this.inProcess = inProcess;
    }

    /**
     * Compares ids with String.compareTo, so a null id on either side throws NullPointerException;
     * hashCode hashes the same id, which keeps equal objects in the same hash bucket.
     */
    @Override
    public boolean equals(Object other) {

        if (!(other instanceof QuizUploaderObject))
            return false;

        UoloLogger.info(TAG,"abcd " + this.getId() + " " + ((QuizUploaderObject) other).getId());
        return this.getId().compareTo(((QuizUploaderObject) other).getId()) == 0;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort keeps the existing
     * order.
     */
    @Override
    public int compareTo(QuizUploaderObject t) {
        return 0;
    }
}
