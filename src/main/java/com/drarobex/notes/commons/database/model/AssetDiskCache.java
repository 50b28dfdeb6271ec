/*
 * ORMLite row for asset_disk_cache describing one cached file: path, type, size and creation time.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "asset_disk_cache")
public class AssetDiskCache {

    /**
     * Primary key supplied by the caller, not generated.
     */
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String filepath;

    @DatabaseField
    public int mmtype;

    @DatabaseField
    public long mmsize;

    /**
     * Stored as epoch milliseconds in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date systemCreatedAt;

    /**
     * New objects start active.
     */
    @DatabaseField
    public boolean active = true;

}
