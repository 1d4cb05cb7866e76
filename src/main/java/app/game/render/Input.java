/*
 * Keeps nine button slots that the scene's event dispatch fills and scenes read each frame. reset
 * must run between frames so that one-shot presses last only one frame.
 */
package app.game.render;

/**
 * The game's input state, filled by GameScene.dispatchEvents: button 0 a touch's press point, 1
 * the current point while touching, 2 the release point, 5 a touched sprite's id or a dialog's
 * answer in code, 7 a key press and 8 a key release (their key code in x).
 */
public class Input {

	/**
	 * A plain mutable record; which of x, y and code carry meaning depends on the slot.
	 */
	public class Button2 {
		public int x, y;
		public boolean pressed;
		public int code;
	}

	public Button2[] buttons = new Button2[9];
	public boolean touching;
	public int frameCount;

	public Input() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new Button2();
		}
	}

	/**
	 * Clears the presses of the last frame before the next frame's events. The held touch (1) and
	 * what dialogs, the popup and converted keys left in 5 stay. The argument is not used.
	 */
	public void reset(Object unused) {
		for (int i = 0; i < buttons.length; i++) {
			// Slots 1 and 5 keep their flag across frames; every other slot is cleared.
			if (i != 1 && i != 5) {
				buttons[i].pressed = false;
			}
		}
	}
}
