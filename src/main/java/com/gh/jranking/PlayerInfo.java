/*
 * Holds a player's nickname, level, team id and score; the nickname starts empty.
 */
package com.gh.jranking;

public class PlayerInfo {
    RankActivity activity;
    String nickname;
    int level, teamId = 0, score;

    PlayerInfo(RankActivity act)
    {
        activity = act;
        nickname = "";
    }
}
