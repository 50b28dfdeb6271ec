package com.drarobex.notes.commons.database.model.quiz;

import java.io.Serializable;

/**
 * The answer of a question as the server sends it (read with Gson): the correct options,
 * numbered from 1.
 */
public class Answer implements Serializable {

    private int[] correctoption;

    public int[] getCorrectoption() {
        return correctoption;
    }
}
