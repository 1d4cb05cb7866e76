/*
 * The record that SaveStore loads and saves for GameEngine: stored settings, ranks, two boards of
 * cells, and four ranked score lists (best, endless and two daily). The constructor fills every
 * list with TOP_SIZE entries of score 0, while resetScores uses -1. addScore and addDailyScore
 * clamp the score to 9999999, append it, sort highest first with ScoreComparator and trim the
 * list.
 */
package com.gh.touchfish;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import app.game.render.AbstractSerializableFrames;

public class PlayerData extends AbstractSerializableFrames {

	 public PlayerData() {
	   for (int i = 0; i < TOP_SIZE; i++) {
            bestScores.add(new ScoreEntry(0, 0.0f, null, null));
            endlessScores.add(new ScoreEntry(0, 0.0f, null, null));

        }
        for (int k = 0; k < dailyScores.length; k++) {
	    	 dailyScores[k]= new ArrayList <ScoreEntry>(TOP_SIZE);
	    	    for (int i = 0; i < TOP_SIZE; i++) {
	    	    	dailyScores[k].add(new ScoreEntry(0, 0.0f, null, null));
	    	    }
		}
		
      int cells [] = {1,1,1,0,0,1,1,1,1,1,1,1,1,1};
       boards[0]= new BoardData(cells);
     int cells2 [] = {1,1,1,0,1,1,1,1,1,1,1,1};
       boards[1]= new BoardData(cells2);
       currentStage = 0;
	    }
	   
		int[][] stageLayouts = 
	    { 
	    	{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, },
	        { 1, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, },
	      
	    };
	   
		/**
		 * -1 marks no rank yet; GameEngine also sets lastRank to -1 on a fresh save.
		 */
		int gamesPlayed = 0, bestRank = -1, lastRank = -1, currentStage;
		
		/**
		 * Inner non-static classes, so each instance holds a reference to its enclosing
		 * PlayerData.
		 */
		public class BoardData implements Serializable { 
			int[] cells;

	    	  public BoardData(int[] cells){this.cells = cells;}
	    	} 
		BoardData[] boards = new BoardData[2];
		
		int [] stageUnlocks = { 1, 1, };

  int musicOn;
  float speed;
  int bestLevel;
  int unlocked;
  int showHints;
  int difficultyLevel;
  int lastStage;

  static final int TOP_SIZE = 11;


	    String playerName = "", appVersion;

	    public class ScoreComparator implements Comparator
	    {

	        public int compare(Object obj, Object obj1)
	        {
	            // Sorts highest score first: comparing a 300 entry with a 500 entry gives 200, so
	            // 500 sorts ahead. The 9999999 clamp and the 0 or -1 placeholders keep this
	            // subtraction within int range.
	            return ((ScoreEntry)obj1).score - ((ScoreEntry)obj).score;
	        }

	        public ScoreComparator()
	        {
	        }
	    }

	    public class ScoreEntry implements Serializable {

	        int score;
	        String name;
	        float rate;
	        String date;

	        public ScoreEntry(int score,float rate, String name,String date) {
	            this.score = score;
	            this.name = name;
	            this.date = date;
	            this.rate = rate;
	        }

	    }

	    ArrayList<ScoreEntry> bestScores = new ArrayList<ScoreEntry>(TOP_SIZE);
	    ArrayList<ScoreEntry> endlessScores = new ArrayList<ScoreEntry>(TOP_SIZE);
	    ArrayList<ScoreEntry>[] dailyScores = new ArrayList[2];

	    /**
	     * Drops boards and the best and endless lists, leaving the daily lists as they are;
	     * GameEngine calls it on the placeholder it discards after a successful load.
	     */
	    public void release() {
	        boards = null;
	        if (endlessScores != null) {
	            endlessScores.clear();
	        }
	        endlessScores = null;
	        if (bestScores != null) {
	            bestScores.clear();
	        }
	        bestScores = null;
	    }

	    /**
	     * The chosen list is left null, so resetScores must run before addScore uses that list
	     * again.
	     */
	    public void clearScores(boolean is_infinity) {
	        if (is_infinity) {
	            endlessScores.clear();
	            endlessScores = null;
	        } else {
	            bestScores.clear();
	            bestScores = null;
	        }
	    }

	    public void addScore(boolean is_infinity, int score, float rate, String name,String date) {
	        ArrayList<ScoreEntry> top = is_infinity ? endlessScores : bestScores;

	        if (score > 9999999) {
	            score = 9999999;
	        }

	        top.add(new ScoreEntry(score, rate, name,date));

	          Collections.sort(top, new ScoreComparator());
	          // One entry is added per call, so a list of 20 becomes 21 here, and the entry at
	          // index 20, the lowest, is removed.
	          if (top.size() > 20) {
	              for(int i=20;i<top.size();i++){
						top.remove(i);
	              }
				}
	    }
	    
	    public void addDailyScore(int mode,int score, String name) {
	    	// mode indexes dailyScores, so only 0 and 1 are valid; each entry is stamped with the
	    	// current date as yyyy-MM-dd, and the list keeps TOP_SIZE entries.
	    	ArrayList<ScoreEntry> top =dailyScores[mode];
	        if (score > 9999999) {
	            score = 9999999;
	        }

	        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
			  String strTime = sdfNow.format(new Date());
	        top.add(new ScoreEntry(score, 0, name,strTime));

	          Collections.sort(top, new ScoreComparator());
	          if (top.size() > TOP_SIZE) {
	              for(int i=TOP_SIZE;i<top.size();i++){
						top.remove(i);
	              }
				}
	    }

	    public void resetScores(boolean is_infinity) {
	        ArrayList<ScoreEntry> scores;
	        if (is_infinity) {
	            endlessScores = new ArrayList<ScoreEntry>(TOP_SIZE);
	            scores = endlessScores;
	        } else {
	            bestScores = new ArrayList<ScoreEntry>(TOP_SIZE);
	            scores = bestScores;
	        }

	        for (int i = 0; i < TOP_SIZE; i++) {
	            scores.add(new ScoreEntry(-1, 0.0f, null,null));
	        }
	        // Both daily lists are rebuilt, whichever list the flag picks.
	        for (int k = 0; k < dailyScores.length; k++) {
		    	 dailyScores[k]= new ArrayList <ScoreEntry>(TOP_SIZE);
		    	    for (int i = 0; i < TOP_SIZE; i++) {
		    	    	dailyScores[k].add(new ScoreEntry(-1, 0.0f, null,null));
		    	    }
			}
	        
	    }


}
