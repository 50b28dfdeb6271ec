/*
 * ORMLite row for the appinstalls table recording a package name, an install-or-removal flag and a
 * timestamp.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "appinstalls")
public class AppInstalls {

    /**
     * The two values addOrRemove takes.
     */
    public static final int APP_INSTALLED = 1;
    public static final int APP_UN_INSTALLED = 2;

    @DatabaseField public String packagename;
    @DatabaseField public int addOrRemove;
    @DatabaseField public long timestamp;

}
