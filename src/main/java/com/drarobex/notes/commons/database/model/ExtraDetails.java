/*
 * ORMLite row for extradetails holding a typed string value plus extra info; type takes one of the
 * int constants declared here.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "extradetails")
public class ExtraDetails {

    /**
     * Column names for queries; they match the field names, which ORMLite uses as column names by
     * default.
     */
    public static final String EXTRA_DETAIL_COLUMN_TYPE = "type";
    public static final String EXTRA_DETAIL_COLUMN_VALUE = "value";

    public static final int EXTRA_DETAIL_SPLASH_SCREEN_URL = 1;
    public static final int APP_STORE_RESPONSE = 2;

    /**
     * The field maps to a column named rowid whose value is generated on insert.
     */
    @DatabaseField(generatedId = true, columnName = "rowid")
    public long extradetailsrowid;

    @DatabaseField
    public int type;

    @DatabaseField
    public String value;

    @DatabaseField
    public String extrainfo;


    public ExtraDetails(int type, String value, String extrainfo){
        this.type = type;
        this.value = value;
        this.extrainfo = extrainfo;
    }

    /**
     * No-arg constructor ORMLite needs to build the rows it reads.
     */
    public ExtraDetails(){

    }

}
