/*
 * Runs a touch fishing mini-game as a per-frame state machine: onUpdate switches on gameState,
 * redraws the background, the UI slots, the rod, the line and the fish, then reads
 * gameView.input.buttons. Index 5 is a UI press whose code is a sprite id set by onTouch, index 0
 * a raw touch with x and y, and index 7 a key press whose code sits in x. A round goes from
 * SEL_POINT through SEL_WAIT, where the bite timer runs, and SEL_PLAY, where reeling drains the
 * fish's strength, to SEL_RESULT and SEL_RESULT2, and then back to SEL_POINT. The fields step
 * (elapsed milliseconds) and active (a transition animation is running) are shared by every state,
 * and each state resets them when it hands over. init must run before the first onUpdate, and
 * onUnload saves progress and drops every frame, cache and helper object.
 */
package com.gh.touchfish;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

import app.game.render.AbstractFrameDecoder;
import app.game.render.Canvas2;
import app.game.render.Frame;
import app.game.render.Input;
import app.game.render.MathUtil;
import app.game.render.ObjectPool;
import engine.Prefs;
import app.game.render.Screen;
import app.game.render.Sprite;
import misc.LayoutInfo;

public class FishingScreen extends GameScene {
	/**
	 * Transient effects drawn in SEL_POINT; an effect is removed once its update returns true.
	 */
	ArrayList<Effect> particles;

	public GameState gameState;
	LayoutInfo loadingTask;
	FishingRod rod;
	int playTime;
	Background background;
	Frame[] buttonBitmaps;
	Frame rodBitmap;
	Frame baitSelectBitmap;
	Frame[] arrowBitmaps = new Frame[2];
	Frame pressTouchBitmap;

	/**
	 * scoreRecord supplies the digit animation frames for ScoreCounter; sereneRecord animates the
	 * rare fish with fishIndex 16.
	 */
	ObjectPool.Entry scoreRecord, sereneRecord;
	ObjectPool.Entry lastSound;
	
	/**
	 * attachGameView comes first because init loads every frame through gameView and spriteSheet.
	 */
	public FishingScreen(GameEngine gameEngine, Handler handler) {
		attachGameView(gameEngine, handler);
		init();
	}

	@Override
	public void onUnload() {

		// Save data is written before the caches are released and the sheets reset.
		gameView.saveStore.open();
		gameView.saveStore.save(gameView.saveData);
		gameView.saveStore.close();

		// The list is emptied and then nulled, so the scene cannot draw again until init runs once
		// more.
		particles.clear();
		particles = null;
		if (loadingTask != null)
			loadingTask.release();
		loadingTask = null;

		buttonBitmaps = null;
		pressTouchBitmap = null;
		extraBitmap = null;
		hookBitmap = null;
		rodBitmap = null;
		baitSelectBitmap = null;
		scoreRecord = null;
		sereneRecord = null;
		lastSound = null;

		// Caches and sprite sheets are reset only after this scene's own references to their
		// frames have been cleared.
		gameView.dataCache.reset();
		gameView.frameCache.clear();

		gameView.assets.resetAll();
		gameView.soundManager.stopAll();
		spriteSheet.reset();
		spriteSheetAlt.reset();

		background.release();
		background = null;
		fish.release();
		fish = null;
		rod = null;
		arrowBitmaps = null;
		
		scoreCounter = null;
		onSelectListener = null;
		Log.d("logo", "end");
	}

	@Override
	public void onResume() {
		gameView.soundManager.resumeAll();
	}

