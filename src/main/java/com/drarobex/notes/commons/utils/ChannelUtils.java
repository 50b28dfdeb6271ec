/*
 * Loads a group by id from ChannelRepository, strips one user id from its comma-separated
 * subscriber and admin lists, and writes the group back.
 */
package com.drarobex.notes.commons.utils;

import android.content.Context;
import android.text.TextUtils;

import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.model.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Changes to stored groups.
 */
public class ChannelUtils {

    /**
     * Takes the user out of the stored group's subscribers and admins (comma-separated ids).
     * Nothing happens when the group is not stored.
     */
    public static void removeUserFromChannel(Context context, String channelId, String userId) {
        ChannelRepository channelRepository = new ChannelRepository(context);
        Channel channel = channelRepository.getChannelById(channelId);
        if (channel == null) {
            UoloLogger.warn("ChannelUtils", "channel not found " + channelId);
            return;
        }
        // Both lists go through the same helper, so a user who is both subscriber and admin is
        // removed from both.
        channel.subscribers = removeId(channel.subscribers, userId);
        channel.admins = removeId(channel.admins, userId);
        channelRepository.updateChannel(channel);
    }

    private static String removeId(String ids, String userId) {
        // Null or empty lists come back unchanged, which also avoids splitting null.
        if (TextUtils.isEmpty(ids)) {
            return ids;
        }
        // split drops trailing empties, so "a,b," minus "b" gives "a". List.remove drops only the
        // first equal entry, and " b" with a space does not match "b".
        List<String> list = new ArrayList<>(Arrays.asList(ids.split(",")));
        list.remove(userId);
        return TextUtils.join(",", list);
    }
}
