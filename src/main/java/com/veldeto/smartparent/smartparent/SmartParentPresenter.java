package com.veldeto.smartparent.smartparent;

import androidx.fragment.app.Fragment;

import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.List;
import java.util.Vector;

/**
 * Presenter for SmartParentActivity. Its resume and destroy methods are called from onResume and
 * onDestroy.
 */
public interface SmartParentPresenter {
    void resume();

    /**
     * method to check user login for smart parent
     */
    boolean isLoggedIn();


    /**
     * @return list of all fragments to be set on view pager for content display(tracking,attendace and nutrition)
     */
    Vector<Fragment> getFragments();


    /**
     * method to get all students to show on side navigation drawer with respective profile information
     *
     * @return list of profiles
     */
    List<IProfile> getProfiles();


    /**
     * method to select a specific user.
     */
    void selectUser(String userId);

    void refreshProfiles();

    void destroy();

    /**
     * Receives the switched profile's k() value. The returned id is what selectUser gets.
     */
    String resolveUserId(String id);
}
