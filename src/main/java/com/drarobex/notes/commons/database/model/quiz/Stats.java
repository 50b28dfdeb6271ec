package com.drarobex.notes.commons.database.model.quiz;

import java.io.Serializable;

/**
 * Statistics of one question as the server sends them (read with Gson; the app reads no field).
 */
public class Stats implements Serializable {
}
