package com.drarobex.notes.commons.database.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This database model class stores status of a media or asset file transfer in database.
 */
@DatabaseTable(tableName = "filetransfer")
public class FileTransfer {

    @DatabaseField(generatedId = true)
    public Integer id;
    /**
     * Lookups and status updates key on this value, though no unique constraint is declared.
     */
    @DatabaseField(canBeNull = false)
    public int transfer_id;
    @DatabaseField(canBeNull = false)
    public String note_id;
    @DatabaseField(canBeNull = false)
    public String key;
    @DatabaseField(canBeNull = false)
    public String type;
    @DatabaseField(canBeNull = false)
    public String status;
    @DatabaseField(canBeNull = false)
    public String mmPath;
    @DatabaseField(canBeNull = false)
    public String fileName;

    @DatabaseField(canBeNull = false)
    public boolean isOldS3Config;

    /**
     * @param other Another {@link FileTransfer} object to compare with.
     * @return whether both transfers have the same transfer_id
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // A null argument gives false through Object.equals; otherwise only transfer_id is
        // compared, never the generated id.
        return other == null ? super.equals(other) : other instanceof FileTransfer && this.transfer_id == ((FileTransfer) other).transfer_id;
    }

    @Override
    public int hashCode() {
        return transfer_id;
    }
}
