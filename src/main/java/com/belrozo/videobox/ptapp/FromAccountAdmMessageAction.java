/*
 * Integer codes for admin actions on account messages; zero means none.
 */
package com.belrozo.videobox.ptapp;

public interface FromAccountAdmMessageAction {
    public static final int FromAccountAdmMessageAction_None = 0;
    public static final int FromAccountAdmMessageAction_RevokeMessageByDLP = 3;
}
