/*
 * Constant aliases for the popup layout's view ids, copied from the game's compiled R class.
 */
package app.game.render;

import com.gh.touchfish.R;

/**
 * The views of PopupView's layout (ResourceIds.resourceId).
 */
public final class ViewIds {
	/**
	 * popupClose refers to the layout's root view.
	 */
	public static final int popupClose = R.id.cpop_root;
	public static final int popupContainer = R.id.cpop_container;
	public static final int popupMessage = R.id.cpop_message;
	public static final int popupYes = R.id.cpop_yes;
	public static final int popupNo = R.id.cpop_no;
}
