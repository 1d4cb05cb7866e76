package com.gh.jranking;

public class PlayerInfo {
    RankActivity activity;
    String nickname;
    int level, teamId = 0, rank;

    PlayerInfo(RankActivity act)
    {
        activity = act;
        nickname = "";
    }
}
