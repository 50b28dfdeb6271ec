/*
 * ORMLite row for the students table; pid is the primary key, supplied by the caller rather than
 * generated, and the other fields are optional strings.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "students")
public class Student {

    @DatabaseField(id = true)
    public String pid;
    @DatabaseField
    public String fname;
    @DatabaseField
    public String lname;
    @DatabaseField
    public String class_name;
    @DatabaseField
    public String class_id;
    @DatabaseField
    public String profile_pic_url;
    @DatabaseField
    public String profile_pic_local_path;
}
