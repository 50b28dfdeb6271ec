/*
 * Constructing it builds a ServerRequestRepository from the given context; the helper itself holds
 * no fields.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

public class ServerRepositoryHelper {

    public ServerRepositoryHelper(Context context){
        ServerRequestRepository serverRequestRepository = new ServerRequestRepository(context);

    }
}
