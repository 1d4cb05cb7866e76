/*
 * Shows the score-submission form: the final score, an editable player name and a read-only
 * comment, with back and submit buttons. show fills the form and enables the buttons; submit sends
 * a CID request, the CID reply stores the user id and triggers an RRS submission of name, comment,
 * score and rank type, and the RRS reply stores the new rank and finishes the activity. Replies
 * arrive through submitCallback.onResult(1), which passes the queue head to handleResponse.
 * player.level doubles as the button lock: 0 while a submission is in flight, 1 when clicks are
 * accepted.
 */
package com.gh.jranking;

import netclient.CallbackBase;
import netclient.NetActionLayout;
import netclient.ProtocolMessage;
import netclient.ResourceIds;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.TextView;

public class GRankView extends NetActionLayout{
	RankActivity activity;
	int nameLength=0;
	int maxNameLength=10;
	
	int retryCount = 0;
		
	EditText nameInput;
	EditText commentInput;
	
	ViewGroup rootView;

	/**
	 * Caps the name at 10 characters by deleting from index 10 on; nameLength is then recorded as
	 * 9.
	 */
	TextWatcher nameTextWatcher = new TextWatcher(){
	    public void afterTextChanged(Editable s) 
	    {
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
	    
	    // This removes '=', '&', '$' and '?'. setText fires this watcher again. The equality check
	    // stops the loop, because the second pass finds nothing to remove. The cursor stays after
	    // the typed text (setText alone puts it at the start).
	    public void onTextChanged(CharSequence s, int start,
	            int before, int count) {
	    	String temp = s.toString();	    	
	    	temp = temp.replaceAll("[[=][&][$][?]]","");
	    		 
	    	 if (!nameInput.getText().toString().equals(temp)) {	    		 	    	
	    		 Log.e(nameInput.getText().toString(), temp);
	    		 nameInput.setText(temp);	    	     
	    		 // With "ab" and "=" typed at the end, s is "ab=", start 2 and count 1; temp is
	    		 // "ab" and the cursor goes to 2 - (3 - 2 - 1) = 2, its end.
	    		 nameInput.setSelection(temp.length() - (s.length() - start - count));
	    	 } 	    	
	    }       
	};	
	
	public boolean isNameEditable=true;	
	public int inputCursor=0;

	/**
	 * On Done a non-empty name is passed through the replaceAll below and written back; longer
	 * than 10 letters it is cut to 10 with a toast and the nickname is not stored, and an empty
	 * name becomes NoName. Returning false leaves the action to the default handling.
	 */
	TextView.OnEditorActionListener editorActionListener=new TextView.OnEditorActionListener(){
		public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_DONE){
				if( exampleView.getText().toString().equals("") == false )
				{
					String str=nameInput.getText().toString()
							.replaceAll("[[?][$]\\(\\)\\{\\}[*][+]\\^[|]\\[\\]#%&@`:;-.<>,~=' ]", "");
					nameInput.setText(str);
					nameLength=str.length();
					//checking the number of characters in the edittext
					if(nameLength>maxNameLength)
					{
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

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
		}
	};

	CallbackBase submitCallback=new CallbackBase() {
		@Override
		public void onResult(int what) {
			// On 3 and 4 the name is normalized and stored and the keyboard is hidden. Only 4,
			// sent after the RRS reply, notifies the caller and finishes the activity. -1, the
			// connection's end, lets the buttons answer again.
			if(what==0)
				return;
			if(what==-1)
				activity.player.level=1;
			if(what==1)
			{
				// The queue head is handed over; handleResponse removes it and puts anything it
				// does not handle back at the tail.
				handleResponse(activity.netClient.receivedMessages.get(0));
			}else if(what==3)
			{
				if(nameInput.getText().toString().equals(""))
					nameInput.setText("NoName");
				activity.player.nickname=nameInput.getText().toString();
				activity.toggleKeyboard(false,nameInput);
			}else if(what==4)
			{
				if(nameInput.getText().toString().equals(""))
					nameInput.setText("NoName");
				activity.player.nickname=nameInput.getText().toString();
				activity.toggleKeyboard(false,nameInput);
				// The caller's listener hears 0 before the activity finishes.
				resultCallback.onResult(0);
				activity.finishWithResult();
			}
		}
	};
	
	/**
	 * The first call marks state -1 so later calls return at once; it drops the caller's listener,
	 * nulls the listeners and inputs, closes an open connection and detaches from the parent.
	 * Unlike the list view's release, it does not finish the activity.
	 */
	public void release()
	{
	    if(state<0)
	        return;
	    state=-1;	    
	    
	    resultCallback=null;	
	    
	    removeAllViews();
	    buttonClickListener=null;
	    itemClickListener=null;
	    editorActionListener=null;
	    attachListener=null;
	    nameTextWatcher=null;
	    submitCallback=null;
	    
	    nameInput=null;	    
	    commentInput=null;
    
	    if(activity.netClient!=null&&activity.netClient.connected)
    	{    	   
            activity.netClient.disconnect();    	    
    	}
	    try{
	    	ViewGroup vp= (ViewGroup) this.getParent();
	    	if(vp!=null)
	    	{	    	
	    		vp.removeView(this);	    	
	    	}
	    }catch (Exception e) {
	    	Log.e("del", ""+e);
		}
	    
	    
	}
	
	@SuppressWarnings("unchecked")
	public <T>T findView(Class<T> cls, int id)
	{
		return (T) rootView.findViewById(id);
	}
	/**
	 * Must run before show, which reads rootView, nameInput and commentInput; it binds the back
	 * and submit buttons and the two text inputs.
	 */
	public void bindButtons()
	{			
		this.rootView = this;
		bindClick(findView(Button.class, ResourceIds.getId("gr_appd_reset")));
		bindClick(findView(Button.class, ResourceIds.getId("gr_appd_bt2")));
			
		bindInput(findView(EditText.class, ResourceIds.getId("gr_appd_et")));
		bindInput(findView(EditText.class, ResourceIds.getId("gr_appd_etcoment")));
		
	}
	
	@Override
	public void draw(Canvas canvas) {			
		super.draw(canvas);
	}

	void reset()
	{
	}
	
	/**
	 * Takes the message out of the queue first. CID stores the user id and submits the ranking;
	 * RRS stores NRK as the new rank, completes through result 4 and disconnects; any other
	 * command except RRG is appended back to the queue's tail.
	 */
	void handleResponse(ProtocolMessage pm)
	{					
		activity.netClient.receivedMessages.remove(pm);
		if(pm.getCommand().equals("CID"))
		{					
			activity.board.userId=pm.getInt("UID");		
			submitRanking();
		}
		else if(pm.getCommand().equals("RRS"))
		{					
			activity.board.lastRank=pm.getInt("NRK");		
			submitCallback.onResult(4);
			activity.netClient.disconnect();
		}
		else if(pm.getCommand().equals("RRG"))
		{								
			// RRG responses are dropped
		}else
			activity.netClient.receivedMessages.add(pm);
	}
	
		
	protected void finalize() throws Throwable {
		super.finalize();
	}
		
	Animation.AnimationListener attachListener=new Animation.AnimationListener() {			
		public void onAnimationStart(Animation animation) {										
		}			
		public void onAnimationRepeat(Animation animation) {											
		}			
		public void onAnimationEnd(Animation animation) {						
			release();
		}
	};	
	/**
	 * First step of a submission: asks for a user id with CID, sending a known UID as a string,
	 * with submitCallback handling the reply.
	 */
	void submitScore()
	{										
		if(nameInput.getText().toString().equals(""))
			nameInput.setText("NoName");				
						
		if(activity.netClient.connect())
		{	
			
			ProtocolMessage pm=new ProtocolMessage();
			pm.setCommand("CID");
			if(activity.board.userId>=0)
			{
				pm.putString("UID", activity.board.userId+"");				
			}
			pm.putString("GID", activity.gameId);	
			pm.putString("VER", activity.version);
			activity.netClient.enqueue(pm,submitCallback);
			pm.reset();
			pm.release();
			// Level 0 makes onClick ignore the buttons, so the score cannot be submitted twice.
			// show, a UID that is not found, or the connection's end (disconnect's -1) sets it back to 1.
			activity.player.level=0;	
		}else
		{			
			activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_sever")));
		
		}
	}
	
	String commentText=null;

	/**
	 * Second step, reached from the CID reply. Sends RRS with UID, name, comment, player.score and
	 * rankType as TID. Without a user id it toasts and sets level back to 1 so submit can be tried
	 * again; a failed enqueue toasts and disconnects.
	 */
	void submitRanking()
	{			
			
		if(nameInput.getText().toString().equals(""))
			nameInput.setText("NoName");				
						
		if(activity.netClient.connect()==false)
		{			
			activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_sever")));
		}else
		{
			if( activity.board.userId<0)				
			{	
				activity.showToast(activity,"Not found User ID");
				activity.player.level=1;
			}else
			{													
				ProtocolMessage pm=new ProtocolMessage();
				pm.reset();
				pm.setCommand("RRS");
				pm.putInt("UID",activity.board.userId);
				pm.putString("GID", activity.gameId);
				pm.putString("NAME", nameInput.getText().toString());
				pm.putString("CMT", commentInput.getText().toString());
				pm.putString("NATION", activity.country);				
				
				pm.putInt("SCORE", activity.player.score);				
				pm.putInt("TID", rankType);
				
				pm.putString("VER", activity.version);				
				if(!activity.netClient.enqueue(pm,submitCallback))
				{
					activity.showToast(activity,activity.getString(ResourceIds.getStringId("gr_info_sever")));
					activity.netClient.disconnect();	
				}
				pm.reset();
								
			}					
		}
	}
	
	CallbackBase resultCallback;	
	int rankType=0;
	/**
	 * Sets level 1 so the buttons respond, stores the score in both board.lastScore and
	 * player.score, shows it after the gr_score string, and fills the name from the stored
	 * nickname, or no_name when that is empty. The comment is shown but disabled, so it is sent as
	 * given.
	 */
	public void show(final int score,String comment,int rankType,CallbackBase listener)
	{		
		if(activity.bgId!=0)
			rootView.setBackgroundResource(activity.bgId);
		
        activity.player.level=1;	    
        this.resultCallback=listener;
        this.rankType = rankType;    
        activity.board.lastScore=score;
        activity.player.score=score;
        showState=1;        
        findView(TextView.class, ResourceIds.getId("gr_appd_score")).setText(activity.getString(ResourceIds.getStringId("gr_score"))+" "+score);        
        nameInput.setText( activity.player.nickname.equals("")?"no_name":activity.player.nickname);
        commentInput.setText(comment);        
        commentInput.setEnabled(false);
        isNameEditable=true;
        inputCursor=0;
        
        
        reset();
    }
	
	/**
	 * Ends with Done as the keyboard action and turns suggestions off; the input is kept as
	 * nameInput or commentInput by its id, and only the name input gets the length and character
	 * watcher.
	 */
	public EditText bindInput(EditText e)
	{		
		e.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		e.setImeOptions(EditorInfo.IME_ACTION_DONE);
		e.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
    if(e.getId()==ResourceIds.getId("gr_appd_et"))
    	{
    		nameInput=e;
    		e.addTextChangedListener(nameTextWatcher);
    	}else if(e.getId()==ResourceIds.getId("gr_appd_etcoment"))
    	{
    		commentInput=e;
    	}
        return e;    
    }
	    
    public Button bindClick(Button b)
	{
		b.setOnClickListener(buttonClickListener);
		return b;
	}

	public GRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    protected void onAttachedToWindow() {
           super.onAttachedToWindow();           
           // The slide-in takes no listener: attachListener releases the view when it ends.
           animateSlide(0,null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
           super.onDraw(canvas);
    }    
    
    
    int showState=0;

	/**
	 * Clicks are ignored while level is below 1. The reset button finishes the activity without
	 * notifying resultCallback; the submit button starts submitScore.
	 */
	View.OnClickListener buttonClickListener=new View.OnClickListener() {								
		public void onClick(View v) {
			if(activity.player.level<1)
	    		return;
	    	
	    	if(v.getId()==ResourceIds.getId("gr_appd_reset"))//back							
	        {
	    		activity.finish();
	        }else if(v.getId()==ResourceIds.getId("gr_appd_bt2"))
	        {
	            submitScore();
	        }							
		}
	};	  
}
