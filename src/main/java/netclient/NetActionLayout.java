/*
 * Abstract RelativeLayout base for screens: it logs its class name when detached from the window
 * and consumes every touch that reaches it, while setNetAction stores a flag for subclasses.
 */
package netclient;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class NetActionLayout
	extends RelativeLayout
{
    public int state = 0;
    boolean enabled = true;
    final public int matchParent =  LinearLayout.LayoutParams.MATCH_PARENT;
    final public int wrapContent =  LinearLayout.LayoutParams.WRAP_CONTENT;

    boolean netAction = true;
    
	public NetActionLayout(Context context, AttributeSet attrs) 
	{
	    super(context, attrs);
	}
	
	 protected void onDetachedFromWindow() 
	 {
			super.onDetachedFromWindow();
			Log.d(this.getClass().getSimpleName(), "detached view");
	 }
    
	public void animateSlide(int dir, Animation.AnimationListener listener)
	{
	    
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Returning true claims the whole gesture, so touches that children leave unhandled stop
		// here instead of passing to views behind.
		return true;
	}
	
	public void setNetAction(boolean action)
	{
	    netAction = action;
	}
}
