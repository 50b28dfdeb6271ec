/*
 * Contract for loading the leaderboard and refreshing it later.
 */
package com.drarobex.notes.ui.community;

public interface KnitLeaderboardPresenter {
    void loadLeaderboard();

    void refreshLeaderboard();

}
