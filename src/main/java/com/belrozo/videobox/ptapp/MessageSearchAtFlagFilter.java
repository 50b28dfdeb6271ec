/*
 * Integer filter codes for searching messages by at-mention flag; zero means none.
 */
package com.belrozo.videobox.ptapp;

public interface MessageSearchAtFlagFilter {
    public static final int MessageSearchAtFlagFilter_AtAll = 2;
    public static final int MessageSearchAtFlagFilter_AtMe = 1;
    public static final int MessageSearchAtFlagFilter_None = 0;
}
