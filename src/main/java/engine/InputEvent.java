/*
 * Value object for one queued touch or key event; the MotionEvent constructor converts screen
 * pixels to logical ones.
 */
package engine;

import android.view.MotionEvent;

import app.game.render.Screen;

/**
 * One touch or key, queued by the view for the scene. A touch's point is in the game's logical
 * pixels; a key's code goes in x.
 */
public class InputEvent {

	public enum Type {
		TOUCH, KEY
	}

	public Type type;
	public int action;
	public int x, y;

	public InputEvent(Type type, int action, int x, int y) {
		this.type = type;
		this.action = action;
		this.x = x;
		this.y = y;
	}

	/**
	 * The screen position is divided by the screen ratio, so a touch at 540 on a view twice the
	 * game's width gives 270.
	 */
	public InputEvent(MotionEvent event) {
		// getActionMasked drops the pointer index bits, so a second finger going down reads as
		// ACTION_POINTER_DOWN.
		this(Type.TOUCH, event.getActionMasked(), (int) (event.getX() / Screen.ratioX), (int) (event.getY() / Screen.ratioY));
	}
}
