/*
 * Stores a community in the ORMLite "community" table and parcels it field by field in a fixed
 * order. Its timestamps are plain strings, so the Parcel needs no sentinel for them. Booleans go
 * into the Parcel as an int of 1 or 0, and only an exact 1 reads back as true.
 */
package com.drarobex.notes.commons.database.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="community")
public class Community implements Parcelable {

    /**
     * Primary key that the caller supplies.
     */
    @DatabaseField(id=true)
    public String id;

    /**
     * NOT NULL column, so inserting a Community with a null name fails.
     */
    @DatabaseField(canBeNull=false)
    public String name;
    
    @DatabaseField
    public String description;
    
    @DatabaseField
    public boolean autoapproval;
    
    @DatabaseField
    public boolean isdeleted;
    
    @DatabaseField
    public String systemCreatedBy;
    
    @DatabaseField
    public String systemUpdatedBy;
    
    /**
     * Kept as strings rather than Dates, both in the table and in the Parcel.
     */
    @DatabaseField
    public String systemCreatedAt;
    
    @DatabaseField
    public String systemUpdatedAt;
    
    @DatabaseField
    public int ctype;
    
    /**
     * ORMLite needs this no-arg constructor to build objects from rows.
     */
    public Community() {
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // order should match the order read in Community(Parcel)
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.autoapproval ?1:0);
        dest.writeInt(this.isdeleted?1:0);
        dest.writeString(this.systemCreatedBy);
        dest.writeString(this.systemUpdatedBy);
        dest.writeString(this.systemCreatedAt);
        dest.writeString(this.systemUpdatedAt);
        dest.writeInt(this.ctype);
    }

    /**
     * Android finds this Creator by the name CREATOR; its two methods pass the work to the helper
     * methods below.
     */
    public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator() {

        @Override
        public Community createFromParcel(Parcel source) {
            return createCommunity(source);
        }

        @Override
        public Community[] newArray(int size) {
            return createCommunityArray(size);
        }

        public Community createCommunity(Parcel source) {
            return new Community(source);
        }

        public Community[] createCommunityArray(int size) {
            return new Community[size];
        }

    };

    /**
     * Private, so Communities are built from Parcels only through CREATOR.
     */
    private Community(Parcel in) {
        // order should match with order of writeToParcel()
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        // Only a 1 reads as true, matching the 1 or 0 that writeToParcel writes.
        this.autoapproval = in.readInt()==1;
        this.isdeleted = in.readInt()==1;
        this.systemCreatedBy = in.readString();
        this.systemUpdatedBy = in.readString();
        this.systemCreatedAt= in.readString();
        this.systemUpdatedAt = in.readString();
        this.ctype  = in.readInt();
    }

    /**
     * Returns null when name is unset.
     */
    @Override
    public String toString() {
        return name;
    }
}
