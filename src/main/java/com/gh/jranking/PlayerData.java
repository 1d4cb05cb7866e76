/*
 * Holds one ranking row as the strings received; the constructor alone sets the fields, and they
 * are read through getters.
 */
package com.gh.jranking;

/**
 * One row of a ranking page: its rank and the SC, NM, NT and CMT the server sent. NM is
 * "name_uid"; the comment shows as the level and the nation as the team.
 */
public class PlayerData {
	int rank;
	String score, name, nation, comment;

	public PlayerData(int rank, String score, String name, String nation, String comment) {
		this.rank = rank;
		this.score = score;
		this.name = name;
		this.nation = nation;
		this.comment = comment;
	}

	/**
	 * The key is the whole name including its uid suffix, which RankActivityTest matches as "P7_"
	 * plus the uid.
	 */
	public String getKey() { return name; }
	public int getRank() { return rank; }
	public String getScore() { return score; }
	public String getLevel() { return comment; }
	public String getTeamId() { return nation; }
}
