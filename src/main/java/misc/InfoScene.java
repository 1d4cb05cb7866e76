/*
 * Scene that draws one centred info image on each update and moves on to the logo scene at the
 * first tap; unloading drops the image and empties the shared frame cache.
 */
package misc;

import android.os.Handler;

import com.gh.touchfish.GameEngine;
import com.gh.touchfish.GameScene;
import com.gh.touchfish.GameThread;
import com.gh.touchfish.R;

import app.game.render.Frame;
import app.game.render.Screen;
import app.game.render.Sprite;

/**
 * The info screen shown first while the engine keeps a fixed size: a tap goes on to the logo.
 */
public class InfoScene extends GameScene {

	Frame infoBitmap;

	public InfoScene(GameEngine gv, Handler handler) {
		attachGameView(gv, handler);
		// Loaded through the shared frame cache, so the image is decoded only once per cache.
		infoBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_infobg, gameView.frameCache);
	}

	@Override
	public boolean onUpdate() {
		// Flags 5 centre the image on both axes at the screen's logical centre.
		spriteSheet.drawFrame(infoBitmap, Screen.centerX, Screen.centerY, 5);
		if (gameView.input.buttons[0].pressed) {
			GameEngine.gameThread.switchEvent(GameThread.SceneEvent.EVT_LOGO);
		}
		return true;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
		infoBitmap = null;
		// Clears every cached frame, not just this scene's image.
		gameView.frameCache.clear();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onTouch(Sprite spr) {
	}
}
