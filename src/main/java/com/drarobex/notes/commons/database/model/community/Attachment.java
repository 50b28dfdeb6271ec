package com.drarobex.notes.commons.database.model.community;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file attached to a community question or answer; localpath is set once it is on the device.
 */
@DatabaseTable(tableName = "attachment")
public class Attachment {

    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String ext;
    @DatabaseField
    public String type;
    @DatabaseField
    public int attachtype;
    @DatabaseField
    public int size;
    @DatabaseField
    public String relpath;
    @DatabaseField
    public String mmpath;
    @DatabaseField
    public String localpath;
}
