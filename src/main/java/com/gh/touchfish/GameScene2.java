/*
 * Runs a stage-select screen. The player picks one of two stages by touching its image or with the
 * key codes 21 and 22 read from buttons[7].x, then confirms with the next text sprite or with
 * codes 96 and 108. initScene loads the frames and registers pool sprites 0, 1, 2 and 10 in
 * gameView.assets. Each onUpdate call draws them, fades in over 1000 ms and then reads input.
 * onTouch only records a touch in buttons[5], which onUpdate consumes on a later frame. Confirming
 * moves to S_START, which fades to black over 500 ms and then asks the game thread for EVT_GAME1.
 */
package com.gh.touchfish;

import android.os.Handler;

import app.game.render.Canvas2;
import app.game.render.Frame;
import app.game.render.Input;
import app.game.render.Screen;
import app.game.render.Sprite;

public class GameScene2 extends GameScene {

	/**
	 * Ordinals double as the saved mode values that restoreState maps back, so reordering the
	 * constants changes what a saved mode restores.
	 */
	public enum GameState {
		APP_INIT, S_INIT, S_START, S_NEXT, S_END, S_MAX
	}

	Frame background;
	Frame stage0Image;
	Frame stage1Image;
	Frame[] buttonImages;
	public GameState gameState;

	public GameScene2(GameEngine pGameView, Handler pHandler) {
		super();
		attachGameView(pGameView, pHandler);
		// initScene uses gameView, so attachGameView must run first.
		initScene();
	}

	/**
	 * Leaves gameState unchanged when pState matches no ordinal.
	 */
	public void restoreState(int pState) {
		// Matching by ordinal means pState 2 restores S_START, while a value such as 9 or -1
		// matches nothing.
		for (int stateIdx = 0; stateIdx < GameState.values().length; stateIdx++) {
			if (GameState.values()[stateIdx].ordinal() == pState) {
				gameState = GameState.values()[stateIdx];
				break;
			}
		}
	}

	@Override
	public void onUnload() {
		stage0Image = null;
		stage1Image = null;
		background = null;
		buttonImages = null;
		// The frame fields are nulled first, so this scene holds no references to the loaded
		// frames once the frame cache and every pool slot are cleared.
		gameView.dataCache.reset();
		gameView.frameCache.clear();
		gameView.assets.resetAll();
		gameView.soundManager.stopAll();
		spriteSheet.reset();
		spriteSheetAlt.reset();
	}

	@Override
	public void onResume() {
		gameView.soundManager.resumeAll();
	}

	@Override
	public boolean onUpdate() {
		Input.Button2 button;
		// APP_INIT, S_NEXT and S_END draw nothing and just return true.
		switch (gameState) {
			case APP_INIT :
				break;
			
			case S_INIT :
				spriteSheet.drawFrame(this.background, Screen.centerX, Screen.centerY, 5);
				spriteSheet.setColor(0xFFFF2222);
				// Highlight square of 140 px behind the chosen stage. For cursor 0 its left edge
				// is centerX-190, so its middle is centerX-120, where sprite 0 sits. Cursor 1
				// moves it 240 px to centerX+120, the position of sprite 1.
				spriteSheet.fillRect((-190 + Screen.centerX) + 240 * gameView.layout.cursor, (-70 + Screen.centerY), 140, 140);

				// Drawn after the highlight so the stage images sit on top of it; drawBack and
				// drawFront also count down a sprite's alpha and call onTouch when it reaches
				// zero.
				gameView.assets.drawBack(spriteSheet, 0);
				gameView.assets.drawBack(spriteSheet, 1);
				gameView.assets.drawBack(spriteSheet, 2);
				gameView.assets.drawFront(spriteSheet, 10);

				if (active) {
					// Fade-in: the black overlay alpha is 255 minus the sine-eased value of step
					// over 1000 ms, so it starts opaque and clears as step grows by each frame's
					// time. Input is ignored until the fade ends.
					spriteSheet.setArgb((int) (255.0f - gameView.interpolator.sineFloat(step, 1000, 255)), 0, 0, 0);
					spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
					spriteSheet.setAlpha(255);
					step += GameEngine.gameThread.frameTime;
					// Once step passes 1000 the fade stops and step goes back to 0, ready for the
					// S_START fade.
					if (step > 1000) {
						active = false;
						step = 0;
					}

				} else {
					if (gameView.input.buttons[5].pressed) {
						// The code is the id of the touched sprite recorded by onTouch: 0 and 1
						// are the stage images, 2 is the next text sprite.
						switch (gameView.input.buttons[5].code) {
							case 0 :
								gameView.layout.cursor = 0;
								break;
							case 1 :
								gameView.layout.cursor = 1;
								break;
							case 2 :
								// Confirm shows the ad loaded in initScene and passes
								// spriteSheetAlt to spriteSheet.drawCanvas, the reverse of the
								// call S_START makes each frame. It then restarts the fade timer.
								gameView.activity.showInterstitial();
								spriteSheet.drawCanvas(spriteSheetAlt);
								gameState = GameState.S_START;
								active = true;
								step = 0;
								break;
						}
						// Every touch plays the select sound, including codes no case handles,
						// such as 10.
						gameView.soundManager.playEffect(R.raw.common_select);
						// buttons[2] is cleared at the shared button.pressed = false below, and
						// buttons[5] is cleared here so onTouch can record the next touch.
						button = gameView.input.buttons[2];
						gameView.assets.dirty = false;
						gameView.input.buttons[5].pressed = false;

					} else {
						if (gameView.input.buttons[7].pressed) {
							switch (gameView.input.buttons[7].x) {
								case 21 :
									// With unlocked at 0 or 1, both keys toggle. Key 21 takes 0 to
									// -1, which wraps to 1, and takes 1 to 0. Key 22 takes 1 to 2,
									// and 2 % 2 gives 0.
									gameView.saveData.unlocked--;
									if (gameView.saveData.unlocked < 0) {
										gameView.saveData.unlocked = 1;
									}
									gameView.layout.cursor = gameView.saveData.unlocked;
									gameView.soundManager.playEffect(R.raw.common_select);
									break;
								case 22 :
									int i = ++gameView.saveData.unlocked;
									gameView.saveData.unlocked = i % 2;
									gameView.layout.cursor = gameView.saveData.unlocked;
									gameView.soundManager.playEffect(R.raw.common_select);
									break;
								case 96 :
								case 108 :
									// Fakes a touch on sprite 2, which the buttons[5] branch
									// handles as a confirm on the next frame.
									gameView.input.buttons[5].pressed = true;
									gameView.input.buttons[5].code = 2;
									break;
							}
							button = gameView.input.buttons[7];

						} else {
							// With no input, break leaves the switch and the method returns true
							// at its end.
							break;
						}
					}

					// Consumes whichever button was handled so it is not processed again on the
					// next frame.
					button.pressed = false;
				}
				return true;

			case S_START :
				// Fade-out: the black overlay alpha rises with the sine-eased step over 500 ms.
				// When step passes 500, the fade stops and the game thread switches to EVT_GAME1.
				spriteSheetAlt.drawCanvas(spriteSheet);
				if (active) {
					float f1 = gameView.interpolator.sineFloat(step, 500, 255);
					spriteSheet.setArgb((int) f1, 0, 0, 0);
					spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
					spriteSheet.setAlpha(255);
					step += GameEngine.gameThread.frameTime;
					if (step > 500) {
						active = false;
						step = 0;

						GameEngine.gameThread.switchEvent(GameThread.SceneEvent.EVT_GAME1);
					}

				}
				break;

			case S_NEXT :

				break;

			case S_END :
				break;

		}

		return true;
	}

