/*
 * Screen contract a leaderboard presenter drives: fill the leader list, switch among loading,
 * content, offline and retry layouts, and supply contexts.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;

import com.drarobex.notes.community.models.Leader;

import java.util.List;

public interface KnitLeaderboardView {

    void showLeaders(List<Leader> leaders);

    void showLoading();

    void showContent();

    void showOffline();

    void showRetry();

    Context getActivityContext();

    Context getAppContext();
}
