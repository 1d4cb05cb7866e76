/*
 * Holds ranking entries in three places: the main entries list, extraEntries filled from rank
 * replies, and two sectionLists. Each starts with 11 placeholder entries. addEntry keeps the
 * chosen list sorted by score, highest first. clearList and resetList empty a list and refill it
 * with placeholders of score -1.
 */
package com.gh.jranking;

import netclient.SerializableBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RankBoard extends SerializableBase {
	int userId;
	int lastScore, lastRank;
	ArrayList<RankEntry> entries = new ArrayList<RankEntry>(11);
	ArrayList<RankEntry>[] sectionLists = new ArrayList[2];
	ArrayList<RankEntry> extraEntries = new ArrayList<RankEntry>(11);

	public RankBoard() {
		this.userId = -1;
		for(int i = 0; i < 11; i++) {
			entries.add(new RankEntry(0, 0f, null, null));
			extraEntries.add(new RankEntry(0, 0f, null, null));
		}
		for(int s = 0; s < sectionLists.length; s++) {
			sectionLists[s] = new ArrayList<RankEntry>(11);
			for(int i = 0; i < 11; i++)
				sectionLists[s].add(new RankEntry(0, 0f, null, null));
		}
	}

	public class RankEntry implements Serializable {
		int score;
		String name, userId;
		float ratio;

		public RankEntry(int _score, float _ratio, String _name, String _userId) {
			score = _score;
			name = _name;
			userId = _userId;
			ratio = _ratio;
		}
	}

	/**
	 * Sets the chosen list to null, so resetList must run before the next addEntry on it, or that
	 * call throws NullPointerException.
	 */
	public void clearList(boolean extra) {
		if(extra) {
			extraEntries.clear();
			extraEntries = null;
		} else {
			entries.clear();
			entries = null;
		}
	}

	public class ScoreComparator implements Comparator {
		public int compare(Object t1, Object t2) {
			// Subtracting t1 from t2 puts higher scores first, e.g. 50 before 30.
			return ((RankEntry) t2).score - ((RankEntry) t1).score;
		}
	}

	public void addEntry(boolean extra, int score, float ratio, String name, String userId) {
		ArrayList<RankEntry> target = extra ? extraEntries : entries;

		// Scores above 9999999 are capped, e.g. 12345678 is stored as 9999999.
		if(score > 9999999) score = 9999999;
		target.add(new RankEntry(score, ratio, name, userId));
		Collections.sort(target, new ScoreComparator());

		// A list that grows only through this method holds at most 21 entries here, so the loop
		// drops the single lowest-scoring entry and leaves 20.
		if(target.size() > 20)
			for(int i = 20; i < target.size(); i++)
				target.remove(i);
	}

	public void resetList(boolean extra) {
		ArrayList<RankEntry> target;

		if(!extra) {
			// Resetting the main list also replaces both sectionLists with fresh placeholder
			// lists.
			target = entries = new ArrayList<RankEntry>(11);
			for (int s = 0; s < sectionLists.length; s++) {
				sectionLists[s] = new ArrayList<RankEntry>(11);
				for (int i = 0; i < 11; i++)
					sectionLists[s].add(new RankEntry(-1, 0f, null, null));
			}
		}
		else {
			target = extraEntries = new ArrayList<RankEntry>(11);
		}

		for(int i = 0; i < 11; i++)
			target.add(new RankEntry(-1, 0f, null, null));
	}
}
