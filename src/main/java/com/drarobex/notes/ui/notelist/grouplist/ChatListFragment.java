/*
 * Reuses all of GroupListFragment's loading, list and event handling. It changes only the
 * GroupListEvent type that carries its ids and its empty-state text, and adds two renamed calls.
 */
package com.drarobex.notes.ui.notelist.grouplist;

/**
 * The Chats tab: the user's one-to-one channels (argument "channelIds", GroupListEvent 5).
 */
public class ChatListFragment extends GroupListFragment {

    public static ChatListFragment newChatListInstance() {
        return new ChatListFragment();
    }

    @Override
    protected int getListEventType() {
        return 5;
    }

    @Override
    protected String getEmptyText() {
        return "No chats yet.";
    }

    public void refreshChats() {
        refreshChannels();
    }

    public void hideNoChatsText() {
        hideNoGroupsText();
    }
}
