/*
 * Represents a user as a row of the ORMLite "users" table and as a Parcelable. localBitmap,
 * changePassword, the two JSONArray fields, students, uid and docUploadStatus have no
 * @DatabaseField. Of these, only uid and docUploadStatus go into the Parcel. The Parcel
 * constructor reads back the order that writeToParcel writes: dates as milliseconds with -1 for
 * null, and booleans as a 1/0 byte.
 */
package com.drarobex.notes.commons.database.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

@DatabaseTable(tableName = "users")
public class User implements Parcelable {
    @DatabaseField(id = true)
    public String id;
    /**
     * username starts non-null on new objects. fname, also NOT NULL, has no initial value, so
     * inserting a User whose fname is null fails.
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
    
    public transient Bitmap localBitmap;
    
    /**
     * Not stored or parcelled, so a User loaded from the table or rebuilt from a Parcel has -1
     * here.
     */
    public int changePassword = -1;

    
    /**
     * Not stored or parcelled; both arrays are null after loading or unparcelling unless a caller
     * fills them.
     */
    public JSONArray json_subscribed_channels;
    public JSONArray json_admin_channels;
    
    @DatabaseField
    public String individual_channels = "";
    
    @DatabaseField
    public String wmtext_individual = "";
    
    /**
     * These Dates have no dataType, so they use ORMLite's default Date column type rather than
     * Note's DATE_LONG milliseconds.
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
    
    /**
     * Also neither stored nor parcelled, so the list is dropped by a round trip through the table
     * or a Parcel.
     */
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

    /**
     * ORMLite needs this no-arg constructor to build users from rows.
     */
    public User() {
    }

    /**
     * Users travel between screens in bundles: the stored fields, uid and the upload status are
     * written.
     */
    protected User(Parcel in) {
        // Reads in writeToParcel's order. A new field has to be added at the matching position in
        // both methods, or every later value shifts.
        id = in.readString();
        username = in.readString();
        fname = in.readString();
        lname = in.readString();
        mobile1 = in.readString();
        mobile2 = in.readString();
        profile_pic_local_path = in.readString();
        // Booleans arrive as a byte, and any non-zero value reads as true.
        isverified = in.readByte() != 0;
        email = in.readString();
        pid = in.readString();
        divid = in.readString();
        roleid = in.readString();
        emailverfied = in.readByte() != 0;
        isclientadmin = in.readByte() != 0;
        gcm_id = in.readString();
        old_gcm_id = in.readString();
        class_id = in.readString();
        class_name = in.readString();
        authtoken = in.readString();
        profile_pic_url = in.readString();
        address = in.readString();
        parent_name = in.readString();
        blood_group = in.readString();
        dob = in.readString();
        status = in.readInt();
        validity = in.readString();
        modules = in.readString();
        child_list = in.readString();
        div_info = in.readString();
        barcode = in.readLong();
        subscribedChannels = in.readString();
        adminChannels = in.readString();
        child_references = in.readString();
        individual_channels = in.readString();
        wmtext_individual = in.readString();
        // -1 marks a null Date; for example, 1000 comes back as new Date(1000) and -1 comes back
        // as null.
        long systemCreatedAtTime = in.readLong();
        systemCreatedAt = systemCreatedAtTime == -1 ? null : new Date(systemCreatedAtTime);
        long systemUpdatedAtTime = in.readLong();
        systemUpdatedAt = systemUpdatedAtTime == -1 ? null : new Date(systemUpdatedAtTime);
        systemCreatedBy = in.readString();
        systemUpdatedBy = in.readString();
        systemIsDeleted = in.readByte() != 0;
        uid = in.readString();
        corder = in.readInt();
        access = in.readString();
        mobiles = in.readString();
        docUploadStatus = in.readString();
    }

    /**
     * Writes the same sequence the Parcel constructor reads, ending with uid, corder, access,
     * mobiles and docUploadStatus.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(fname);
        dest.writeString(lname);
        dest.writeString(mobile1);
        dest.writeString(mobile2);
        dest.writeString(profile_pic_local_path);
        dest.writeByte((byte) (isverified ? 1 : 0));
        dest.writeString(email);
        dest.writeString(pid);
        dest.writeString(divid);
        dest.writeString(roleid);
        dest.writeByte((byte) (emailverfied ? 1 : 0));
        dest.writeByte((byte) (isclientadmin ? 1 : 0));
        dest.writeString(gcm_id);
        dest.writeString(old_gcm_id);
        dest.writeString(class_id);
        dest.writeString(class_name);
        dest.writeString(authtoken);
        dest.writeString(profile_pic_url);
        dest.writeString(address);
        dest.writeString(parent_name);
        dest.writeString(blood_group);
        dest.writeString(dob);
        dest.writeInt(status);
        dest.writeString(validity);
        dest.writeString(modules);
        dest.writeString(child_list);
        dest.writeString(div_info);
        dest.writeLong(barcode);
        dest.writeString(subscribedChannels);
        dest.writeString(adminChannels);
        dest.writeString(child_references);
        dest.writeString(individual_channels);
        dest.writeString(wmtext_individual);
        // A null Date is written as -1.
        dest.writeLong(systemCreatedAt == null ? -1 : systemCreatedAt.getTime());
        dest.writeLong(systemUpdatedAt == null ? -1 : systemUpdatedAt.getTime());
        dest.writeString(systemCreatedBy);
        dest.writeString(systemUpdatedBy);
        dest.writeByte((byte) (systemIsDeleted ? 1 : 0));
        dest.writeString(uid);
        dest.writeInt(corder);
        dest.writeString(access);
        dest.writeString(mobiles);
        dest.writeString(docUploadStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild Users from Parcels.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