	@Override
	public boolean onUpdate() {
		// touchs holds the shared input slots; a handler clears a slot's pressed flag once it has
		// consumed it, so the press is not handled again next frame.
		int x, y, ext_x, i;
		int touch;
		Input.Button2[] touchs;

		// States with no case here (APP_INIT, SEL_START, SEL_CLEAR and the others) do nothing, and
		// the frame still returns true.
		switch (gameState) {
		case SEL_INIT:
			// init leaves gameState at SEL_INIT, so this is the first state to run; it passes
			// through SEL_TITLE in one frame to reach SEL_POINT.
			spriteSheet.setAlpha(0xFF);
			gameState = GameState.SEL_TITLE;
			break;
		case SEL_LOADING:
			// Redraws the screen snapshot kept in spriteSheetAlt and paints the animated loading
			// bars over it.
			spriteSheet.copyFrom(spriteSheetAlt, 0, 0, Screen.width, Screen.height);
			drawLoading();
			break;
		case SEL_TITLE:
			// Clearing active here makes the first SEL_POINT frame skip the rod animation and
			// accept input at once.
			gameState = GameState.SEL_POINT;
			active = false;
			break;
		case SEL_POINT:

			background.draw(spriteSheet);
			gameView.assets.drawBack(spriteSheet, 0);
			gameView.assets.drawBack(spriteSheet, 20);

			spriteSheet.setColor(0xFF000000);
			spriteSheet.setTextSize(25, 1);
			// Each effect draws itself during update and is dropped when it reports that it is
			// finished.
			for(i=0;i<particles.size();i++){
				Effect e = particles.get(i);
				if(e.update(spriteSheet)){
					// Stepping i back keeps the element that shifts into slot i after the removal
					// from being skipped.
					i--;
					particles.remove(e);
				}
			}

			// For 1000 ms after a round ends, the rod slides by an interpolated offset of up to
			// its own height; the break blocks input until step reaches 1000.
			if (active) {
				spriteSheet.drawFrame(rodBitmap, Screen.centerX, Screen.height - rodBitmap.height
						+ gameView.interpolator.sineFloat(step, 1000, rodBitmap.height), 1);
				step += GameEngine.gameThread.frameTime;
				if (step >= 1000) {
					step = 0;
					active = false;
				}
				break;
			}
			gameView.assets.drawBack(spriteSheet, 1);
			gameView.assets.drawBack(spriteSheet, 2);
			// Slot 5 carries a UI press whose code is the id of the touched sprite; slot 7 carries
			// a key press with the key code in x.
			touchs = this.gameView.input.buttons;
			if (touchs[5].pressed) {
				gameView.soundManager.playEffect(R.raw.common_select);
				// Clearing slot 2 along with slot 5 means one tap is never handled as two
				// different inputs.
				gameView.assets.dirty = false;
				touchs[5].pressed = false;
				touchs[2].pressed = false;
				ext_x = touchs[5].code;
				switch (ext_x) {
				// Code 0 is the menu slot. The current frame is copied into spriteSheetAlt so that
				// SEL_PAUSE can keep redrawing it, and pausedState records where resume code 1001
				// should return.
				case 0:
					spriteSheetAlt.copyFrom(spriteSheet, 0, 0, Screen.width, Screen.height);
					gameView.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameView.onExit(0);
						}
					});
					pausedState = gameState;

					gameState = GameState.SEL_PAUSE;
					break; 
				// Code 1 casts: the rod returns to rest, a new fish is rolled with a fresh bite
				// time, and SEL_WAIT plays its 1000 ms rod animation because active is set.
				case 1:

					rod.reset();
					gameState = GameState.SEL_WAIT;
					active = true;
					step = 0;

					fish.spawn();
					break;
				// Cycles the bait through 0, 1 and 2; for example, unlocked 2 becomes 3 % 3 = 0.
				// The bait frame is found by adding unlocked to touchfishing_bait_0, so the three
				// bait drawables are taken to have consecutive resource ids.
				case 2: 
					x = gameView.saveData.unlocked;
					x++;
					gameView.saveData.unlocked = x % 3;

					gameView.assets.setImage(2, (spriteSheet.loadFrame(
							R.drawable.touchfishing_bait_0 + gameView.saveData.unlocked,
							gameView.frameCache)));
					return false;
				// Code 20 toggles sound and swaps the slot 20 icon to match the new setting.
				case 20:

					if (gameView.soundManager.soundEnabled) {
						gameView.soundManager.pauseMusic();
						gameView.soundManager.soundEnabled = false;
						gameView.assets.slots[20].anchorPart = spriteSheet.loadFrame(R.drawable.sound_off,
								gameView.frameCache);
						// anchorPart and parentPart both point to the same frame, so the icon
						// looks the same whether or not it is pressed.
						gameView.assets.slots[20].parentPart = gameView.assets.slots[20].anchorPart;
					} else {
						gameView.soundManager.setVolume(1f);
						gameView.soundManager.loopMusic(true);
						gameView.assets.slots[20].anchorPart = spriteSheet.loadFrame(R.drawable.sound_on,
								gameView.frameCache);
						gameView.assets.slots[20].parentPart = gameView.assets.slots[20].anchorPart;
					}
					return false;
				}
			} else if (touchs[7].pressed) {

				// Menu, A and X are turned into the matching slot 5 codes (0, 1 and 20) and are
				// handled by the switch above on the next frame; B changes the bait right away.
				touch = touchs[7].x;
				switch (touch) {
				case KeyEvent.KEYCODE_MENU:
					touchs[5].pressed = true;
					touchs[5].code = 0;
					break;

				case KeyEvent.KEYCODE_BUTTON_A:
					touchs[5].pressed = true;
					touchs[5].code = 1;
					break;
				case KeyEvent.KEYCODE_BUTTON_X:
					touchs[5].pressed = true;
					touchs[5].code = 20;
					break;
				case KeyEvent.KEYCODE_BUTTON_B:
					x = gameView.saveData.unlocked;
					x++;
					gameView.saveData.unlocked = x % 3;
					gameView.assets.setImage(
							2,
							(spriteSheet.loadFrame(
									R.drawable.touchfishing_bait_0
											+ gameView.saveData.unlocked,
									gameView.frameCache)));
					
					gameView.soundManager.playEffect(R.raw.common_select);
					break;
				}
				// Clears the key so that it is acted on only once.
				touchs[7].pressed = false;
			}
			break;

		case SEL_PLAY:

			background.draw(spriteSheet);
			gameView.assets.drawBack(spriteSheet, 0);
			gameView.assets.drawBack(spriteSheet, 20);
			spriteSheet.setColor(0xFF000000);
			spriteSheet.setTextSize(25, 1);
			if (active) {
				step += GameEngine.gameThread.frameTime;
				if (step >= 2000) {
					step = 0;
					active = false;
				}
			}
			gameView.assets.drawBack(spriteSheet, 3);
			// The X and square button glyphs are drawn over the sound slot and the action slot as
			// gamepad hints.
			spriteSheet.drawFrameAt(buttonBitmaps[4], gameView.assets.slots[20].centerX, gameView.assets.slots[20].top,
					9);
			spriteSheet.drawFrameAt(
					buttonBitmaps[2],
					gameView.assets.slots[3].centerX,
					gameView.assets.slots[3].top,
					9);

			// The tip is recomputed before the line is drawn, so the line starts where the rod is
			// drawn in this frame.
			rod.updateTip();
			spriteSheet.setColor(0xFFFF0000);
			// The line runs to the fish's rotated position (getX and getY include the circling
			// offset), so it visibly wobbles.
			spriteSheet.canvas.drawLine(rod.getX(), rod.getY(), fish.getX(),
					fish.getY(), rod.paint);
			spriteSheet.markLine(rod.getX(), rod.getY(), fish.getX(),fish.getY());
			rod.draw(spriteSheet);
			// May set gameState to SEL_RESULT from inside the fish update when the fish escapes;
			// the rest of this frame still draws as SEL_PLAY.
			fish.update(spriteSheet);

			// While the fish is fighting, a blinking arrow shows which way to reel, and nothing is
			// drawn when the fish sits exactly at centerX. totalFrameTime % 600 / 300 * 100
			// switches between 0 and 100 every 300 ms; for example, 450 gives 1 * 100 = 100.
			if (fish.biteState != -1) {
				if (fish.getX() < Screen.centerX) {
					// A fish left of center shows arrowBitmaps[1] at the right edge, pulled 100 px
					// inward on alternate phases.
					spriteSheet.drawFrame(
							arrowBitmaps[1],
							Screen.width
									- GameEngine.gameThread.totalFrameTime % 600 / 300 * 100,
							Screen.centerY, 6);
				} else if (fish.getX() > Screen.centerX) {
					spriteSheet.drawFrame(
							arrowBitmaps[0],
							GameEngine.gameThread.totalFrameTime % 600 / 300 * 100,
							Screen.centerY, 4);
				}
			}

			touchs = this.gameView.input.buttons;
			if (touchs[5].pressed) { 
				gameView.soundManager.playEffect(R.raw.common_select);
				gameView.assets.dirty = false;
				touchs[5].pressed = false;
				touchs[2].pressed = false;
				ext_x = touchs[5].code;
				switch (ext_x) {
				case 0:
					spriteSheetAlt.copyFrom(spriteSheet, 0, 0, Screen.width, Screen.height);
					gameView.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameView.activity.showDialog(0);
						}
					});
					pausedState = gameState;
					gameState = GameState.SEL_PAUSE;
					break;
				case 3:
					// A fish can be landed only when it is exhausted (biteState -1); pressing the
					// action button at any other time ends the round with no score.
					if (fish.biteState == -1) {
						scoreCounter.reset();
						// Bonus is one point per 100 ms left. For example, strength 50 gives score
						// 2500, and 150000 ms left adds 1500 for 4000 in all. Since spawn starts
						// the timer at 200000, the bonus is at most 2000.
						if (fish.timeLeft > 100) {
							scoreCounter
									.addScore(fish.score + fish.timeLeft / 100);
							gameView.activity
									.getGameHandler()
									.sendMessage(
											gameView.activity
													.getGameHandler()
													.obtainMessage(
															0,
															"Time Bonus +"
																	+ fish.timeLeft
																	/ 100));
						} else
							scoreCounter.addScore(fish.score);

						// Restores the normal action button image, which was changed when the fish
						// became exhausted.
						gameView.assets.setImage(3, (spriteSheet.loadFrame(
								R.drawable.touchfishing_itembox_4, gameView.frameCache)));
						gameState = GameState.SEL_RESULT;

						x = scoreCounter.score;
						// The score is recorded under the fish's name before the result animation
						// starts.
						gameView.saveData.addDailyScore(0, x, fish.fishName);
						step = 0;
						active = true;
					} else {
						// Abandoning an unexhausted fish returns to SEL_POINT, and the rod
						// animation plays because active is set.
						gameState = GameState.SEL_POINT;
						step = 0;
						active = true;
					}
					break;
				case 20: 

					if (gameView.soundManager.soundEnabled) {
						gameView.soundManager.pauseMusic();
						gameView.soundManager.soundEnabled = false;
						gameView.assets.slots[20].anchorPart = spriteSheet.loadFrame(R.drawable.sound_off,
								gameView.frameCache);
						gameView.assets.slots[20].parentPart = gameView.assets.slots[20].anchorPart;
					} else {
						gameView.soundManager.setVolume(1f);
						gameView.soundManager.loopMusic(true);
						gameView.assets.slots[20].anchorPart = spriteSheet.loadFrame(R.drawable.sound_on,
								gameView.frameCache);
						gameView.assets.slots[20].parentPart = gameView.assets.slots[20].anchorPart;
					}
					return false;
				}
			} else if (touchs[0].pressed) {
				// A touch left of center reels left and one right of center reels right; a touch
				// exactly on centerX does nothing.
				x = touchs[0].x;
				y = touchs[0].y;
				if (x < Screen.centerX)
					rod.reelLeft();
				else if (x > Screen.centerX)
					rod.reelRight();
			} else if (touchs[7].pressed) { 
				touch = touchs[7].x;
				switch (touch) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					rod.reelLeft();
					gameView.soundManager.playEffect(R.raw.common_select);
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					rod.reelRight();
					gameView.soundManager.playEffect(R.raw.common_select);
					break;
				case KeyEvent.KEYCODE_MENU:
					touchs[5].pressed = true;
					touchs[5].code = 0;
					break; 

				case KeyEvent.KEYCODE_BUTTON_A:
					touchs[5].pressed = true;
					touchs[5].code = 3;
					break; 
				case KeyEvent.KEYCODE_BUTTON_X:
					touchs[5].pressed = true;
					touchs[5].code = 20;
					break;
				}
			}
			break;

		case SEL_WAIT:

			background.draw(spriteSheet);
			gameView.assets.drawBack(spriteSheet, 0);
			gameView.assets.drawBack(spriteSheet, 20);

			spriteSheet.setColor(0xFF000000);
			spriteSheet.setTextSize(25, 1);

			// The rod rises into place over 1000 ms, and no bite time passes until it has
			// finished.
			if (active) {
				spriteSheet.drawFrame(rodBitmap, Screen.centerX, Screen.height	- gameView.interpolator.sineFloat(step, 1000, rodBitmap.height), 1);
				step += GameEngine.gameThread.frameTime;
				if (step >= 1000) {
					step = 0;
					active = false;
				}
				break;
			}
			// step keeps counting here, so biteTime (5000 to 44000 ms from spawn) is measured from
			// the end of the rod animation.
			step += GameEngine.gameThread.frameTime;
			if (fish.biteTime <= step) {
				// Timings in milliseconds, ending with -1 so that the pattern plays once; the bite
				// then starts the fight.
				gameView.soundManager.vibratePattern(new long[] { 200, 100, 200, 100, 200 }, -1);
				gameState = GameState.SEL_PLAY;
				active = true;
				step = 0;
			}
			
			gameView.assets.drawBack(spriteSheet, 3);
			rod.updateTip();
			spriteSheet.setColor(0xFFFF0000);
			spriteSheet.canvas.drawLine(rod.getX(), rod.getY(), fish.getX(),
					fish.getY(), rod.paint);
			spriteSheet.markLine(rod.getX(), rod.getY(), fish.getX(),	fish.getY());
			rod.draw(spriteSheet);

			touchs = this.gameView.input.buttons;
			if (touchs[5].pressed) {
				gameView.soundManager.playEffect(R.raw.common_select);
				gameView.assets.dirty = false;
				touchs[5].pressed = false;
				touchs[2].pressed = false;
				ext_x = touchs[5].code;
				switch (ext_x) {
				case 0: 
					spriteSheetAlt.copyFrom(spriteSheet, 0, 0, Screen.width, Screen.height);
					gameView.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameView.activity.showDialog(0);
						}
					});
					pausedState = gameState;
					gameState = GameState.SEL_PAUSE;
					break;

				case 3:
					// Pulling out before the bite returns to SEL_POINT.
					gameState = GameState.SEL_POINT;
					active = true;
					step = 0;
					break;
				case 20:

					if (gameView.soundManager.soundEnabled) {
						gameView.soundManager.pauseMusic();
						gameView.soundManager.soundEnabled = false;
						gameView.assets.slots[20].anchorPart = spriteSheet.loadFrame(R.drawable.sound_off,
								gameView.frameCache);
						gameView.assets.slots[20].parentPart = gameView.assets.slots[20].anchorPart;
					} else {
						gameView.soundManager.setVolume(1f);
						gameView.soundManager.loopMusic(true);
						gameView.assets.slots[20].anchorPart = spriteSheet.loadFrame(R.drawable.sound_on,
								gameView.frameCache);
						gameView.assets.slots[20].parentPart = gameView.assets.slots[20].anchorPart;
					}
					return false;
				}
			} else if (touchs[0].pressed) {
				x = touchs[0].x;
				y = touchs[0].y;
				// Before the bite, touches only jerk the rod (stopLeft and stopRight run its swing
				// animation) and never move the fish.
				if (x < Screen.centerX) {
					rod.stopLeft();

					break;
				} else if (x > Screen.centerX)
					rod.stopRight();
			} else if (touchs[7].pressed) {
				touch = touchs[7].x;
				switch (touch) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					rod.stopLeft();

					gameView.soundManager.playEffect(R.raw.common_select);
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					rod.stopRight();
					gameView.soundManager.playEffect(R.raw.common_select);
					break;
				case KeyEvent.KEYCODE_MENU:
					touchs[5].pressed = true;
					touchs[5].code = 0;
					break;

				case KeyEvent.KEYCODE_BUTTON_A:
					touchs[5].pressed = true;
					touchs[5].code = 3;
					break;
				case KeyEvent.KEYCODE_BUTTON_X:
					touchs[5].pressed = true;
					touchs[5].code = 20;
					break;
				}
				touchs[7].pressed = false;

			}

			break;

		case SEL_RESULT:

			background.draw(spriteSheet);
			rod.draw(spriteSheet);
			spriteSheet.setColor(0xFFFFFFFF);
			spriteSheet.setTextSize(40, 1);

			// The result panel, the fish, both name texts and the counter all share one offset
			// computed from 1000 - step, so they move together for 1000 ms.
			if (active) {
				spriteSheet.drawFrame(
						baitSelectBitmap,
						Screen.centerX
								+ this.gameView.interpolator.sineFloat(1000 - step, 1000,
										Screen.centerX + baitSelectBitmap.width / 2),
						Screen.centerY, 5);
				fish.draw(spriteSheet,
						(int) (Screen.centerX + this.gameView.interpolator.sineFloat(1000 - step, 1000,
								Screen.centerX + baitSelectBitmap.width / 2)),
						Screen.centerY);
				// The name is drawn twice, offset by +1 and -1 px in white and then in black,
				// which gives it an outline.
				spriteSheet.drawText(
						fish.fishName,
						(int) (Screen.centerX + this.gameView.interpolator.sineFloat(1000 - step, 1000,
								Screen.centerX + baitSelectBitmap.width / 2)) + 1,
						Screen.centerY - 320 + 1, 1);
				spriteSheet.setColor(0xFF000000);
				spriteSheet.drawText(
						fish.fishName,
						(int) (Screen.centerX + this.gameView.interpolator.sineFloat(1000 - step, 1000,
								Screen.centerX + baitSelectBitmap.width / 2)) - 1,
						Screen.centerY - 320 - 1, 1);
				scoreCounter.x = (int) (Screen.centerX + 100 + this.gameView.interpolator
						.sineFloat(1000 - step, 1000, Screen.centerX + baitSelectBitmap.width
								/ 2));
				scoreCounter.y = Screen.centerY + 290;
				step += GameEngine.gameThread.frameTime;
				if (step >= 1000) {
					
					// escaped is set only in biteState 5, and it selects the fail music. Index 14 has
					// its own music.
					if (fish.escaped)
						gameView.soundManager.setMusic(R.raw.touchfishing_fail);
					else if (fish.fishIndex == 14)
						gameView.soundManager.setMusic(R.raw.touchfishing_trap);
					else
						gameView.soundManager.setMusic(R.raw.touchfishing_success);
					gameView.soundManager.loopMusic(false);
					step = 0;
					active = false;
				}
			} else {
				// Once the panel has arrived it stays at the center; the press-touch prompt shows
				// for the first 500 ms of each 1000 ms cycle.
				spriteSheet.drawFrameAt(baitSelectBitmap, Screen.centerX, Screen.centerY, 5);
				fish.draw(spriteSheet, Screen.centerX, Screen.centerY);
				spriteSheet.drawText(fish.fishName, Screen.centerX + 1, Screen.centerY - 320 + 1,
						1);
				spriteSheet.setColor(0xFF000000); 
				spriteSheet.drawText(fish.fishName, Screen.centerX - 1, Screen.centerY - 320 - 1,
						1);
				if (step < 500) {
					spriteSheet.drawFrameAt(pressTouchBitmap, Screen.centerX, Screen.height - 10, 9);
				}
				step += GameEngine.gameThread.frameTime;
				step %= 1000;
				touchs = this.gameView.input.buttons;
				// Any touch or key leaves the result screen; a score is submitted only when the
				// fish did not escape.
				if ((touchs[0].pressed)
						|| (touchs[7].pressed)) {
					if (!fish.escaped) {
						gameView.activity.submitScore(
								gameView.gameId,
								gameView.versionName,
								0,
								gameView.saveData.lastRank,
								gameView.saveData.playerName, scoreCounter.score,
								playTime,
								fish.fishName + " [" + fish.fishIndex + "]",
								"BGID",
								"2131230887");
						gameState = GameState.SEL_RESULT2;
						gameView.soundManager.playEffect(R.raw.common_select);
					} else {
						x = touchs[0].x;
						y = touchs[0].y;
						gameState = GameState.SEL_RESULT2;
						gameView.soundManager.playEffect(R.raw.common_select);
					}
					step = 0;
					active = true;
				}
			}

			scoreCounter.drawDigits(spriteSheet);

			break;
		case SEL_RESULT2:

			background.draw(spriteSheet);
			rod.draw(spriteSheet);
			// The panel slides out to the left over 1000 ms, and SEL_POINT then plays its own 1000
			// ms rod animation.
			if (active) {
				spriteSheet.drawFrame(
						baitSelectBitmap,
						Screen.centerX
								- this.gameView.interpolator.sineFloat(step, 1000, Screen.centerX
										+ baitSelectBitmap.width / 2),
						Screen.centerY, 5);
				fish.draw(spriteSheet,
						(int) (Screen.centerX - this.gameView.interpolator.sineFloat(step, 1000,
								Screen.centerX + baitSelectBitmap.width / 2)),
						Screen.centerY);
				scoreCounter.x = (int) (Screen.centerX + 100 - this.gameView.interpolator.sineFloat(step,
						1000, Screen.centerX + baitSelectBitmap.width / 2));
				scoreCounter.drawDigits(spriteSheet);

				step += GameEngine.gameThread.frameTime;
				if (step >= 1000) {
					gameState = GameState.SEL_POINT;
					active = true;
					step = 0;
				}
			}

			break;

		case SEL_PAUSE:
			// The snapshot taken when pausing is redrawn every frame, so the scene stays frozen
			// behind the dialog.
			spriteSheet.copyFrom(spriteSheetAlt, 0, 0, Screen.width, Screen.height);
			if (this.gameView.input.buttons[5].pressed) {
				// Code 1000 leaves for the logo scene and code 1001 resumes the saved state; any
				// other code still closes the dialog and consumes the press.
				switch (this.gameView.input.buttons[5].code) {
				case 1000:
					GameEngine.gameThread.mode = 3;
					GameEngine.gameThread.switchEvent(GameThread.SceneEvent.EVT_LOGO);
					break;
				case 1001:
					gameState = pausedState;
					break;
				}

				gameView.soundManager.playEffect(R.raw.common_select);
				gameView.activity.removeDialog(0);
				this.gameView.input.buttons[5].pressed = false;
				gameView.assets.dirty = false;
			}

			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		gameView.soundManager.refreshSlots();
		gameView.soundManager.pauseAll();
	}

	@Override
	public void onTouch(Sprite sprite) {

		// A new UI press is ignored while an earlier one is still waiting, so only one code is
		// ever pending.
		if (gameView.input.buttons[5].pressed)
			return;
		sprite.blendMode = Canvas2.PRESSED_BLEND;
		// Clearing the raw touch keeps a tap on a button from also reeling in the same frame.
		gameView.input.buttons[0].pressed = false;
		gameView.input.buttons[5].pressed = true;
		gameView.input.buttons[5].code = sprite.id;

	}

	/**
	 * The rod's animation and tip position. state 0 is an idle bob, states 1 and 2 lean over 500
	 * ms as the fish pulls, and states 3 and 4 are a jerk after a reel. phase counts milliseconds
	 * in states 1 and 2, degrees in states 0, 3 and 4.
	 */
	class FishingRod {
		Paint paint;
		int angle = 0;
		int length = 10;
		float swing = 0;
		float x = 0, y = 0;
		int state = 0;
		int phase = 0;

		public FishingRod() {
			paint = new Paint();
			paint.setColor(0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setPathEffect(new CornerPathEffect(10));
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(3);
			
		}

		public void draw(Canvas2 c) {
			switch (state) {
			case 0:
				c.drawRotated(rodBitmap, Screen.centerX, (int) (Screen.height + length
						+ swing), 9, Screen.centerX, Screen.height - 5, angle);

				// swing follows 10 * sin(phase) at 2 degrees per frame, so one bob takes 180
				// frames and the base moves within ±10 px.
				swing = length * MathUtil.sinDeg(phase);
				phase += 2;
				phase %= 360;
				break;
			case 1:
				c.drawRotated(rodBitmap, Screen.centerX, (int) (Screen.height + length
						+ swing), 9, Screen.centerX, Screen.height - 5, angle);

				// The lean grows to -0.02 degrees per ms, which gives -5 at 250 ms and -10 at 500
				// ms, before snapping back to idle.
				angle = (int) (phase * -0.02f);
				phase += GameEngine.gameThread.frameTime;
				if (phase > 500) {
					angle = 0;
					phase = 500;
					state = 0;
				}
				break;
			case 2:
				c.drawRotated(rodBitmap, Screen.centerX, (int) (Screen.height + length
						+ swing), 9, Screen.centerX, Screen.height - 5, angle);

				angle = (int) (phase * 0.02f);
				phase += GameEngine.gameThread.frameTime;
				if (phase > 500) {
					angle = 0;
					phase = 500;
					state = 0;
				}
				break;
			case 3:
				c.drawRotated(rodBitmap, Screen.centerX, (int) (Screen.height + length
						+ swing), 9, Screen.centerX, Screen.height - 5, angle);
				// The jerk reaches -15 degrees at phase 90 and returns to 0 at 180; at 5 degrees
				// per frame it lasts 36 frames.
				angle = (int) -(15 * MathUtil.sinDeg(phase));

				phase += 5;
				if (phase < 180)
					break;

				angle = 0;
				phase = 180;
				state = 0;
				break;
			case 4:
				c.drawRotated(rodBitmap, Screen.centerX, (int) (Screen.height + length
						+ swing), 9, Screen.centerX, Screen.height - 5, angle);
				angle = (int) (15 * MathUtil.sinDeg(phase));

				phase += 5;
				if (phase < 180)
					break;
				phase = 180;
				angle = 0;
				state = 0;
				break;
			}
		}

		public void reset() {
			angle = 0;
			swing = 0;
			length = 10;
			phase = 0;
			this.state = 0;
			// The tip rests 12 px below the top of a rod drawn flush with the bottom of the
			// screen.
			y = Screen.height - rodBitmap.height + 2 + 10;
			x = Screen.centerX;
		}

		/**
		 * Pulls the fish 30 px left, but only when it is right of the tip; the pull doubles to 60
		 * when the fish is already swimming left (biteState 1).
		 */
		public void reelLeft() {
			int speed = 30;
			if (fish.biteState == 1)
				speed *= 2;
			setState(3);
			// Through Hook.reel, each pull also drains 5 strength and makes the fish pick a new
			// direction.
			if (fish.getX() > getX())
				fish.reel(speed);
		}

		public void stopLeft() {

			setState(3);
		}

		/**
		 * The mirror of reelLeft: -30 makes Hook.reel add 30 to x, and the pull doubles when the
		 * fish is swimming right (biteState 2).
		 */
		public void reelRight() {
			int speed = -30;
			if (fish.biteState == 2)
				speed *= 2;
			setState(4);
			if (fish.getX() < getX())
				fish.reel(speed);
		}

		public void stopRight() {

			setState(4);
		}

		/**
		 * The fish calls this on every frame it is off center, so a lean already in progress is
		 * not restarted; a new one begins only from idle or once phase reaches 500.
		 */
		public void setStateIfIdle(int newState) {
			if (state == 0 || phase >= 500) {
				state = newState;
				phase = 0;
			}
		}

		/**
		 * Restarts the animation even when one is running, so each reel press jerks the rod again.
		 */
		public void setState(int newState) {
			state = newState;
			phase = 0;
		}

		public void updateTip() {
			// The tip lies on a circle around (centerX, height) with radius rod height - 2 - swing
			// - length. For example, a 200 px rod with swing 0 at angle 0 puts the tip at
			// (centerX, height - 188).
			x = Screen.centerX + MathUtil.sinDeg(angle)
					* (rodBitmap.height - 2 - swing-length);
			y = Screen.height - MathUtil.cosDeg(angle)
					* (rodBitmap.height - 2 - swing-length);
		}

		public int getX() {
			return (int) x;

		}

		public int getY() {
			return (int) y;
		}
	}

	/**
	 * update draws one frame of the effect and returns true when the effect is finished and should
	 * be removed.
	 */
	public abstract class Effect {
		public abstract boolean update(Canvas2 c);
	}

	class ScoreCounter {
		/**
		 * digits[0] holds the units digit; with seven entries, at most seven digits can be shown.
		 */
		int digits[] = { 0, 0, 0, 0, 0, 0, 0 };
		int digitCount = 0, digitValue, placeValue = 0;
		int x, y, shownScore, score = 0, animStep = 0;

		public ScoreCounter(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Counts shownScore up toward score. It steps by frameTime per frame
		 * while more than 1000 behind, and by frameTime / 15 once close. After animStep's 1000 ms
		 * budget runs out it jumps straight to score.
		 */
		void drawDigits(Canvas2 c) {
			int i;
			if (score != shownScore) {
				if (shownScore < score - 1000)
					shownScore += GameEngine.gameThread.frameTime;
				else
					shownScore += GameEngine.gameThread.frameTime / 15;
				animStep -= GameEngine.gameThread.frameTime;
				if (shownScore >= score || animStep < 1) {
					animStep = 0;
					shownScore = score;
				}
				// The counting loop divides by 10 until one digit is left. For 305 it ends with
				// digitCount 3 and placeValue 100, and the next loop fills digits[2]=3,
				// digits[1]=0 and digits[0]=5.
				digitCount = 1;
				placeValue = 1;
				digitValue = shownScore;
				// shownScore 0 still yields one digit (0), since digitCount starts at 1.
				while (digitValue > 0 && ((digitValue /= 10) >= 1)) {
					digitCount++;
					placeValue *= 10;
				}
				digitValue = shownScore;
				for (i = digitCount - 1; i >= 0; i--) {
					digits[i] = digitValue / placeValue;
					digitValue %= placeValue;
					placeValue /= 10;
				}
			}
			// x is the units position; each higher digit is drawn 36 px further left.
			int m = x;
			for (i = 0; i < digitCount; i++) {
				c.drawAnimationFrame(scoreRecord,0, digits[i], m, y);
				m -= 36;
			}
		}

		public void reset() {
			// Zeroes the counter, then addScore(0) rebuilds the digits so that a single 0 is
			// shown.
			digitCount = placeValue = score = shownScore = digits[0] = digitValue = animStep = 0;
			addScore(0);
		}

		/**
		 * The digits are rebuilt from the displayed shownScore, not the new score, so the counter
		 * animates up from the old value. animStep is 1000 only when the two differ.
		 */
		public void addScore(int amount) {
			int i;
			
			score += amount;

			animStep = score != shownScore ? 1000 : 0;
			digitCount = 1;
			placeValue = 1;
			digitValue = shownScore;
			while (digitValue > 0 && ((digitValue /= 10) >= 1)) {
				digitCount++;
				placeValue *= 10;
			}
			digitValue = shownScore;
			for (i = digitCount - 1; i >= 0; i--) {
				digits[i] = digitValue / placeValue;
				digitValue %= placeValue;
				placeValue /= 10;
			}
		}
	}

	ScoreCounter scoreCounter;

	Frame extraBitmap;

	Hook fish;

	Frame hookBitmap;

	/**
	 * The hooked fish: its movement, fight state, score and drawing. strength drains as the player
	 * reels; at zero the fish is exhausted and can be landed.
	 */
	class Hook {
		int bitmapCount = 17;
		/**
		 * Sixteen frames: indices 0 to 14 are the normal fish, and 15 is the overlay drawn over an
		 * escaped fish.
		 */
		Frame[] frames = new Frame[16];
		float x, y;
		int radius = 10;
		int score = 0, timeLeft = 200000, biteTime = 0;
		float speed = 0;
		int degree, reelTimer = 0;
		int biteState = 0; // 0 : start, 1 : moving left, 2 : moving right, 3 / 4 :
							// pick a new direction, 5 : escaped off screen,
							// -1 : exhausted, ready to be landed

		boolean escaped = false;
		int fishIndex;
		String fishName = "";
		int strength, widthLimit = 2000, heightLimit = 500;
		float minSpeed = 0, maxSpeed = 0, speedStep = 0, offsetX, offsetY, wobble = 0;

		public void release() {
			frames = null;
		}

		public Hook() {

			x = Screen.centerX;
			y = Screen.centerY + 150;
			offsetY = offsetX = 0;
			// Loads the 16 frames touchfishing_fish_00 + 0 through + 15, so these drawables are
			// taken to have consecutive resource ids.
			for (int i = 0; i < bitmapCount - 1; i++) {
				frames[i] = spriteSheet.loadFrame(R.drawable.touchfishing_fish_00 + i,
						gameView.frameCache);
			}
			// maxSpeed is 4 times minSpeed, and speedStep is one hundredth of the gap between
			// them.
			minSpeed = (float) Screen.centerX / widthLimit;
			maxSpeed = (float) Screen.centerX / heightLimit;
			speedStep = (maxSpeed - minSpeed) / 100;
			wobble = 13;

		}

		public void spawn() {
			strength = 1;
			// Values 996 to 999 out of 0 to 999 pick fish 16, a 0.4% chance; otherwise fish 0 to
			// 14 is chosen evenly.
			if (Screen.random.nextInt(1000) > 995) {
				fishIndex = 16;
			} else {
				fishIndex = Screen.random.nextInt(15);
			}
			x = Screen.centerX;
			y = Screen.centerY + 150;
			offsetY = offsetX = degree = 0;
			// strength is drawn below maxStrength and raised to minStrength when lower, so it lies
			// between the minimum and the maximum minus one.
			strength = Screen.random
					.nextInt(gameView.layout.maxStrength(fishIndex));
			if (strength < gameView.layout.minStrength(fishIndex))
				strength = gameView.layout.minStrength(fishIndex);
			speed = computeSpeed();
			biteState = 0;
			// A fish scores 50 per point of strength, so strength 40 is worth 2000 before the time
			// bonus.
			score = strength * 50;
			timeLeft = 200000;
			fishName = gameView.context.getResources().getStringArray(
					R.array.touchfishing_fishname)[fishIndex];
			// The bite comes 5 to 44 whole seconds after the cast.
			biteTime = (5 + Screen.random.nextInt(40)) * 1000;
			escaped = false;
		}

		public void update(Canvas2 c) {
			updateBite();

			if (timeLeft > 0) {
				timeLeft -= GameEngine.gameThread.frameTime;
				if (timeLeft < 0)
					timeLeft = 0;
			}
		}

		void updateBite() {
			switch (biteState) {
			// The fish gets a new strength and returns to state 0, which rerolls its direction and
			// restores the normal action button.
			case -1: // EXHAUSTED: regains strength after 10 seconds
				reelTimer += GameEngine.gameThread.frameTime;
				if (reelTimer > 10000) {
					strength = Screen.random
							.nextInt(gameView.layout.maxStrength(fishIndex));
					if (strength < gameView.layout.minStrength(fishIndex))
						strength = gameView.layout.minStrength(fishIndex);
					speed = computeSpeed() * 1.3f;
					biteState = 0;
					gameView.assets.setImage(3, (spriteSheet.loadFrame(
							R.drawable.touchfishing_itembox_4, gameView.frameCache)));
				}
				break;
			case 0: // INIT
				speed = computeSpeed();
				// nextInt(100) <= 50 holds for 51 of the 100 values, so the first run goes left
				// slightly more often than right.
				if (Screen.random.nextInt(100) <= 50)
					biteState = 1;
				else
					biteState = 2;
				break;
			case 1: // MOVE LEFT
				x -= speed * GameEngine.gameThread.frameTime;
				if (x < 0) {
					x = 0;
					// Reaching either screen edge is an escape; before that, once the fish is 20
					// px off center, the rod leans toward it.
					biteState = 5;
				} else if (x < Screen.centerX - 20)
					rod.setStateIfIdle(1);
				updateRotation();
				break;
			case 2: // MOVE RIGHT
				x += speed * GameEngine.gameThread.frameTime;
				if (x > Screen.width) {
					x = Screen.width;
					biteState = 5;
				} else if (x > Screen.centerX + 20)
					rod.setStateIfIdle(2);

				updateRotation();
				break;
			// States 3 and 4 pick a new direction; reel sets 4, so every pull makes the fish
			// choose again and take one step at once.
			case 3:
				biteState = 4;
				break;
			case 4:
				if (Screen.random.nextInt(100) <= 50) {
					biteState = 1;
					x -= speed * GameEngine.gameThread.frameTime;
				} else {
					biteState = 2;
					x += speed * GameEngine.gameThread.frameTime;
				}
				break;
			case 5: // ESCAPED
				escaped = true;
				fishName = gameView.context.getResources().getStringArray(
						R.array.touchfishing_fishname)[15];
				// The round ends from here: the counter is zeroed, so an escape scores 0, and
				// SEL_RESULT starts its slide-in.
				gameState = GameState.SEL_RESULT;
				scoreCounter.reset();
				step = 0;
				active = true;
				break;
			}
		}

		public void draw(Canvas2 c, int x, int y) {
			// An escaped fish is drawn with the pressed blend and frame 15 on top; fish 16 uses
			// the sereneRecord animation instead, which restarts with random arguments whenever
			// drawAnimation returns 0.
			if (escaped && fishIndex < 16) {
				c.drawFiltered(frames[fishIndex], x, y, 5,
						Canvas2.PRESSED_BLEND);
				c.drawFrameAt(frames[15], x, y,
						5);
			} else if (fishIndex >= 16) {
				if (c.drawAnimation(sereneRecord, x, y) == 0) {
					Canvas2.startAnimation(sereneRecord,
							Screen.random.nextInt(2),
							Screen.random.nextInt(5));
				}
			} else
				c.drawFrameAt(frames[fishIndex], x, y, 5);
		}

		/**
		 * Speed in px per ms. Because maxSpeed is 4 * minSpeed, speedStep is 3% of minSpeed, so speed =
		 * minSpeed * (1 + 3 * (strength - 50) / 1300). With centerX 240, minSpeed is 0.12; strength 50 gives
		 * 0.12 and strength 100 about 0.134. It stays positive for any strength of 0 or more.
		 */
		float computeSpeed() {
			float w = (strength - 50) / wobble;
			return w * speedStep + minSpeed;
		}

		public void reel(int inc) {
			// x moves even in states -1 and 0, but strength drains only while the fish is
			// fighting. Strength 50 takes ten pulls: the tenth leaves 0, which is below 1.
			x -= inc;
			if (biteState == -1 || biteState == 0)
				return;

			// On exhaustion the action button switches to itembox_5, and reelTimer restarts the 10
			// s recovery count.
			if ((strength -= 5) < 1) {

				gameView.assets.setImage(3, (spriteSheet.loadFrame(
						R.drawable.touchfishing_itembox_5, gameView.frameCache)));

				strength = 0;
				reelTimer = 0;
				biteState = -1;
			} else
				biteState = 4;
			// Only a plain 30 px pull vibrates; a doubled pull of 60 does not.
			if (Math.abs(inc) == 30)
				gameView.soundManager.vibrate(100);

		}

		public void updateRotation() {
			// The fish circles its (x, y) at a radius of 10 px, starting at the top.
			offsetX = MathUtil.sinDeg(degree) * radius;
			offsetY = -(MathUtil.cosDeg(degree)) * radius;
			// degree is an int, so the compound assignment truncates: a 16 ms frame adds 2 degrees
			// rather than 2.88.
			degree += 0.18f * (float) GameEngine.gameThread.frameTime;
			degree %= 360;
		}

		public float getX() {

			return x + offsetX;
		}

		public float getY() {

			return y + offsetY;
		}
	}

	int bonusCount;

	/**
	 * A 960 by 800 scene seen through a screen-sized window. getOffsetX shifts every layer left,
	 * the wave strip animates, and clouds drift across and are replaced when they leave.
	 */
	class Background {
		Frame backgroundBitmap, waveBitmaps[], cloudBitmaps[],groundBitmaps[];
		float scrollX, scrollY, offsetX, offsetY, groundY = 0;
		int waveIndex = 0, waveTimer = 0;
		int width , height , halfWidth,halfHeight;
		Cloud clouds[];

		public Background() {
			backgroundBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_gamebg, gameView.frameCache);
			waveBitmaps = new Frame[10];
			
			for (int i = 0; i < 10; i++)
				waveBitmaps[i] = spriteSheet.loadFrame(R.drawable.touchfishing_wave_0 + i, gameView.frameCache);
			
			cloudBitmaps = new Frame[4];
			for (int i = 0; i < cloudBitmaps.length; i++)
				cloudBitmaps[i] = spriteSheet.loadFrame(R.drawable.touchfishing_cloud_0 + i, gameView.frameCache);
			
			groundBitmaps = new Frame[2];
			groundBitmaps[0] = spriteSheet.loadFrame(R.drawable.touchfishing_gamebg_left, gameView.frameCache);
			groundBitmaps[1] = spriteSheet.loadFrame(R.drawable.touchfishing_gamebg_right, gameView.frameCache);
			// Six clouds start at random x positions across the full 960 px width, overriding the
			// off-screen start their constructor sets.
			clouds = new Cloud[6];
			for (int i = 0; i < clouds.length; i++) {
				clouds[i] = new Cloud(Screen.random.nextInt(4), 0);
				clouds[i].x = Screen.random.nextInt(960);
			}
			
			// World size in pixels; the wave strip is drawn at groundY = 800 - 233 = 567.
			width = 960;
			height = 800;
			halfWidth = width/2;
			halfHeight = height/2;
			// offsetX centers the window in the world; for example, a 480 px screen gives 480 -
			// 240 = 240.
			offsetX = halfWidth - Screen.width/2;
			offsetY= 0;
			groundY = height - 233;
			
			waveIndex = 0;
		}

		public void release() {
			backgroundBitmap = null;
			waveBitmaps = null;
			groundBitmaps = null;
			clouds = null;
		}

		void draw(Canvas2 c) {
			int i;
			update();
			c.drawFrameTopLeft(backgroundBitmap, -getOffsetX(), getOffsetY());
			
			for (i = 0; i < clouds.length; i++) {
				// A cloud that has left is replaced on the same frame, without being drawn, by a
				// new one entering from the left.
				if (clouds[i].move())
					c.drawFrameTopLeft(cloudBitmaps[clouds[i].bitmapIndex], clouds[i].x - getOffsetX(), clouds[i].y);
				else {
					clouds[i] = null;
					clouds[i] = new Cloud(Screen.random.nextInt(4), 0);
				}
			}
			
			c.drawFrameTopLeft(waveBitmaps[waveIndex], -getOffsetX(), groundY);
			c.drawFrame(groundBitmaps[0], -getOffsetX(), Screen.height, 8);
			c.drawFrame(groundBitmaps[1], 960-getOffsetX(), Screen.height, 10);
			
		}

		/**
		 * The window is kept between 0 and 480. For example, with offsetX 240, scroll -480 clamps
		 * to 0 (the left edge) and scroll +480 clamps to 480.
		 */
		float getOffsetX() {
			if(offsetX + scrollX < 0)
				return 0;
			if(offsetX + scrollX > 480)
				return 480;
			
			return offsetX + scrollX;
		}

		float getOffsetY() {
			return offsetY + scrollY;
		}

		void setScroll(float x, float y) {
			scrollX = x;
			scrollY = y;
		}

		void update() {
			advanceWave();
		}

		/**
		 * Shows the next of the 10 wave frames each time more than 100 ms has built up.
		 */
		void advanceWave() {
			waveTimer += GameEngine.gameThread.frameTime;
			if (waveTimer > 100) {
				waveTimer = 0;
				waveIndex++;
				waveIndex %= 10;
			}
		}

		/**
		 * Cloud positions move by a fixed amount per move call, not by frame time.
		 */
		class Cloud {
			boolean active = true;
			int bitmapIndex;
			int bitmapWidth, bitmapHeight;
			float y, x, speed = 0.1f;

			public Cloud(int index, int direction) {
				bitmapIndex = index;
				bitmapWidth = cloudBitmaps[index].width;
				bitmapHeight = cloudBitmaps[index].height;
				// y falls between -height/2 and 99; for example, an 80 px tall cloud gets
				// nextInt(140) - 40, which is -40 to 99.
				y = Screen.random.nextInt(bitmapHeight / 2 + 100)- bitmapHeight / 2;
				switch (direction) {
				case 0:
					// Direction 0 starts fully off the left edge, 0 to 99 px beyond its own width,
					// and moves 0.5 to 1.0 px per call.
					x -= bitmapWidth + Screen.random.nextInt(100);
					speed = 0.5f + Screen.random.nextFloat() / 2.f;
					break;
				case 1:
					x += 960 + bitmapWidth + Screen.random.nextInt(100);
					speed = -(0.5f + Screen.random.nextFloat() / 2.f);
					break;

				}
			}

			public boolean move() {
				x += speed;
				// A cloud moving right ends once x passes 960; one moving left ends once x -
				// bitmapWidth is below 0.
				if ((speed < 0 && (x - bitmapWidth) < 0)
						|| (speed > 0 && x > 960))
					active = false;
				return active;
			}
		}

	}

	long lastTickTime = 0;
	long elapsedMillis = 0;

	int frameCount = 0;
	/**
	 * The state that pause code 1001 returns to.
	 */
	public GameState pausedState;

	float wobbleAmount = 0;

	/**
	 * When onResult fires, it leaves the result screen for SEL_RESULT2 without submitting a score,
	 * the same way a tap on an escaped result does; its argument is ignored.
	 */
	AbstractFrameDecoder onSelectListener = new AbstractFrameDecoder() {
		@Override
		public void onResult(int x) {

			gameState = GameState.SEL_RESULT2;
			gameView.soundManager.playEffect(R.raw.common_select);
			step = 0;
			active = true;
		}
	};
	
	public enum GameState {  
	      APP_INIT, SEL_INIT, SEL_START,SEL_TITLE, SEL_POINT, SEL_PLAY,SEL_WAIT, SEL_RESULT,SEL_RESULT2,  
	    SEL_CLEAR,SEL_PAUSE,SEL_LOADING,SEL_ERROR,SEL_END, SEL_MAX  
	  }  

	/**
	 * Loads every frame and positions every UI slot the scene uses. gameState is set to
	 * SEL_LOADING first, but it ends as SEL_INIT, which is where the first update starts.
	 */
	public void init() {
		loadingTask = gameView.layout.loadingTask;
		gameState = GameState.SEL_LOADING;
		active = true;
		particles = new ArrayList<Effect>();
		buttonBitmaps = new Frame[6];
		buttonBitmaps[0] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_left, gameView.frameCache);
		buttonBitmaps[1] = spriteSheet.loadFrame(R.drawable.touchfishing_right, gameView.frameCache);
		buttonBitmaps[2] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_square, gameView.frameCache);
		buttonBitmaps[3] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_tri, gameView.frameCache);
		buttonBitmaps[4] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_x, gameView.frameCache);
		buttonBitmaps[5] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_o,gameView.frameCache);
		rodBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_rod, gameView.frameCache);
		background = new Background();

		if (MainGame.adsEnabled) {
			gameView.assets.setSprite(0,
					5, 2, 0, 0, 0,
					spriteSheet.loadFrame(R.drawable.touchfishing_menu_20, gameView.frameCache));
		} else {
			gameView.assets.setSprite(0,
					5,
					2 + Prefs.getInt(gameView.context, 50), 0,
					0, 0,
					spriteSheet.loadFrame(R.drawable.touchfishing_menu_20, gameView.frameCache));
		}


		// Slots 1 to 3 sit 52 px above the bottom: two 55 px either side of center and one 55 px
		// from the right edge. Slot 2 shows the bait and slot 3 is the action button.
		gameView.assets.setSpriteWithY(
				1,
				Screen.centerX - 55,
				Screen.height - 52,
				0,
				0,
				5, 
				spriteSheet.loadFrame(R.drawable.touchfishing_itembox, gameView.frameCache),
				spriteSheet.loadFrame(R.drawable.touchfishing_itembox, gameView.frameCache)); 
		gameView.assets.setSpriteWithY(2, Screen.centerX + 55, Screen.height - 52, 0, 0,
				5, spriteSheet.loadFrame(R.drawable.touchfishing_itembox, gameView.frameCache),
				spriteSheet.loadFrame(R.drawable.touchfishing_itembox, gameView.frameCache));
		gameView.assets.setSpriteWithY(3, Screen.width - 55, Screen.height - 52, 0, 0,
				5, spriteSheet.loadFrame(R.drawable.touchfishing_itembox, gameView.frameCache),
				spriteSheet.loadFrame(R.drawable.touchfishing_itembox, gameView.frameCache)); 
		gameView.assets.slots[1].lastPart = spriteSheet.loadFrame(
				R.drawable.touchfishing_itembox, gameView.frameCache);
		gameView.assets.slots[2].lastPart = spriteSheet.loadFrame(
				R.drawable.touchfishing_itembox, gameView.frameCache);

		gameView.assets.setImage(1, (spriteSheet.loadFrame(
				R.drawable.touchfishing_itembox_0, gameView.frameCache)));

		gameView.assets.setImage(2, (spriteSheet.loadFrame(
				R.drawable.touchfishing_bait_0 + gameView.saveData.unlocked,
				gameView.frameCache)));

		// itembox_4 is the normal action button image; Hook.reel swaps in itembox_5 while the fish
		// is exhausted.
		gameView.assets.setImage(3, (spriteSheet.loadFrame(
				R.drawable.touchfishing_itembox_4, gameView.frameCache)));
		// The sound icon starts in line with the current soundEnabled flag.
		if (gameView.soundManager.soundEnabled)
			gameView.assets.setSprite(20, 5, Screen.height - 5, 0, 0,
					8,
					spriteSheet.loadFrame(R.drawable.sound_on, gameView.frameCache));
		else
			gameView.assets.setSprite(20, 5,
					Screen.height - 5,
					0, 0,
					8, 
					spriteSheet.loadFrame(R.drawable.sound_off,
							gameView.frameCache));

		step = 0;
		// Zeroing frameTime keeps the first frame from adding time spent loading to any timer.
		GameThread.frameTime = 0;
		gameView.soundManager.stopMusic();
		gameState = GameState.SEL_INIT;
		step = 0;
		bonusCount = 0;
		(scoreCounter = new ScoreCounter(1, 1)).reset();
		// Each entry pairs the raw animation data with its frame sheet, which the animation
		// drawing calls need.
		scoreRecord = spriteSheet.newEntry();
		scoreRecord.group = spriteSheet.loadData(R.raw.touchfishing_score,gameView.dataCache);
		scoreRecord.part = spriteSheet.loadFrame(R.drawable.touchfishing_score,gameView.frameCache);

		sereneRecord = spriteSheet.newEntry();
		sereneRecord.group = spriteSheet.loadData(R.raw.touchfishing_serene,gameView.dataCache);
		sereneRecord.part = spriteSheet.loadFrame(R.drawable.touchfishing_serene,gameView.frameCache);

		baitSelectBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_baitselect, gameView.frameCache);
		arrowBitmaps[0] = spriteSheet.loadFrame(R.drawable.touchfishing_left, gameView.frameCache);
		arrowBitmaps[1] = spriteSheet.loadFrame(R.drawable.touchfishing_right, gameView.frameCache);
		pressTouchBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_presstouch, gameView.frameCache);

		// Created after the frame cache is filled, because the Hook constructor loads its 16
		// frames immediately.
		fish = new Hook();

		rod = new FishingRod();
		// Cursor 0 scrolls the view fully to the left edge of the world; any other value scrolls
		// it fully to the right.
		background.setScroll(this.gameView.layout.cursor==0? -480.0f:480.0f,0);
	}

	/**
	 * Draws one frame of the loading screen: a dimmed overlay, two rows of pulsing bars and the
	 * loading text.
	 */
	void drawLoading() {
		// step cycles 0 to 19, one step per call, and v = |step - 10| rises and falls between 0
		// and 10.
		step = ++step % 20;
		int i, w;
		int v = Math.abs(step - 10);
		spriteSheet.setColor(0x88000000);
		spriteSheet.fillRect(0, 0,
				Screen.width, Screen.height);
		// two rows of bars bouncing in opposite phase
		for (i = 0; i < 10; i++) {
			// The two rows use mirrored color gradients and start 200 px apart.
			spriteSheet.setArgb(255, (10 - i) * 12, 255 - (10 - i) * 12, (10 - i) * 10);
			// Each bar's top is centerY - 115 - 10w and its height is 20w + 30, so every bar is
			// centered on centerY - 100. At v = 0 the left row grows from 30 to 210 px and the
			// right row shrinks from 230 to 50 px.
			w = i - v;
			spriteSheet.fillRect(Screen.centerX - 211 + i * 20, Screen.centerY - 115
					- w * 10, 18, w * 20 + 30);

			spriteSheet.setArgb(255, i * 12, 255 - i * 12, i * 10);
			w = 10 - i - v;
			spriteSheet.fillRect(Screen.centerX - 11 + i * 20, Screen.centerY - 115
					- w * 10, 18, w * 20 + 30);
						
		}
		spriteSheet.setColor(0xFFFFFFFF);
		spriteSheet.setTextSize(30, 1);
		spriteSheet.drawText(gameView.context.getString(R.string.touchfishing_loading),
				Screen.centerX, Screen.centerY + 300, 5);
		spriteSheet.setArgb(255, 255 - v * 12, v * 12, v * 10);
	}

}
