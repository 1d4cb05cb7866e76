/*
 * Hosts the ranking screens. onCreate reads the launch intent extras into fields and builds the
 * socket client, player and board. It then shows either a browsable rank list with spinners (TYPE
 * 0) or a single rank view (any other TYPE). Both screens share gameCallback, which goes through
 * the socket client's received messages, rebuilds the board's extra entries from rank replies and
 * disconnects. The spinner listeners change rankIndex or tid and reload the list, but only while
 * no load is running. finishWithResult hands the nickname, user id and team id back to the caller.
 */
package com.gh.jranking;

import netclient.CallbackBase;
import netclient.NetworkActivity;
import netclient.ProtocolMessage;
import netclient.ResourceIds;
import netclient.SocketClient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class RankActivity extends NetworkActivity {
	static RankActivity instance;
	static public RankActivity getInstance() {
		return(instance);
	}

	Intent intent;
	int type;
	String gameId = "savebird";
	public String version = "1.0.0";
	String country = null;
	public String dialogTitle;
	public String dialogMessage;
	public LayoutInflater inflater;
	public SocketClient netClient;
	public RankBoard board;
	public PlayerInfo player;
    public TidList tidList;
	public String comment;
	public String ip = "rank-server.example";
	public int port = 8081;
	public int bgId;

    public int rankIndex;
	int tid, uid;
	public int posX, posY;
	GRankList rankList;

	Menu menu;
	Spinner rankSpinner, teamSpinner;
	ArrayList<String> tidNames = new ArrayList<String>();
    RelativeLayout root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so getInstance and initRankList's instance.setTitle refer to this activity.
		instance = this;

		intent = getIntent(); 
		type = intent.getIntExtra("TYPE", 0);
		gameId = intent.getStringExtra("GID");
		if(gameId == null) gameId = "savebird";
		version = intent.getStringExtra("VER");
		if(version == null) version = "1.0.0";
		rankIndex = intent.getIntExtra("DID", 0);
		tid = intent.getIntExtra("TID", 0);
		uid = intent.getIntExtra("UID", -1);
		if(intent.hasExtra("BGID")) {
			// BGID arrives as a string and is parsed, so a non-numeric value throws
			// NumberFormatException and onCreate fails.
			bgId = Integer.parseInt(intent.getStringExtra("BGID"));
		}
		else {
			bgId = 0;
		}
		// PORT is read only when IP is given, and then defaults to 5060; without IP the field
		// defaults (port 8081) stay.
		if(intent.hasExtra("IP")) {
			ip = intent.getStringExtra("IP");
			port = intent.getIntExtra("PORT", 5060);
		}
		if(intent.hasExtra("ORT")) {
			setRequestedOrientation(intent.getIntExtra("ORT", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
		}
		// -999 marks a missing X or Y extra.
		posX = intent.getIntExtra("X", -999);
		posY = intent.getIntExtra("Y", -999);

		int score = intent.getIntExtra("SCORE", 0);
		int level = intent.getIntExtra("LV", 0);
		comment = intent.getStringExtra("CMT");
		// Without CMT the comment falls back to the level, e.g. LV extra 7 gives "LV 7".
		if(comment == null) {
			comment = "LV " + level;
		}
	
		country = this.getResources().getConfiguration().locale.getISO3Country();
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The rank content goes into root, which is nested in the inflated gr_spin layout that
		// holds the spinners; the non-list branch later detaches root and makes it the whole
		// content view.
		root = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParam);
		ViewGroup spin = (ViewGroup) LayoutInflater.from(this).inflate(ResourceIds.layout("gr_spin"), null);
		spin.addView(root);
		setContentView(spin);

		netClient = new SocketClient(this);
		player = new PlayerInfo(this);
		board = new RankBoard();

		player.nickname = intent.getStringExtra("NICK");
		if(player.nickname == null) player.nickname = "";
		// The board's userId drives row highlighting in RankAdapter; a missing UID leaves it at
		// -1, which turns highlighting off.
		board.userId = uid;

		netClient.setServer(ip, port);

		if(type == 0) {
            rankSpinner = (Spinner) findViewById(ResourceIds.getId("spinner1"));
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ResourceIds.array("rank_type"), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            rankSpinner.setAdapter(adapter);
            rankSpinner.setOnItemSelectedListener(rankItemListener);
            // rankItemListener dereferences rankList, which is only assigned by initRankList at
            // the end of this branch.
            rankSpinner.setSelection(rankIndex);

			teamSpinner = (Spinner)findViewById(ResourceIds.getId("spinner2"));
			// Without TIDS the team spinner is detached and the rank spinner widened to full
			// width; tidList stays null and teamItemListener is never attached.
			if(!intent.hasExtra("TIDS")) {
				teamSpinner.setEnabled(false);
				((ViewGroup) teamSpinner.getParent()).removeView(teamSpinner);
                ViewGroup.LayoutParams p = rankSpinner.getLayoutParams();
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
                // TIDS holds "id,name" pairs separated by "/", e.g. "3,Red/7,Blue" gives names Red
                // and Blue with ids 3 and 7.
                tidList = new TidList(intent.getStringExtra("TIDS").trim());
                for (int i = 0; i < tidList.size(); ++i)
                    tidNames.add(tidList.getName(i));

                ArrayAdapter teamAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tidNames);
                teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                teamSpinner.setAdapter(teamAdapter);

                teamSpinner.setOnItemSelectedListener(teamItemListener);
                // indexOfTid returns -1 when the launch TID is not in the list.
                teamSpinner.setSelection(tidList.indexOfTid(tid));
            }

			initRankList();
		}
		else {
			// In non-list mode the spinner layout is dropped and root alone becomes the content.
			spin.removeView(root);
			setContentView(root);
			showRankView(score, level, tid);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		
		// Only id 2 gets a title, message and OK button; any other id yields an empty dialog.
		switch(id) {
			case 2: {
				builder.setTitle(dialogTitle).setMessage(dialogMessage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			}
		}
		return builder.create();
	}

	AdapterView.OnItemSelectedListener rankItemListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
			// While a load is running the choice is undone by reselecting the previous rankIndex,
			// so only one load runs at a time.
			if(rankList.isLoading()) {
				rankSpinner.setSelection(rankIndex);
				return;
			}

			rankIndex = pos;
			rankList.load();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) { }
	};

	AdapterView.OnItemSelectedListener teamItemListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
			// Same guard for teams, reselecting the position of the current tid.
			if(rankList.isLoading()) {
				teamSpinner.setSelection(tidList.indexOfTid(tid));
				return;
			}

			// pos indexes tidNames, which was built in tidList order, so getTid(pos) maps the
			// shown name back to its id.
			tid = tidList.getTid(pos);
			rankList.load();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) { }
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(ResourceIds.menu("activity_rank"), menu);
		this.menu = menu;
		return true;
	}

	CallbackBase gameCallback = new CallbackBase() {

		@Override
		public void onResult(int what) {
			if(what == 0) {
			}
			else if(what == 1) {
				int i, score, count;
				ProtocolMessage msg;
				 
				// Goes through the shared received-message list; removing with i-- keeps the index
				// on the element that slid into the removed slot.
				for(i = 0; i < netClient.receivedMessages.size(); i++) {
					msg = netClient.receivedMessages.get(i);
					if(msg != null) {
						// rank reply: rebuild the extra entries from the message
						if(msg.getCommand().equals("RRG")) {
							netClient.receivedMessages.remove(i--);

							// MAX gives the number of entries, and the loop reads one SC, NM and
							// NT value for each.
							count = msg.removeInt("MAX");
							String nick, nation;

							// clearList nulls extraEntries, so resetList must follow before
							// addEntry; it refills the list with 11 placeholders of score -1,
							// which sort after any higher real score.
							board.clearList(true);
							board.resetList(true);
							for(int s = 0; s < count; s++) {
								score = msg.removeInt("SC");
								nick = msg.removeString("NM");
								nation = msg.removeString("NT");
								// Ratio is fixed at 1, and the nation string goes into the entry's
								// userId slot.
								board.addEntry(true, score, 1f, nick, nation);
							}
						}
						 
						// clear useless msgs
						else if(msg.getCommand().equals("XUX") ||
							msg.getCommand().equals("NOT") ||
							msg.getCommand().equals("ADG") ||
							msg.getCommand().equals("ERR")) {
							netClient.receivedMessages.remove(i--);
						}
						 
						// Called once for every non-null message, whether or not its command was
						// recognized; messages with other commands stay in the list.
						netClient.disconnect();
					}
				}
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		netClient.close();
		tidNames.clear();
		tidNames = null;
		rankSpinner = null;
		teamSpinner = null;
		Log.d("this", "finish");
	}

	public void showMessage(int dialogId, String title, String msg) {
		dialogTitle = title;
		dialogMessage = msg;
		// Removing first discards the cached dialog, so showDialog calls onCreateDialog again and
		// the new title and message are used.
		removeDialog(dialogId);
		showDialog(dialogId);
	}

	public void showToast(final Context context, final String message) {
		// Posts to the UI thread, so this can be called from network callbacks.
		RankActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	public void toggleKeyboard(boolean active, View view) {
		if(view == null)
			return;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(active)
			imm.showSoftInput(view, 0);
		else
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Parses the TIDS string into "id,name" entries; index i matches spinner position i.
	 */
	public class TidList {
        public String[] tids;
        public TidList(String arg) { tids = arg.split("/"); }
        /**
         * A non-numeric id throws NumberFormatException, and an entry without a comma makes
         * getName throw ArrayIndexOutOfBoundsException.
         */
        public int getTid(int index) { return Integer.parseInt(tids[index].split(",")[0]); }
        public int indexOfTid(int tid) {
            for(int i = 0; i < tids.length; i++)
                if(getTid(i) == tid) return i;
            return -1;
        }
        public String getName(int index) { return tids[index].split(",")[1]; }
        public int size() { return tids == null ? 0 : tids.length; }
    }

	void initRankList() {
		instance.setTitle(gameId + " Ranking");
		View inflatedView = inflater.inflate(ResourceIds.layout("gr_ranklist"), null);
		rankList = (GRankList) inflatedView.findViewById(ResourceIds.getId("gr_rank_root"));
		// Links the list to this activity before its buttons are bound and it is given the shared
		// gameCallback.
		rankList.activity = this;
		rankList.bindButtons();
		rankList.init(gameCallback);

		root.addView(rankList);
	}

	void finishWithResult() {
		// Reuses the launch intent, so the caller gets back its own extras, with NICK, UID and TID
		// overwritten by the current values.
		Intent retIntent = getIntent();
		retIntent.putExtra("NICK", player.nickname);
		retIntent.putExtra("UID", board.userId);
		retIntent.putExtra("TID", tid);
		setResult(RESULT_OK, retIntent);
		finish();
	}

	void showRankView(int score, int level, int teamId) {
		View inflatedView = inflater.inflate(ResourceIds.layout("gr_rankview"), null);
        GRankView rankView = (GRankView) inflatedView.findViewById(ResourceIds.getId("gr_appd_root"));

        rankView.activity = this;
        rankView.bindButtons();

		// The view receives the comment built in onCreate, the score, the team id and the shared
		// callback.
		rankView.show(score, comment, teamId, gameCallback);
		root.addView(rankView);
    }
}
