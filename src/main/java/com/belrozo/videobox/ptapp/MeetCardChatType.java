/*
 * Integer codes for the chat kind a meeting card targets, with zero meaning not set.
 */
package com.belrozo.videobox.ptapp;

public interface MeetCardChatType {
    public static final int MEET_CARD_CHAT_TYPE_CHANNEL = 2;
    public static final int MEET_CARD_CHAT_TYPE_CHANNEL_AND_MUC = 4;
    public static final int MEET_CARD_CHAT_TYPE_GROUP_CHAT = 1;
    public static final int MEET_CARD_CHAT_TYPE_MUC = 3;
    public static final int MEET_CARD_CHAT_TYPE_NOT_SET = 0;
    /**
     * The highest code, so valid values span zero through five.
     */
    public static final int MEET_CARD_CHAT_TYPE_USER_CHAT = 5;
}
