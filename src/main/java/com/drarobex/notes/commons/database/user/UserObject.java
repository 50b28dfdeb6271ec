/*
 * Holds a user's profile as plain fields copied from a database User, with the comma-separated
 * channel strings also parsed into sets for lookup and editing. A missing User is replaced by a
 * placeholder named "User", and that id is requested from the server through a given
 * ServerFetchRequest or, without one, on the default EventBus. The add and remove methods change a
 * set and then write the joined set back into the matching string field, and toUser copies the
 * fields back into the held User for saving. The string setters and the set setters do not touch
 * each other, so a caller that changes one must keep the other in step.
 */
package com.drarobex.notes.commons.database.user;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarobex.notes.commons.database.communication.ServerFetchEvent;
import com.drarobex.notes.commons.interfaces.ServerFetchRequest;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class UserObject {
    private String username = null;
    private String firstName = null;
    private String lastName = null;
    private String id = null;
    private String authToken = null;
    private String pid;
    private String gcmId = null;
    private String mobile1 = null;
    private String mobile2 = null;


    private String childReferences;
    /**
     * The parsed form of childReferences, filled by setChildIds; setChildReferences alone leaves
     * this list as it was.
     */
    private ArrayList<String> childIds;
    private String modules;
    private String divId;
    private int status;
    private boolean emailVerified;
    private Date systemCreatedAt;
    private Date systemUpdatedAt;
    private String systemCreatedBy;
    private String systemUpdatedBy;
    private Boolean systemIsDeleted;
    private String childList;
    private String email;

    private String subscribedChannels;
    private String adminChannels;
    private String roleId;

    //Some additional fields
    private User user;
    // User related fields
    private String profilePicUrl = null;
    private String profilePicLocalPath = null;
    private String individualChannels;

    /**
     * Null until setAvatar is called; getAvatar returns whatever is stored, so callers must handle
     * null.
     */
    private Bitmap avatar = null;
    private boolean pending = false;
    /**
     * Set only through setAdmin and separate from roleId, so isChannelAdmin and isAdmin can
     * disagree.
     */
    private boolean channelAdmin = false;

    /**
     * Each set setter replaces its set with a new HashSet, so after construction none of the three
     * is null, duplicates collapse, and the original order is lost when a set is joined back.
     */
    private HashSet<String> subscribedChannelSet;
    private HashSet<String> individualChannelSet;

    private HashSet<String> adminChannelSet;

    /**
     * Passes no ServerFetchRequest, so a missing user is requested on the default EventBus;
     * UserList uses this form with the id it looked up.
     */
    public UserObject(User user, String informationSource)
    {
        this(user, informationSource, null);
    }

    /**
     * As the two-argument form, but a missing user is asked of serverFetchRequest (when given)
     * instead of being posted on the event bus.
     */
    public UserObject(User user, String informationSource, ServerFetchRequest serverFetchRequest)
    {

        // The placeholder takes informationSource as its id, so the setters below still get values
        // and getFullName gives "User "; a fetch is requested only when that id is non-null.
        if (user == null)
        {
            user = new User();
            user.id = informationSource;
            user.fname = "User";
            user.lname = "";

            if(informationSource != null)
            {
                if (serverFetchRequest != null) {
                    // Uses the same code 59 that postServerFetchEvent uses, so both routes carry
                    // an equal ServerFetchEvent for the id.
                    serverFetchRequest.onServerFetchRequest(new ServerFetchEvent(59, informationSource));
                } else {
                    postServerFetchEvent(informationSource);
                }
            }

        }

        this.user = user;

        //Set all details
        setId(user.id);

        setFirstName(user.fname);

        setLastName(user.lname);
        setUsername(user.username);
        setAuthToken(user.authtoken);
        setGcmId(user.gcm_id);
        setMobile1(user.mobile1);
        setMobile2(user.mobile2);
        setSubscribedChannels(user.subscribedChannels);
        setAdminChannels(user.adminChannels);
        setRoleId(user.roleid);
        setModules(user.modules);
        setDivId(user.divid);
        setStatus(user.status);
        setEmailVerified(user.emailverfied);
        setSystemIsDeleted(user.systemIsDeleted);
        setSystemCreatedAt(user.systemCreatedAt);
        setSystemCreatedBy(user.systemCreatedBy);
        setSystemUpdatedAt(user.systemUpdatedAt);
        setSystemUpdatedBy(user.systemUpdatedBy);
        setChildList(user.child_list);
        setEmail(user.email);
        setProfilePicUrl(user.profile_pic_url);
        setProfilePicLocalPath(user.profile_pic_local_path);
        // The sets are parsed from the strings just stored, so after construction each set holds
        // the string's non-empty fields with duplicates dropped.
        setSubscribedChannelSet(user.subscribedChannels);
        setAdminChannelSet(user.adminChannels);
        setPid(user.pid);
        setChildReferences(user.child_references);
        // childIds comes from the same child_references string as childReferences, for example
        // "a,,b" gives [a, b].
        setChildIds(user.child_references);

        // Only the set is filled from individual_channels; the individualChannels string field is
        // not set by this constructor.
        setIndividualChannelSet(user.individual_channels);
    }

    public Bitmap getAvatar()
    {
        if (avatar == null)
        {
        }
        return avatar;
    }

    public String getFullName()
    {
        StringBuilder name = new StringBuilder();
        // A null name part is left out along with the space: firstName "A" with a null lastName
        // gives "A". The placeholder gives "User " with a trailing space.
        if (firstName != null) name.append(firstName);
        if (firstName != null && lastName != null) name.append(" ");
        if (lastName != null) name.append(lastName);
        return name.toString();
    }


    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }


    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }


    public String getAuthToken()
    {
        return authToken;
    }

    public void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }



    /**
     * Returns "" instead of null, so toUser writes "" into User.mobile1 when no number was set;
     * getMobile2 does the same.
     */
    public String getMobile1()
    {
        if(mobile1!=null) return mobile1;
        return "";
    }

    public void setMobile1(String mobile1)
    {
        this.mobile1 = mobile1;
    }


    public String getMobile2()
    {
        if(mobile2!=null) return mobile2;
        return "";
    }

    public void setMobile2(String mobile2)
    {
        this.mobile2 = mobile2;
    }



    public String getSubscribedChannels()
    {
        return subscribedChannels;
    }

    public void setSubscribedChannels(String subscribedChannels)
    {
        this.subscribedChannels = subscribedChannels;
    }


    public String getAdminChannels()
    {
        return adminChannels;
    }

    public void setAdminChannels(String adminChannels)
    {
        this.adminChannels = adminChannels;
    }


    public String getRoleId()
    {
        return roleId;
    }

    public void setRoleId(String roleId)
    {
        this.roleId = roleId;
    }


    public String getModules()
    {
        return modules;
    }

    public void setModules(String modules)
    {
        this.modules = modules;
    }


    public String getDivId()
    {
        return divId;
    }

    public void setDivId(String divId)
    {
        this.divId = divId;
    }


    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }


    public boolean getEmailVerified()
    {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified)
    {
        this.emailVerified = emailVerified;
    }


    public Date getSystemCreatedAt()
    {
        return systemCreatedAt;
    }

    public void setSystemCreatedAt(Date systemCreatedAt)
    {
        this.systemCreatedAt = systemCreatedAt;
    }


    public Date getSystemUpdatedAt()
    {
        return systemUpdatedAt;
    }

    public void setSystemUpdatedAt(Date systemUpdatedAt)
    {
        this.systemUpdatedAt = systemUpdatedAt;
    }

    public String getSystemCreatedBy()
    {
        return systemCreatedBy;
    }

    public void setSystemCreatedBy(String systemCreatedBy)
    {
        this.systemCreatedBy = systemCreatedBy;
    }

    public String getSystemUpdatedBy()
    {
        return systemUpdatedBy;
    }

    public void setSystemUpdatedBy(String systemUpdatedBy)
    {
        this.systemUpdatedBy = systemUpdatedBy;
    }


    public Boolean getSystemIsDeleted()
    {
        return systemIsDeleted;
    }

    public void setSystemIsDeleted(Boolean systemIsDeleted)
    {
        this.systemIsDeleted = systemIsDeleted;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Builds a new list on each call, so changing it does not change the set; order follows
     * HashSet iteration, not the original string.
     */
    public ArrayList<String> getSubscribedChannelList()
    {
        return new ArrayList<>(subscribedChannelSet);
    }

    /**
     * Appends subscribed channels and then individual ones without removing duplicates, so an id
     * present in both sets appears twice.
     */
    public ArrayList<String> getAllChannels()
    {
        ArrayList<String> allChannels = new ArrayList<>();
        allChannels.addAll(subscribedChannelSet);
        allChannels.addAll(individualChannelSet);
        return allChannels;
    }

    public ArrayList<String> getIndividualChannelList()
    {
        return new ArrayList<>(individualChannelSet);
    }

    /**
     * Parses the adminChannels string on each call instead of reading adminChannelSet, and keeps
     * duplicates: "a,,a" gives [a, a].
     */
    public ArrayList<String> getAdminChannelList()
    {
        ArrayList<String> adminChannelList = new ArrayList<>();

        if (adminChannels != null)
        {
            String[] fields = TextUtils.split(adminChannels, ",");

            for (int i = 0; i < fields.length; ++i)
            {
                if (!fields[i].isEmpty())
                {
                    adminChannelList.add(fields[i]);
                }
            }
        }

        return adminChannelList;
    }

    /**
     * Joins with "," in the set's iteration order; an empty set gives "".
     */
    public String joinSubscribedChannels()
    {
        return TextUtils.join(",", subscribedChannelSet);
    }

    public String joinIndividualChannels(){
        return TextUtils.join(",", individualChannelSet);
    }

    public String joinAdminChannels()
    {
        return TextUtils.join(",", adminChannelSet);
    }

    /**
     * Replaces the set even for null input, which leaves it empty; with "a,,b" only a and b are
     * added.
     */
    public void setSubscribedChannelSet(String channelList)
    {
        subscribedChannelSet = new HashSet<>();

        if (channelList != null)
        {
            String[] fields = TextUtils.split(channelList, ",");

            for (int i = 0; i < fields.length; ++i)
            {
                //Sometimes there is an empty string
                if (!fields[i].isEmpty())
                {
                    subscribedChannelSet.add(fields[i]);
                }
            }
        }
    }

    public void setIndividualChannelSet(String channelList){
        individualChannelSet = new HashSet<>();
        if(channelList != null){
            String[] field = TextUtils.split(channelList, ",");

            for(int i = 0; i < field.length; i++){
                if(!field[i].isEmpty()){
                    individualChannelSet.add(field[i]);
                }
            }
        }
    }

    public void setAdminChannelSet(String channelList)
    {
        adminChannelSet = new HashSet<>();

        if (channelList != null)
        {
            String[] fields = TextUtils.split(channelList, ",");

            for (int i = 0; i < fields.length; ++i)
            {
                //sometimes there is an empty string
                if (!fields[i].isEmpty())
                {
                    adminChannelSet.add(fields[i]);
                }
            }
        }
    }

    public String getChildList()
    {
        return childList;
    }

    public void setChildList(String childList)
    {
        this.childList = childList;
    }

    /**
     * A null or empty set is first rebuilt from the subscribedChannels string, then the id is
     * added and the string is rewritten from the set. Example: string "a,b" with an empty set
     * becomes {a, b}, then {a, b, c}, and the return is those three joined in set order. Adding an
     * id already present leaves the set as it was but still rewrites the string.
     */
    public String addSubscribedChannel(String channelId)
    {
        if(subscribedChannelSet == null || subscribedChannelSet.isEmpty())
        {
            //Set the channel set from the user data
            setSubscribedChannelSet(subscribedChannels);
        }

        subscribedChannelSet.add(channelId);
        subscribedChannels = joinSubscribedChannels(); //Converts the set to a string with , separator
        UoloLogger.info("new channels ", subscribedChannels);
        return subscribedChannels;
    }


    /**
     * Returns null and leaves subscribedChannels untouched when the id is not in the set;
     * otherwise returns the rewritten string, so removing b from {a, b} gives "a" and removing the
     * last id gives "".
     */
    public String removeSubscribedChannel(String channelId)
    {
        if(subscribedChannelSet == null || subscribedChannelSet.isEmpty())
        {
            //Set the channel set from the user data
            setSubscribedChannelSet(subscribedChannels);
        }

        boolean present = subscribedChannelSet.remove(channelId);
        if(!present)
        {
            UoloLogger.info("UserObject", "given channeld id not present. Something is wrong.");
            UoloLogger.info(channelId, subscribedChannelSet.toString());
            return null;
        }
        subscribedChannels = joinSubscribedChannels();
        return subscribedChannels;
    }

    /**
     * Same rebuild, edit and rejoin steps as addSubscribedChannel, applied to the admin set and
     * the adminChannels string.
     */
    public String addAdminChannel(String channelId)
    {
        if(adminChannelSet == null || adminChannelSet.isEmpty())
        {
            //Set admin channel set from the user data
            setAdminChannelSet(adminChannels);
        }

        adminChannelSet.add(channelId);
        adminChannels = joinAdminChannels();

        return adminChannels;
    }

    /**
     * Returns null without touching adminChannels when the id is absent; otherwise returns the
     * rejoined string.
     */
    public String removeAdminChannel(String channelId)
    {
        if(adminChannelSet == null || adminChannelSet.isEmpty())
        {
            //Set admin channel set from the user data
            setAdminChannelSet(adminChannels);
        }

        boolean present = adminChannelSet.remove(channelId);

        if(!present)
        {
            return null;
        }

        adminChannels = joinAdminChannels();
        return adminChannels;
    }

    /**
     * Writes into the User held since construction, the one passed in or the placeholder, and
     * returns that same object; a new User is made only if none is held. individual_channels is
     * joined from the set, while the other channel fields come from their string fields.
     */
    public User toUser()
    {
        if(user == null)
        {
            user = new User();
        }
        //Set all details
        user.id = getId();
        user.username = getUsername();
        user.fname = getFirstName();
        user.lname = getLastName();
        user.authtoken = getAuthToken();
        user.gcm_id = getGcmId();
        user.subscribedChannels = getSubscribedChannels();
        user.adminChannels = getAdminChannels();
        user.roleid = getRoleId();
        user.status = getStatus();
        user.mobile1 = getMobile1();
        user.mobile2 = getMobile2();
        user.modules = getModules();
        user.emailverfied = getEmailVerified();
        user.systemCreatedBy = getSystemCreatedBy();
        user.systemUpdatedBy = getSystemUpdatedBy();
        user.systemCreatedAt = getSystemCreatedAt();
        user.systemUpdatedAt = getSystemUpdatedAt();
        user.systemIsDeleted = getSystemIsDeleted();
        user.divid = getDivId();
        user.child_list = getChildList();
        user.email = getEmail();
        user.profile_pic_url = getProfilePicUrl();
        user.profile_pic_local_path = getProfilePicLocalPath();
        user.pid = getPid();
        user.child_references = getChildReferences();

        user.individual_channels = joinIndividualChannels();

        return user;
    }

    public String getProfilePicUrl()
    {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl)
    {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProfilePicLocalPath()
    {
        return profilePicLocalPath;
    }

    public void setProfilePicLocalPath(String profilePicLocalPath)
    {
        this.profilePicLocalPath = profilePicLocalPath;
    }

    public boolean getPending()
    {
        return pending;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    public void setAvatar(Bitmap avatar)
    {
        this.avatar = avatar;
    }
    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Marks the user as an admin of the channel being shown (not the role: see isAdmin).
     */
    public void setAdmin(boolean channelAdmin)
    {
        this.channelAdmin = channelAdmin;
    }

    public boolean isChannelAdmin()
    {
        return channelAdmin;
    }

    /**
     * Static so callers without an instance can request a user, as UserList does for ids its
     * repository does not have; any subscriber to ServerFetchEvent on the default bus receives the
     * id.
     */
    public static void postServerFetchEvent(String id)
    {
        EventBus.getDefault().post(new ServerFetchEvent(59, id));
    }

    /**
     * True only when roleId is the string "7"; a null or empty roleId returns false before equals
     * is reached.
     */
    public boolean isAdmin()
    {
        if(!TextUtils.isEmpty(roleId))
        {
            return roleId.equals(String.valueOf(7));
        }
        else
        {
            return false;
        }
    }

    /**
     * False for null, empty or "0"; the null check comes first, so equals and isEmpty are never
     * called on null.
     */
    public boolean hasDivision()
    {
        if(divId != null && !divId.equals("0") && !divId.isEmpty())
        {
            return true;
        }

        return false;
    }

    public String getGcmId() {
        return gcmId;
    }

    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getChildReferences() {
        return childReferences;
    }

    public void setChildReferences(String childReferences) {
        this.childReferences = childReferences;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this object's childIds.
     */
    public ArrayList<String> getChildIds() {
        return childIds;
    }

    //Splits the comma separated child references into a list of ids.
    public void setChildIds(String childReferences) {
        // Starts a fresh list on each call, so null input leaves childIds empty rather than null.
        this.childIds = new ArrayList<String>();

        if (childReferences != null)
        {
            String[] fields = TextUtils.split(childReferences, ",");

            for (int i = 0; i < fields.length; ++i)
            {
                //sometimes there is an empty string
                if (!fields[i].isEmpty())
                {
                    this.childIds.add(fields[i]);
                }
            }
        }
    }

    /**
     * Rebuilds the set from the individualChannels string when the set is null or empty, adds the
     * id and stores the joined set back in that string.
     */
    public String addIndividualChannel(String channelId){
        if(individualChannelSet == null || individualChannelSet.isEmpty())
        {
            //Set the channel set from the user data
            setIndividualChannelSet(individualChannels);
        }

        individualChannelSet.add(channelId);
        individualChannels = joinIndividualChannels(); //Converts the set to a string with , separator
        return individualChannels;
    }
}
