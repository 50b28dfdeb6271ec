package com.drarobex.notes.commons.database.model;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * ORMLite maps this class to the "users" table. localBitmap, changePassword, the two JSONArray
 * fields and students are not columns and are never persisted.
 */
@DatabaseTable(tableName = "users")
public class User {
    @DatabaseField(id = true)
    public String id;
    /**
     * The "" default keeps this non-null column from rejecting an insert when username was never
     * set. fname has no default and must be assigned before saving.
     */
    @DatabaseField(canBeNull = false)
    public String username = "";
    @DatabaseField(canBeNull = false)
    public String fname;
    @DatabaseField
    public String lname;
    @DatabaseField
    public String mobile1;
    @DatabaseField
    public String mobile2;
    @DatabaseField
    public String profile_pic_local_path;
    @DatabaseField
    public boolean isverified;
    @DatabaseField
    public String email;
    @DatabaseField
    public String pid;
    @DatabaseField
    public String divid;
    @DatabaseField
    public String roleid;
    @DatabaseField
    public boolean emailverfied;
    @DatabaseField
    public boolean isclientadmin;
    @DatabaseField
    public String gcm_id;
	@DatabaseField
    public String old_gcm_id;
    @DatabaseField
    public String class_id;
    @DatabaseField
    public String class_name;
    @DatabaseField
    public String authtoken;
    @DatabaseField
    public String profile_pic_url;
    @DatabaseField
    public String address;
    @DatabaseField
    public String parent_name;
    @DatabaseField
    public String blood_group;
    @DatabaseField
    public String dob;
    @DatabaseField
    public int status;
    @DatabaseField
    public String validity;
    @DatabaseField
    public String modules;
    @DatabaseField
    public String child_list;
    @DatabaseField
    public String div_info;
    @DatabaseField
    public long barcode;
    @DatabaseField
    public String subscribedChannels;
    @DatabaseField
    public String adminChannels;
    @DatabaseField
    public String child_references;
    
    public Bitmap localBitmap;
    
    /**
     * -1 is only the in-memory starting value; it is not stored.
     */
    public int changePassword = -1;

    
    /**
     * These arrays are separate from the persisted subscribedChannels and adminChannels strings.
     * Nothing in this class keeps them in step.
     */
    public JSONArray json_subscribed_channels;
    public JSONArray json_admin_channels;
    
    @DatabaseField
    public String individual_channels = "";
    
    @DatabaseField
    public String wmtext_individual = "";
    
    /**
     * These Date fields have no DATE_LONG, so they use ORMLite's default string date format,
     * unlike Channel and Note.
     */
    @DatabaseField
    public Date systemCreatedAt;
    @DatabaseField
    public Date systemUpdatedAt;
    @DatabaseField
    public String systemCreatedBy;
    @DatabaseField
    public String systemUpdatedBy;
    @DatabaseField
    public boolean systemIsDeleted;
    
    public List<Student> students;

    /**
     * The user's uid from the log-in answer; not stored.
     */
    public String uid;

    /**
     * State of the user's document verification upload as the server last told it; not stored.
     */
    private String docUploadStatus;

    public String getDocUploadStatus() {
        return docUploadStatus;
    }

    public void setDocUploadStatus(String docUploadStatus) {
        this.docUploadStatus = docUploadStatus;
    }

    /**
     * Class order of a student (1 for the lowest class), access level ("level1"/"level2") and all
     * mobile numbers, comma-separated.
     */
    @DatabaseField
    public int corder;
    @DatabaseField
    public String access = "";
    @DatabaseField
    public String mobiles = "";
}
