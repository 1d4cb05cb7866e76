/*
 * Shows a paged ranking list inside the ranking activity and fetches its rows from the server.
 * load, the sort tabs, the load button and the my-rank label clear or reposition the list and call
 * requestRanking, which sends an RRGP request for ten rows starting at loadedCount, with
 * resultCallback as the reply handler. Replies reach handleResponse through
 * resultCallback.onResult(1); it appends PlayerData rows to rankItems, advances loadedCount and
 * refreshes the adapter and the my-rank label on the UI thread. The loading flag keeps load to one
 * request at a time, isBusy (set by result 3, cleared by result 4) makes button clicks ignored,
 * and release tears the view down, disconnects and finishes the activity.
 */
package com.gh.jranking;

import netclient.CallbackBase;
import netclient.ProtocolMessage;
import netclient.ResourceIds;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class GRankList extends RankViewBase{
	int nameLength=0;
	/**
	 * Name cap of 10 characters, used by both the text watcher and the Done handler.
	 */
	int maxNameLength=10;
	
	ListView rankList;
	/**
	 * The same list is passed to RankAdapter in init; handleResponse appends to it and the label
	 * refresh calls notifyDataSetChanged.
	 */
	ArrayList<Object> rankItems;
	RankAdapter rankAdapter;
	int pendingCount=0;
	
	EditText nameInput;
	/**
	 * While true, buttonClickListener ignores every click; resultCallback sets it on result 3 and
	 * clears it on result 4.
	 */
	boolean isBusy=false;	
	boolean hasMore=false;
	int backgroundRes=0;
	ViewGroup rootView;

	TextWatcher nameWatcher = new TextWatcher(){

	    public void afterTextChanged(Editable s) 
	    {	    	
	    	// Once the text reaches 10 or more characters, everything from index 10 on is deleted,
	    	// so a pasted 13-character name keeps its first 10; nameLength is then recorded as 9.
	    	nameLength = s.toString().length();
	    
	        if(nameLength >= maxNameLength)
	        {
	            s.delete(maxNameLength,nameLength);
	            nameLength=maxNameLength-1;
	        }
	    }

	    public void beforeTextChanged(CharSequence s, int start,
	            int count, int after) {
	    }
	    
	    public void onTextChanged(CharSequence s, int start,
	            int before, int count) {
	    }       
	};
	    
	     public GRankList(Context context, AttributeSet attrs) {
	    	  super(context, attrs);
	    }

	    public void release()
	    {
	    	Log.d("rank","del()");	    	
	        // state below zero marks a released view, so a second call returns at once.
	        if(state<0)
	            return;
	        state=-1;	
	        // Detaching from the parent is wrapped so that a failure there still lets the rest of
	        // the teardown run.
	        try{
	        ViewGroup vp= (ViewGroup) this.getParent();
	        if(vp!=null)
	        {
	        	vp.removeView(this);
	        }
	        }catch(Exception e)
	        {
	        
	        }
	        
	        this.removeAllViews();
	        buttonClickListener=null;
	        itemClickListener=null;
	        editorActionListener=null;
	        animationListener=null;
	        nameWatcher=null;
	        
	        // The adapter and item list are only cleared when init has found the list view.
	        if(rankList!=null)
	        {
	        	rankAdapter.clear();
	        	rankAdapter=null;
	            rankList.destroyDrawingCache();
	            rankItems.clear();
	        }
	        rankList=null;
	        rankItems=null;	        
	        resultCallback=null;
	        resultListener=null;
	        
	        nameInput=null;
	        namePattern=null;	        
	        // An open connection is closed before the activity finishes with its result.
	        if(activity.netClient!=null&&activity.netClient.connected)
	            activity.netClient.disconnect();
	        activity.finishWithResult();
	    }
	    
	    public boolean isLoading()
	    {	    	
	    	return loading;
	    }

		/**
		 * Searches under rootView, which stays null until bindButtons runs, so bindButtons must
		 * come before init, resetList or any label refresh.
		 */
		public View findView(int id)
		{
			return this.rootView.findViewById(id);
		}
		/**
		 * Sets rootView to this view and routes the five sort tab buttons and the back and load
		 * buttons to buttonClickListener.
		 */
		public void bindButtons()
		{				
			this.rootView = this;
			bindClick((Button)findView(ResourceIds.getId("gr_t_st")));
			bindClick((Button)findView(ResourceIds.getId("gr_t_st1")));
			bindClick((Button)findView(ResourceIds.getId("gr_t_st2")));
			bindClick((Button)findView(ResourceIds.getId("gr_t_st3")));
			bindClick((Button)findView(ResourceIds.getId("gr_t_st4")));	
			bindClick((Button)findView(ResourceIds.getId("gr_rank_bt0")));	
			bindClick((Button)findView(ResourceIds.getId("gr_rank_bt1")));	
		}
		
		/**
		 * Starts the list over: loadedCount back to 0 so the next request asks from STT 0, adapter
		 * and rankItems emptied, and through refreshRankingLabel the label redrawn and loading
		 * cleared.
		 */
		void resetList()
		{
			loadedCount=0;
			rankAdapter.clear();
	    	rankItems.clear();
	    	refreshRankingLabel();
		}
		
		void refreshRankingLabel()
		{
			// The label and adapter updates are posted with runOnUiThread, so this can be called
			// off the UI thread; loading is cleared at once on the calling thread, before the
			// posted code runs.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					TextView tv;
			    	if(activity.board.lastRank>=0)
			    	{
			    		tv=(TextView) findView(ResourceIds.getId("gr_rank_myrank"));
			            tv.setText("Your Ranking is "+activity.board.lastRank);
			    	}else    	
			    	{
			    		tv=(TextView) findView(ResourceIds.getId("gr_rank_myrank"));
			            tv.setText("No Ranking Data");  			            
			    	}
			    	rankAdapter.notifyDataSetChanged();
		    	}
			});		
			postInvalidate();
			loading=false;
		}
		
		protected void finalize() throws Throwable {
			super.finalize();
		}
		
		
		/**
		 * Rows asked for in each RRGP request, and the spread used when jumping to the player's
		 * rank.
		 */
		final static int PENDING_LIMIT=10;
		int listCursor=0 ;
		/**
		 * Rows already appended; it is sent as STT with the next request and is the base for the
		 * rank numbers of new rows.
		 */
		int loadedCount=0;
		
		/**
		 * The pm argument is not read: the loop drains netClient.receivedMessages from the head,
		 * handling CID by storing the user id and sending the name, and RRGP by appending a page;
		 * messages with any other command are removed and dropped.
		 */
		void handleResponse(ProtocolMessage pm)
		{			
			while(activity.netClient.receivedMessages.size()>0)
			{
				ProtocolMessage m=activity.netClient.receivedMessages.get(0);
				activity.netClient.receivedMessages.remove(m);			
				if(m.getCommand().equals("CID"))
				{					
					activity.board.userId=m.getInt("UID");		
					submitName();
				}else if(m.getCommand().equals("RRGP"))
				{				
					loading=false;
					hasMore=false;				
					int startWith=m.removeInt("STT");
					// ignore pages that start before what is already loaded
					if(loadedCount>startWith)
					return;
					// A stale page, such as STT 10 arriving when loadedCount is 20, was dropped
					// above, and returning there leaves any later queued messages for the next
					// call; MAX is the row count of this page.
					int receivedCount =m.removeInt("MAX");
					// A zero or negative count ends paging with a toast and frees the buttons
					// here, since result 4 is not sent on this path.
					if(receivedCount<1)
					{
						activity.showToast(activity,"No More Data");
						isBusy=false;
						return;
					}						
					m.rebuildRaw();	
					for(int i=0;i<receivedCount;i++)			
					{					    		
						// Rank numbers continue from loadedCount: with loadedCount 10 and a page
						// of 10, rows are numbered 11 to 20. The four strings are read in the
						// order SC, NM, NT, CMT, and rebuildRaw runs before the first row and
						// after each one.
						PlayerData pd = new PlayerData(loadedCount+i+1, m.removeString("SC"),
								m.removeString("NM"), m.removeString("NT"), m.removeString("CMT"));
					    rankItems.add(pd);
					    m.rebuildRaw();
					}
					
					// loadedCount advances only after the loop, so every row of the page uses the
					// same base; MRK carries the player's rank, which the label refresh shows.
					loadedCount=loadedCount+receivedCount;
					activity.board.lastRank=m.getInt("MRK");
					refreshRankingLabel();
										
					// Result 4 clears isBusy, so clicks are accepted again.
					resultCallback.onResult(4);
				}					
			}			
		}
		
		/**
		 * Listener given to init; it is told 10 when the back button closes the list.
		 */
		CallbackBase resultListener;
		
		/**
		 * Sends one RRGP page request; on no network, a failed connect or a failed enqueue it
		 * toasts and clears loading so load can be called again.
		 */
		void requestRanking()
		{					
			if(activity.isNetworkAvailable()==false)
			{
				activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_net")));
				loading=false;
				return;
			}
			
			if(activity.netClient.connect())
			{						
				ProtocolMessage pm=new ProtocolMessage();
				pm.reset();
				pm.setCommand("RRGP");
				pm.putString("GID", activity.gameId);
				pm.putString("NATION", activity.country);
				pm.putString("TID", activity.tid+"");
				pm.putString("OID", sortType+"");				
				pm.putInt("STT",loadedCount);
				pm.putInt("MAX",PENDING_LIMIT);
				
				// UID is only sent once known; a negative userId means none has been assigned.
				if(activity.board.userId>=0)pm.putInt("UID", activity.board.userId);
				
				pm.putString("VER", activity.version);
				pm.putInt("DID", activity.rankIndex);
				if(!activity.netClient.enqueue(pm,resultCallback))
				{
					activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_sever")));
					activity.netClient.disconnect();
					loading=false;
				}
				pm.reset();
			}else
			{
				activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_sever")));
				loading=false;
			}
		}
		
		/**
		 * Sends RRSU with the entered name and board.lastScore, an empty name becoming NoName;
		 * called from handleResponse after a CID reply, and it sends nothing while userId is still
		 * negative.
		 */
		void submitName()
		{
			if(activity.isNetworkAvailable()==false)
			{
				activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_net")));
				return;
			}
																	
			if(nameInput.getText().toString().equals(""))
				nameInput.setText("NoName");				
			
			if(activity.netClient.connect())
			{				
				if(activity.board.userId<0)					
				{
					activity.showToast(activity,"User ID null");
					return;
				}
				ProtocolMessage pm=new ProtocolMessage();
				pm.reset();			
				pm.setCommand("RRSU");					
				pm.putInt("UID",activity.board.userId);
				pm.putString("GID", activity.gameId);
				pm.putString("NAME", nameInput.getText().toString());
				pm.putString("NATION", activity.country);				
				pm.putInt("SCORE", activity.board.lastScore);				
				pm.putInt("TID", 0);
				
				pm.putString("VER", activity.version);	
				
				activity.netClient.enqueue(pm,resultCallback);
				pm.reset();												
			}else
			{
				activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_sever")));
			}
		}
					
		public Button bindClick(Button b)
		{
			b.setOnClickListener(buttonClickListener);
			return b;
		}
		
		/**
		 * Ordering sent as OID, 0 to 3, chosen by tabs gr_t_st1 to gr_t_st4; init resets it to 0.
		 */
		int sortType=0;
		/**
		 * Needs bindButtons to have set rootView first. Builds a fresh rankItems list and adapter,
		 * keeps a list view already found, and makes the rank label clickable only when a rank is
		 * known, so the jump-to-rank click is not wired before then.
		 */
		void init(CallbackBase listener)
		{			
			if(activity.bgId!=0)
		        setBackgroundResource(activity.bgId);
			
			resultListener = listener;
			rankItems = new ArrayList<Object>();
			if(rankList==null)
				rankList= (ListView) findView(ResourceIds.getId("gr_rank_list"));		
				
	    	rankAdapter = new RankAdapter(activity, ResourceIds.layout("gr_rankitem"), rankItems,
	    			activity);
	    	rankList.setAdapter(rankAdapter);      	
	    	rankList.setOnItemClickListener(itemClickListener);
	    	rankAdapter.setNotifyOnChange(true);
	    	sortType=0;
	    	
	    	TextView tv=(TextView) findView(ResourceIds.getId("gr_rank_myrank"));
	    	if(activity.board.lastRank>=0)
	    	{
	            tv.setText("Your Ranking is "+activity.board.lastRank);  
	            tv.setOnClickListener(buttonClickListener);
	    	}else    	
	    	{
	            tv.setText("No Ranking Data");  			            
	    	}

		}
        
		boolean loading=false;
	    public boolean load()
	    {
	        // Only one load runs at a time. resetList clears loading through refreshRankingLabel,
	        // so loading must be set true after that call, not before; requestRanking clears it
	        // again when the request cannot be sent.
	        if(loading)
	            return false;
	        resetList();
	        loading=true;
	        requestRanking();
	        return true;
	       
	    }
		/**
		 * Releases the view when a closing animation ends.
		 */
		Animation.AnimationListener animationListener=new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				release();
			}
		};

	    @Override
	    protected void onAttachedToWindow() {
	           super.onAttachedToWindow();
	    }

	   @Override
	    protected void onDetachedFromWindow() {
	           super.onDetachedFromWindow();
	    }
	    @Override
	    protected void onDraw(Canvas canvas) {
	           super.onDraw(canvas);
	    }	
	    
		String namePatternText="[a-zA-Z_0-9]*";
		
		/**
		 * Allows only ASCII letters, digits and underscore, at any length including empty; the
		 * length is checked separately.
		 */
		Pattern namePattern = Pattern.compile("[a-zA-Z_0-9]*");        
		/**
		 * Runs on the keyboard's Done action. A non-empty name that fails namePattern or is longer
		 * than 10 letters gets a toast and is not stored; an empty one becomes NoName. Returning
		 * false leaves the action unconsumed, so the default handling still runs.
		 */
		TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener(){
	    	public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
	    		if(actionId == EditorInfo.IME_ACTION_DONE){  		  
	    			if( exampleView.getText().toString().equals("") == false )
	    			{	  	    				
	    				if(!namePattern.matcher(nameInput.getText().toString()).matches())
	    				{	    					
	    					activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_input")));
	    					return false;
	    				}
	    				nameLength=nameInput.getText().toString().length();
	    				//checking the number of characters in the edittext
	    				if(nameLength>maxNameLength)
	    				{
	    					// A 12-letter name is cut to its first 10 letters, but the nickname
	    					// stays unchanged until Done is pressed again.
	    					nameInput.setText(nameInput.getText().toString().substring(0, maxNameLength));
	    					nameLength=maxNameLength;
	    					activity.showToast(activity,"Your name should be no longer than "+maxNameLength+" letters.");
	    					return false;
	    				}
	    			}else
	    				nameInput.setText("NoName");
	    			activity.player.nickname = nameInput.getText().toString();	    			
	    		}
				return false;
	        }
	    };

		/**
		 * Result codes: 0 is ignored, the back button's id closes the list and notifies
		 * resultListener, 1 means a reply is queued, and 3 and 4 set and clear isBusy.
		 */
		CallbackBase resultCallback = new CallbackBase() {
			@Override
			public void onResult(int what) {
				if(what==0)
					return;
				if(what==ResourceIds.getId("gr_rank_bt0"))
				{
					if(resultListener!=null)
						resultListener.onResult(10);
					release();
				}else if(what==1)
				{
					handleResponse(activity.netClient.receivedMessages.get(0));
				}else if(what==3)
				{
					isBusy=true;
				}else if(what==4)
				{
					isBusy=false;
				}
			}
		};
	    
		/**
		 * Every click is ignored while isBusy. The back button returns before any request; each
		 * other handled branch falls through to requestRanking, and the load button, which resets
		 * nothing, asks for the page after the rows already loaded. Tapping the sort already in
		 * use, or the rank label with no rank, does nothing.
		 */
		View.OnClickListener buttonClickListener=new View.OnClickListener() {			
			public void onClick(View v) {
		        if(isBusy)
		            return;		        		        
		        if(v.getId()==ResourceIds.getId("gr_rank_bt0"))//back							
		        {
		        	resultCallback.onResult(ResourceIds.getId("gr_rank_bt0"));
		        	return;
		        }else if(v.getId()==ResourceIds.getId("gr_rank_bt1"))//load
		        {
		        }else if(v.getId()== ResourceIds.getId("gr_t_st1"))
		        {		        	
	        		if(sortType==0)
		            	return;
		        	sortType=0;
		        	resetList();
		        	
		        }else if(v.getId()==ResourceIds.getId("gr_t_st2"))
		        {
		        	if(sortType==1)
		            	return;
		        	sortType=1;
		        	resetList();
		        }else if(v.getId()==ResourceIds.getId("gr_t_st3"))
		        {
		        	if(sortType==2)
		            	return;
		        	sortType=2;
		        	resetList();
		        }else if(v.getId()==ResourceIds.getId("gr_t_st4"))
		        {
		        	if(sortType==3)
		            	return;	
		        	sortType=3;
		        	resetList();
		        }else if(v.getId()==ResourceIds.getId("gr_rank_myrank"))//jump to myscore
		        {
		            if(activity.board.lastRank<0)
		            {
		                return;
		            }
		            resetList();
		            // Centres the page on the player: with lastRank 37 the request starts at STT
		            // 32 and the rows are numbered 33 to 42; with lastRank 3 the start is -2, so
		            // loadedCount stays 0 from resetList.
		            int start=activity.board.lastRank-PENDING_LIMIT/2;
		            if(start>0)
		            	loadedCount=start;
		        }else
		        {
		        	return;
		        }
		        
		        requestRanking();
			}
		};	    
	    
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {			               
            public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
                    // The row id is used as the index into rankItems; the tapped player's name and
                    // comment are shown as message type 2.
                    int clicked = (int) id;                     
                    PlayerData pd=(PlayerData) rankItems.get(clicked);
                    activity.showMessage(2, pd.name, pd.comment);
            }
	    };	    
}
