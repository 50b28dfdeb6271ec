/*
 * Stores a community template in the ORMLite "community_template" table and parcels it under the
 * same rules as Community. Fields are written in a fixed order, isdeleted goes in as an int of 1
 * or 0, and timestamps are plain strings. toString returns the name.
 */
package com.drarobex.notes.commons.database.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "community_template")
public class Template implements Parcelable {
    /**
     * Primary key that the caller supplies.
     */
    @DatabaseField(id=true)
    public String id;

    /**
     * NOT NULL column, so inserting a Template with a null name fails.
     */
    @DatabaseField(canBeNull=false)
    public String name;
    
    @DatabaseField
    public String tags;
    
    /**
     * Goes into the Parcel between tags and template; moving it on one side only shifts every
     * later field.
     */
    @DatabaseField
    public int type;
    
    @DatabaseField
    public String template;
    
    @DatabaseField
    public boolean isdeleted;
    
    @DatabaseField
    public String systemCreatedBy;
    
    @DatabaseField
    public String systemUpdatedBy;
    
    @DatabaseField
    public String systemCreatedAt;
    
    @DatabaseField
    public String systemUpdatedAt;

    /**
     * ORMLite needs this no-arg constructor to build objects from rows.
     */
    public Template() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // order should match the order read in Template(Parcel)
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.tags);
        dest.writeInt(this.type);
        dest.writeString(this.template);
        dest.writeInt(this.isdeleted ?1:0);
        dest.writeString(this.systemCreatedBy);
        dest.writeString(this.systemUpdatedBy);
        dest.writeString(this.systemCreatedAt);
        dest.writeString(this.systemUpdatedAt);
    }

    /**
     * Android finds this Creator by the name CREATOR; its two methods pass the work to the helper
     * methods below.
     */
    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator() {

        @Override
        public Template createFromParcel(Parcel source) {
            return createTemplate(source);
        }

        @Override
        public Template[] newArray(int size) {
            return createTemplateArray(size);
        }

        public Template createTemplate(Parcel source) {
            return new Template(source);
        }

        public Template[] createTemplateArray(int size) {
            return new Template[size];
        }
    };

    /**
     * Public, unlike Community's Parcel constructor, so code outside CREATOR can also read a
     * Template straight from a Parcel.
     */
    public Template(Parcel in) {
        // order should match with order of writeToParcel()
        this.id = in.readString();
        this.name = in.readString();
        this.tags = in.readString();
        this.type = in.readInt();
        this.template = in.readString();
        // Any value other than 1 reads as false.
        this.isdeleted = in.readInt()==1;
        this.systemCreatedBy = in.readString();
        this.systemUpdatedBy = in.readString();
        this.systemCreatedAt = in.readString();
        this.systemUpdatedAt = in.readString();
    }

    /**
     * Returns null when name is unset.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
