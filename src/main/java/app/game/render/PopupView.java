/*
 * Shows one shared popup, inflated from a layout resource, with a background container, a message
 * image and yes and no image buttons. getInstance builds the instance once and sets its images and
 * handler. Later calls return the same instance unchanged and ignore their arguments, until
 * dismiss clears it. Clicks on the yes, no and close views become Handler messages whose what is
 * the clicked view's id. When no handler is set, only the close view acts, and it dismisses the
 * popup.
 */
package app.game.render;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PopupView implements View.OnClickListener{
	
	View view;
	RelativeLayout container;
	ImageView imageHead, imageYes, imageNo;
	Context context;
	Handler handler;
	
	public static PopupView instance;
	
	public static PopupView getInstance(Context context, int container, int message, int yes, int no, Handler handler){
		
		if(instance != null){
			return instance;
		}
		
		instance = new PopupView(context);

		instance.setImages(container, message, yes, no, handler);
	
		
		return instance;
	}
	
	public PopupView(Context context){		
		init(context);
	}
	
	public void show(ViewGroup parentView){
		
		// The view is added only when it has no parent, because Android throws if a view that
		// already has a parent is added again.
		if(view.getParent() == null){
			parentView.addView(view);
		}
		Log.d("GHPOP", "p="+view.getParent()); 
	}
	
	void init(Context context){
		this.context = context;
		// The layout is inflated with no parent, so it stays detached until show adds it.
		view = LayoutInflater.from(context).inflate(
				ResourceIds.resourceId, null);
		
		
		container = (RelativeLayout)view.findViewById(ViewIds.popupContainer);
		imageHead = (ImageView)view.findViewById(ViewIds.popupMessage);
		imageYes = (ImageView)view.findViewById(ViewIds.popupYes);
		imageNo = (ImageView)view.findViewById(ViewIds.popupNo);
		
		view.findViewById(ViewIds.popupClose).setOnClickListener(this);
		
		imageYes.setOnClickListener(this);
		imageNo.setOnClickListener(this);
	}
	
	public void dismiss(){
		// The static reference is cleared first so the next getInstance builds a new popup. The
		// view must have a parent at this point, because that parent is cast and used.
		instance = null;
		((ViewManager)view.getParent()).removeView(view);		
	}
	
	
	
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("GHPOP", "finalize : ");
	}

	public void setImages(int container, int message, int yes, int no, Handler handler){
		this.container.setBackgroundResource(container);
		imageHead.setImageResource(message);		
		imageYes.setImageResource(yes);
		imageNo.setImageResource(no);
		this.handler = handler;
	}
	
	@Override
	public void onClick(View view) {

		Log.d("GHPOP", "v:" + view.getId()); 

		if(handler == null) {
			if(view.getId() == ViewIds.popupClose){
				dismiss();
			}
			return;
		}

		// With a handler set, close only sends a message like the other buttons and does not
		// dismiss, so any reaction is left to the handler.
		Message msg = new Message();
		msg.what = view.getId();
		handler.sendMessage(msg);		
	}
}
