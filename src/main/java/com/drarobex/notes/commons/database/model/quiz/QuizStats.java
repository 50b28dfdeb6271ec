package com.drarobex.notes.commons.database.model.quiz;

import java.io.Serializable;

/**
 * Statistics of a whole quiz as the server sends them (read with Gson; the app keeps them but reads no field).
 */
public class QuizStats implements Serializable {
}