	@Override
	public void onPause() {
		// refreshSlots runs after pauseAll here, while onResume only resumes.
		gameView.soundManager.pauseAll();
		gameView.soundManager.refreshSlots();
	}

	@Override
	public void onTouch(Sprite sprite) {
		// Only the first touch is kept until onUpdate clears buttons[5].pressed. Its code is the
		// sprite's id, and buttons[0] is cleared as well.
		if (!(gameView.input.buttons[5].pressed)) {

			sprite.blendMode = Canvas2.PRESSED_BLEND;
			gameView.input.buttons[0].pressed = false;
			gameView.input.buttons[5].pressed = true;
			gameView.input.buttons[5].code = sprite.id;
		}
	}

	public void initScene() {
		// Starts in S_INIT with active true, so the first frames run the fade-in.
		gameState = GameState.S_INIT;
		active = true;
		// The ad loaded here is the one showInterstitial shows on confirm.
		gameView.activity.loadInterstitial();
		spriteSheet.reset();
		spriteSheetAlt.reset();
		buttonImages = new Frame[6];
		buttonImages[0] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_left, gameView.frameCache);
		buttonImages[1] = spriteSheet.loadFrame(R.drawable.touchfishing_right, gameView.frameCache);
		buttonImages[2] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_square, gameView.frameCache);
		buttonImages[3] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_tri, gameView.frameCache);
		buttonImages[4] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_x, gameView.frameCache);
		buttonImages[5] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_o, gameView.frameCache);
		background = spriteSheet.loadFrame(R.drawable.touchfishing_gamebg, gameView.frameCache);
		stage0Image = spriteSheet.loadFrame(R.drawable.touchfishing_stage_0 , gameView.frameCache);
		stage1Image = spriteSheet.loadFrame(R.drawable.touchfishing_stage_1, gameView.frameCache);
		// Sprites 0 and 1 sit 120 px left and right of center, and their ids are the touch codes
		// onUpdate reads. setSprite leaves a slot already in use unchanged.
		gameView.assets.setSprite(0, -120 + Screen.centerX, Screen.centerY, 0, 0, 5, stage0Image);
		gameView.assets.setSprite(1, 120 + Screen.centerX, Screen.centerY, 0, 0, 5, stage1Image);
		// Sprite 2 is the confirm text. Sprite 10 is the stage info text at the top, drawn with
		// drawFront.
		gameView.assets.createTextSpriteWithShadow(gameView, 2, gameView.context.getString(R.string.touchfishing_next), 32, 0xFFFFFFFF, 0xFF000000, 200 + Screen.centerX, 350 + Screen.centerY, 10);
		gameView.assets.createTextSpriteWithShadow(gameView, 10, gameView.context.getString(R.string.touchfishing_stageinfo), 32, 0xFFFFFFFF, 0xFF000000, Screen.centerX, 2, 1);
		// A nonzero mode restores a saved state by ordinal and is then cleared, so it applies
		// once. An unmatched mode leaves APP_INIT, in which onUpdate does nothing.
		if (GameEngine.gameThread.mode != 0) {
			// Reset, Scene Init
			active = true;
			step = 0;
			gameState = GameState.APP_INIT;
			// Restore Game State
			restoreState(GameEngine.gameThread.mode);
			GameEngine.gameThread.mode = 0;
		}
	}
}
