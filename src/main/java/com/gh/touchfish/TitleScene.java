/*
 * Runs the screens shown before gameplay, one frame per onUpdate call: a switch on gameState draws
 * the current screen through spriteSheet and moves to another state when its timer runs out or
 * input arrives. initResources loads the frames and registers the tappable sprites in
 * gameView.assets. onTouch turns a tapped sprite into a pending buttons[5] press that carries the
 * sprite id, and the next onUpdate consumes that press. Network replies reach netListener, which
 * reads gameView.socketClient.responses and may change gameState or the save data, or show
 * dialogs. onUnload saves the player data and drops the frames and caches.
 */
package com.gh.touchfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import app.game.render.AbstractFrameDecoder;
import app.game.render.Canvas2;
import app.game.render.Frame;
import app.game.render.RequestParams;
import app.game.render.Screen;
import app.game.render.Sprite;

/**
 * Title flow from the first launch through the intro logos, the title, the main menu and the info
 * and ranking screens. The state is kept in gameState, with active and step as per-state phase and
 * elapsed time in ms.
 */
public class TitleScene extends GameScene{
	/**
	 * The ordinals matter as well as the names: setStateByOrdinal maps GameEngine.gameThread.mode
	 * onto these constants, so reordering them changes which screen a nonzero mode opens.
	 */
	public static enum GameState {
		APP_INIT,
		LOGO_INIT,
		LOGO_START,
		LOGO_TITLE,
		LOGO_OEM,
		LOGO_MENU,
		LOGO_MAIN,
		LOGO_RANK,
		LOGO_RANKNET,
		LOGO_NICK,
		LOGO_INFO,
		LOGO_NOTICE,
		LOGO_NOTCONN,
		LOGO_VERSION,
		LOGO_ERROR,
		APP_UPDATE,
		WAIT_INIT,
		LOGO_END,
		LOGO_MAX
	};
	/**
	 * Written by onUpdate and also by the netListener callback, so a network reply can switch
	 * screens between frames.
	 */
	public GameState gameState;
	/**
	 * Sent as the TID field of the RRG request and set to 1 just before sending.
	 */
	int rankType;
	
	// Image resource
	Frame[] buttonBitmaps;
	
	Bitmap backgroundBitmap;
	Frame samsungLogoBitmap;
	Frame supportPadBitmap;
	Frame selectBitmap;
	Frame ciBitmap;
	Frame titleBgBitmap;
	Frame titleNameBitmap;
	Frame mainCharBitmap;
	Frame ciBitmapCopy;
	Frame pressTouchBitmap;
	Frame infoBgBitmap;
	Frame baitSelectBitmap;
	Frame grbBitmap;
	
	/**
	 * Read only when the intro logo finishes: if true, the OEM logo screen runs between the intro
	 * logo and the title.
	 */
	boolean hasOem = false;

	float centerOffsetY = 0;

	/**
	 * Maps a D-pad position (focusIndex) to the asset slot id of a menu item. The values 0..2
	 * match the sprite ids given to the menu items in initResources.
	 */
	int[] buttonOrder = new int[] { 0, 1, 2 };
	/**
	 * Width and height of the highlight rectangle for each focusIndex. It is drawn from the
	 * sprite's left - 2 and top - 2.
	 */
	int[][] highlightSizes = new int[][] { {337, 42}, {246, 42}, {125,42} };
	/**
	 * Slot id of the focused menu item. A or START copies it into buttons[5].code.
	 */
	int selectedButton = 0;
	/**
	 * A value of -1 means no item has focus, so no highlight is drawn. From -1, DPAD_DOWN goes to
	 * 0, and DPAD_UP goes to -2, which wraps to 2.
	 */
	int focusIndex = -1;
	
	/**
	 * attachGameView must run first, because initResources reads gameView throughout.
	 */
	public TitleScene(GameEngine gv, Handler handler) {
		attachGameView(gv, handler);
		initResources();
	}

	@Override
	public void onUnload() {
		{
			// The save is written before anything is released. The store is opened and closed
			// around each save, as it is everywhere else in this class.
			gameView.saveStore.open();
			gameView.saveStore.save(gameView.saveData);
			gameView.saveStore.close();

			// mainCharBitmap is recycled, while the other frames only lose this scene's reference.
			mainCharBitmap.recycle(); mainCharBitmap = null;
			infoBgBitmap = null;
			ciBitmap = null;
			titleBgBitmap = null;
			titleNameBitmap = null;
			pressTouchBitmap = null;
			ciBitmapCopy = null;
			baitSelectBitmap = null;
			selectBitmap = null;
			supportPadBitmap = null;
			samsungLogoBitmap = null;
			buttonBitmaps = null;

			// Both caches and every asset slot are emptied, so the frames loaded through
			// frameCache and the sprites registered by initResources no longer remain after this
			// scene.
			gameView.dataCache.reset();
			gameView.frameCache.clear();

			gameView.assets.resetAll(); 
			
			gameView.soundManager.stopAll();
			
			if (backgroundBitmap != null) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			
			netListener = null;
			
			spriteSheet.reset();
			spriteSheetAlt.reset();
			
			Log.d("logo", "end");
		}
	}

	@Override
	public void onResume() {
		// Pairs with onPause, which pauses all sounds.
		gameView.soundManager.resumeAll();
	}
	
	/**
	 * Resets the state to APP_INIT with a fresh phase, loads every frame, and registers the
	 * sprites that onTouch reports by id. It may then jump to the state in gameThread.mode, and it
	 * finishes by starting the title music.
	 */
	public void initResources() {
		gameState = GameState.APP_INIT;
		active = true;
		step = 0;
		
		// Both sheets are reset before loading, so a reload does not keep frames from an earlier
		// pass.
		spriteSheet.reset();
		spriteSheetAlt.reset();

		buttonBitmaps = new Frame[6];
		buttonBitmaps[0] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_left, gameView.frameCache);
		buttonBitmaps[1] = spriteSheet.loadFrame(R.drawable.touchfishing_right, gameView.frameCache);
		buttonBitmaps[2] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_square, gameView.frameCache);
		buttonBitmaps[3] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_tri, gameView.frameCache);
		buttonBitmaps[4] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_x, gameView.frameCache);
		buttonBitmaps[5] = spriteSheet.loadFrame(R.drawable.touchfishing_bt_o, gameView.frameCache);
		samsungLogoBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_samsung_logo, gameView.frameCache);
		supportPadBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_support_pad, gameView.frameCache);
		selectBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_s_select, gameView.frameCache);
		ciBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_ci, gameView.frameCache);
		titleBgBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_titlebg, gameView.frameCache);
		titleNameBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_titlename, gameView.frameCache);
		// Loads the same resource as ciBitmap into a separate frame. That frame is used for the
		// bottom-center sprite and on the title screen.
		ciBitmapCopy = spriteSheet.loadFrame(R.drawable.touchfishing_ci, gameView.frameCache);
		pressTouchBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_presstouch, gameView.frameCache);
		infoBgBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_infobg, gameView.frameCache);
		mainCharBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_mainchar, gameView.frameCache);
		baitSelectBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_baitselect, gameView.frameCache);
		grbBitmap = spriteSheet.loadFrame(R.drawable.touchfishing_grb, gameView.frameCache);
		
		// Menu items get asset ids 0..2, which the buttons[5] switch in LOGO_MENU matches. The frames
		// are menu1, menu1+1 and menu1+2, so those resource ids must be consecutive. The items sit
		// at y = 300, 372 and 444.
		for (int i = 0; i < 3; ++i) {
			gameView.assets.setSprite(i, 10, 300 + i * 72, 0, 0, 4, spriteSheet.loadFrame(R.drawable.touchfishing_title_menu1+i, gameView.frameCache));
		}
		
		// Ci at the bottom center
		gameView.assets.setSprite(4, Screen.centerX, Screen.height - 5, 0, 0, 9, ciBitmapCopy);
		
		// The text sprites get ids 10, 11 and 12, which onTouch passes on as codes. LOGO_INFO and
		// LOGO_RANK treat 10 as back, and LOGO_RANK treats 12 as the net ranking button. Ids 11
		// and 12 sit at the same position.
		gameView.assets.createTextSpriteWithShadow(gameView, 10, gameView.context.getString(R.string.touchfishing_back), 32, 0xFFFFFFFF, 0xFF000000, Screen.centerX - 200, Screen.centerY + 350,
			8);
		gameView.assets.createTextSpriteWithShadow(gameView, 11, gameView.context.getString(R.string.touchfishing_next), 32, 0xFFFFFFFF, 0xFF000000, Screen.centerX + 200, Screen.centerY + 350,
			10);
		gameView.assets.createTextSpriteWithShadow(gameView, 12, "NET RANK", 32, 0xFFFFFFFF, 0xFF000000, Screen.centerX + 200, Screen.centerY + 350,
			10);

		// Slot 20 starts with the icon for the current soundEnabled value. Case 20 in the menu
		// swaps it.
		if (gameView.soundManager.soundEnabled) {
			gameView.assets.setSprite(20, Screen.width, Screen.height - 5, 0, 0, 10,
				spriteSheet.loadFrame(R.drawable.sound_on, gameView.frameCache));
		} else {
			gameView.assets.setSprite(20, Screen.width, Screen.height - 5, 0, 0, 10,
				spriteSheet.loadFrame(R.drawable.sound_off, gameView.frameCache));
		}
		
		// A musicOn value of 0 shows the high icon and any other value shows the low one. Case 30
		// in the menu flips slot 30 between them.
		if (gameView.saveData.musicOn == 0) {
			gameView.assets.setSprite(30, 5, Screen.height - 5, 0, 0, 8,
					spriteSheet.loadFrame(R.drawable.high, gameView.frameCache));
		} else {
			gameView.assets.setSprite(30, 5, Screen.height - 5, 0, 0, 8,
					spriteSheet.loadFrame(R.drawable.low, gameView.frameCache));
		}
		
		// A nonzero mode skips the intro. The state is set to LOGO_TITLE and then replaced by the
		// constant with that ordinal if one exists: mode 5 gives LOGO_MENU, and mode 40 stays
		// LOGO_TITLE. Mode is then cleared, so the next load starts at APP_INIT.
		if (GameEngine.gameThread.mode != 0) {
			active = true;
			step = 0;
			gameState = GameState.LOGO_TITLE;
			this.setStateByOrdinal(GameEngine.gameThread.mode);
			GameEngine.gameThread.mode = 0;
		}
		
		// Sets the host and port that connect uses later in LOGO_RANK.
		gameView.socketClient.setServer("rank-server.example", 8081);
		gameView.socketClient.setServerAddress(gameView.socketClient.hostAddress);
		
		gameView.soundManager.setMusic(R.raw.touchfishing_title);
		gameView.soundManager.loopMusic(true);
	}
	
	/**
	 * Does the same job as values()[mode], but a mode that matches no ordinal leaves gameState
	 * unchanged instead of throwing.
	 */
	public void setStateByOrdinal(int mode) {        
        for (int i = 0; i < GameState.values().length; ++i) {
       		if (GameState.values()[i].ordinal() == mode) {
       			gameState = GameState.values()[i];
       			break;
       		}
        }
	}
	
	@Override
	public boolean onUpdate() {
		// Returns false only on frames where a buttons[5] press was consumed, in LOGO_MENU,
		// LOGO_INFO or LOGO_RANK. Every other path returns true.
		switch (gameState) {
			case APP_INIT: {
					// Sets up ads with no URL at startup. An ADG reply calls setupAds again with
					// values from the server.
					gameView.setupAds(null, "YOUR_AD_PUBLISHER_ID");
					
					{
						step = 0;
						active = true;
						gameState = GameState.LOGO_INIT;
						focusIndex = -1;
						// With focusIndex still at -1, this makes A or START activate menu item 0
						// before any D-pad press.
						selectedButton = buttonOrder[0];
					}
				}
				return true;
			case LOGO_ERROR:
				// onUpdate has no exit from this state; it only fills the screen blue on each
				// frame.
				spriteSheet.setColor(0xFF0000FF);
				spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
				return true;
			case LOGO_INIT: {
					if (active == true) {
						spriteSheet.setColor(0xFFFFFFFF);
						spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
						// Fades in: alpha = step * 255 / 500 with integer division, so at step 250
						// the alpha is 127.
						spriteSheet.setAlpha((step * 255) / 500);
						spriteSheet.drawFrame(ciBitmap, Screen.centerX, Screen.centerY, 5);
						
						step += GameThread.frameTime;
						// When the fade-in ends, the phase flips to false and the timer restarts,
						// so the next branch measures its own 1000 ms.
						if (step >= 500) {
							active = false;
							step = 0;
						}
					} else {
						// Fades out over 1000 ms: at step 500 the alpha is (500 * 255) / 1000 =
						// 127. Once step passes 1000 the state moves on.
						if (step > 1000) {
							active = true;
							step = 0;
							// Restores full alpha before leaving, because the next state expects
							// opaque drawing.
							spriteSheet.setAlpha(255);
							gameState = hasOem ? GameState.LOGO_OEM : GameState.LOGO_TITLE;
							return true;
						} else {
							spriteSheet.setColor(0xFFFFFFFF);
							spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
							spriteSheet.setAlpha(((1000 - step) * 255) / 1000);
							spriteSheet.drawFrame(ciBitmap, Screen.centerX, Screen.centerY, 5);
							
							step += GameThread.frameTime;
						}
					}
				}
				break;
			case LOGO_OEM: {
					if (active == true) {
						spriteSheet.setColor(0xFFFFFFFF);
						spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
						// Fades in the same way as the intro logo, reaching full opacity at 500
						// ms.
						spriteSheet.setAlpha((step * 255) / 500);
						spriteSheet.drawFrame(samsungLogoBitmap, Screen.centerX, Screen.centerY, 5);
						spriteSheet.drawFrame(supportPadBitmap, Screen.centerX, Screen.height - 3, 9);

						step += GameThread.frameTime;
						if (step >= 500) {
							active = false;
							step = 0;
						}
					} else {
						spriteSheet.setColor(0xFFFFFFFF);
						spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
						spriteSheet.drawFrame(samsungLogoBitmap, Screen.centerX, Screen.centerY, 5);
						spriteSheet.drawFrame(supportPadBitmap, Screen.centerX, Screen.height - 3, 9);
						
						// Draws a black overlay whose opacity comes from interpolator.cosineInt over 1000 ms,
						// fading the OEM screen to black before the title.
						spriteSheet.setArgb(gameView.interpolator.cosineInt(step, 1000, 255), 0, 0, 0);
						spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
						
						step += GameThread.frameTime;
						
						// The title starts with active set to true, so it begins with its own
						// fade-in phase.
						if (step > 1000) {
							active = true;
							step = 0;
							gameState = GameState.LOGO_TITLE;
						}
					}
				}
				break;
			case LOGO_TITLE:
				if (active == true) {
					// -16777216 is opaque black as ARGB (0xFF000000).
					spriteSheet.setColor(-16777216);
					spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
					// Fades the backdrop in over 1000 ms. The alpha is reset right after, so later
					// drawing is not faded.
					spriteSheet.setAlpha((step * 255) / 1000);
					spriteSheet.drawFrame(titleBgBitmap, Screen.centerX, 0, 1);
					spriteSheet.drawFrame(ciBitmapCopy, Screen.centerX, Screen.height - 5, 9);
					spriteSheet.setAlpha(255);
					
					step += GameThread.frameTime;
					if (step >= 1000) {
						// Sets up the title-name slide from y = -260 to y = 20 over 1000 ms.
						// currentValue reads it in the next phase.
						gameView.interpolator.init(Screen.centerX, -260, Screen.centerX, 20, 1000);
						active = false;
						step = 0;
					}
				} else {

					spriteSheet.setColor(-16777216);
					spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
					spriteSheet.drawFrame(titleBgBitmap, Screen.centerX, 0, 1);
					// The character slides in from the right edge: x = width - sineInt(step, 1000,
					// 400), ending at width - 400, which is the fixed x used in LOGO_MENU.
					spriteSheet.drawFrame(mainCharBitmap, Screen.width - gameView.interpolator.sineInt(step, 1000, 400), Screen.height - 50, 8);
					// step stops growing at 1000, so from then on the character stays put and the
					// title name is drawn fixed at (10, 20), the same place LOGO_MENU uses.
					if (step < 1000) {
						spriteSheet.drawFrameAt(titleNameBitmap, 10.0F, gameView.interpolator.currentValue(step), 0);
						step += GameThread.frameTime;
					} else {
						spriteSheet.drawFrame(titleNameBitmap, 10, 20, 0);
					}

					spriteSheet.drawFrame(ciBitmapCopy, Screen.centerX, Screen.height - 1, 9);

					if (gameView.country.equals("KOR")) {
						spriteSheet.drawFrame(grbBitmap, 9, Screen.height - 1, 8);
					}

					// Blinks the prompt: it is drawn while totalFrameTime % 1000 is at most 500,
					// which is about half of each second.
					if (GameThread.totalFrameTime % 1000 <= 500) {
						spriteSheet.drawFrame(pressTouchBitmap, Screen.centerX, Screen.height - 200, 1);
					}
					
					// buttons[0] is a touch and buttons[7] is a gamepad key. Pending network replies are
					// dropped so that none are handled after entering the menu.
					if (gameView.input.buttons[0].pressed == true || gameView.input.buttons[7].pressed == true) {
						gameView.socketClient.disconnect();
						gameView.socketClient.responses.clear();
						
						gameView.soundManager.playEffect(R.raw.common_select);
						
						active = true;
						step = 0;
						gameState = GameState.LOGO_MENU;
					}
				}
				
				return true;
			case LOGO_MENU:
				spriteSheet.setColor(-16777216);
				spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
				spriteSheet.drawFrame(titleBgBitmap, Screen.centerX, 0, 1);
				spriteSheet.drawFrame(titleNameBitmap, 10, 20, 0);
				spriteSheet.drawFrame(mainCharBitmap, Screen.width - 400, Screen.height - 50, 8);
				// Fades the menu sprites in with a sineInt alpha from 0 to 255 over 1000 ms, while
				// the backdrop stays opaque.
				if (active) {
					spriteSheet.setAlpha(gameView.interpolator.sineInt(step, 1000, 255));
					gameView.assets.drawBack(spriteSheet, 0);
					gameView.assets.drawBack(spriteSheet, 1);
					gameView.assets.drawBack(spriteSheet, 2);
					gameView.assets.drawBack(spriteSheet, 4);
					gameView.assets.drawBack(spriteSheet, 20);
					gameView.assets.drawBack(spriteSheet, 30);
					spriteSheet.setAlpha(255);
					
					step += GameThread.frameTime;
					if (step >= 1000) {
						active = false;
						step = 0;
					}
				} else {
					// The highlight blinks: step cycles from 0 to 200 and the rectangle is drawn
					// only while step < 100, so it shows for 100 ms and hides for 100 ms.
					if (focusIndex >= 0) {
						// Uses selectedButton as the slot index and focusIndex as the size index.
						// The D-pad and the touch cases set both of them together.
						Sprite button = gameView.assets.slots[selectedButton];
						if (step < 100) {
							spriteSheet.setColor(0x8800B7EE);
							spriteSheet.fillRect(button.left - 2, button.top - 2, highlightSizes[focusIndex][0], highlightSizes[focusIndex][1]);
							spriteSheet.setAlpha(255);
						}
					}
					
					gameView.assets.drawBack(spriteSheet, 0);
					gameView.assets.drawBack(spriteSheet, 1);
					gameView.assets.drawBack(spriteSheet, 2);
					gameView.assets.drawBack(spriteSheet, 4);
					gameView.assets.drawBack(spriteSheet, 20);
					gameView.assets.drawBack(spriteSheet, 30);

					step += GameThread.frameTime;
					if (step >= 200) {
						step = 0;
					}
				}
				
				// Menu button pressed
				if (gameView.input.buttons[5].pressed == true) {
					ConnectivityManager connMgr = (ConnectivityManager) gameView.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
					
					// The code is the touched sprite id from onTouch or a code set by a gamepad
					// key: 0 to 2 are the menu items, 20 is sound, 30 is music, and 4 is the
					// bottom-center sprite, which opens the info screen.
					switch (gameView.input.buttons[5].code) {
						case 0:
							focusIndex = 0;
							// Item 0 hands control to the game thread with EVT_EVENT.
							GameEngine.gameThread.switchEvent(GameThread.SceneEvent.EVT_EVENT);
							selectedButton = gameView.input.buttons[5].code;
							break;
						case 1:
							focusIndex = 1;
							MainGame activity = gameView.activity;
							String gameId = gameView.gameId;
							String versionName = gameView.versionName;
							// Item 1 opens the ranking view through the activity, passing the
							// saved last rank and player name.
							activity.openRanking(gameId, versionName, 0, gameView.saveData.lastRank, gameView.saveData.playerName, "BGID", "2131230887");
							selectedButton = gameView.input.buttons[5].code;
							break;
						case 2:
							focusIndex = 2;
							// Item 2 closes the activity.
							gameView.activity.finish();
							selectedButton = gameView.input.buttons[5].code;
							break;
						case 20: {
	                        // saveData.speed holds the sound level: turning sound off sets it to 0
	                        // and pauses the music, and turning it on sets it to 1, applies it as
	                        // the volume and restarts the looped music.
	                        if (gameView.soundManager.soundEnabled) {
	                            gameView.saveData.speed = 0f;
	                            gameView.soundManager.pauseMusic();
	                            gameView.soundManager.soundEnabled = false;
	                            // Both anchorPart and parentPart are replaced so the icon changes on
	                            // this frame. The setting is saved right away.
	                            gameView.assets.slots[20].anchorPart = spriteSheet.loadFrame(R.drawable.sound_off, gameView.frameCache);
	                        } else {
	                            gameView.saveData.speed = 1f;
	                            gameView.soundManager.setVolume(gameView.saveData.speed);
	                            gameView.soundManager.loopMusic(true);
	                            gameView.assets.slots[20].anchorPart = spriteSheet.loadFrame(R.drawable.sound_on, gameView.frameCache);
	                        }
	                        gameView.assets.slots[20].parentPart = gameView.assets.slots[20].anchorPart;
	                        
	                        gameView.saveStore.open();
	                        gameView.saveStore.save(gameView.saveData);
	                        gameView.saveStore.close();
						}
						break;
						
						case 30:
							// musicOn flips between 0 and 1, and spriteSheet.configure gets the
							// matching flags before the icon frame is swapped.
							if (gameView.saveData.musicOn == 0) {
								gameView.saveData.musicOn = 1;
								spriteSheet.configure(false, false);
								gameView.assets.slots[30].anchorPart = spriteSheet.loadFrame(R.drawable.low, gameView.frameCache);
								gameView.assets.slots[30].parentPart = gameView.assets.slots[30].anchorPart;
							} else {
								spriteSheet.configure(true, true);
								gameView.saveData.musicOn = 0;
								gameView.assets.slots[30].anchorPart = spriteSheet.loadFrame(R.drawable.high, gameView.frameCache);
								gameView.assets.slots[30].parentPart = gameView.assets.slots[30].anchorPart;
							}
							
							gameView.saveStore.open();
							gameView.saveStore.save(gameView.saveData);
							gameView.saveStore.close();
							break;

						case 4:
							gameState = GameState.LOGO_INFO;
							break;
					}
					
					// Every press plays the select sound and clears the pending presses, even one
					// whose code matched no case. Returning here skips the gamepad handling for
					// this frame.
					gameView.soundManager.playEffect(R.raw.common_select);
					gameView.assets.dirty = false;
					// Clearing buttons[5] lets onTouch accept the next tap, because onTouch
					// ignores touches while a press is pending.
					gameView.input.buttons[5].pressed = false;
					gameView.input.buttons[2].pressed = false;
					
					return false;
				}
				
				// Gamepad / D-pad keys
				if (gameView.input.buttons[7].pressed == true) {
					// A, START, X and Y are turned into a buttons[5] press. Because buttons[5] is
					// checked first, that press is handled on the next update.
					switch (gameView.input.buttons[7].x) {
						case KeyEvent.KEYCODE_BUTTON_A:
						case KeyEvent.KEYCODE_BUTTON_START: {
							gameView.input.buttons[5].pressed = true;
							gameView.input.buttons[5].code = selectedButton;
						}
						break;

						// X maps to the sound slot (20) and Y to the music slot (30), so they act
						// like tapping those icons.
						case KeyEvent.KEYCODE_BUTTON_X: {
		                    gameView.input.buttons[5].pressed = true;
		                    gameView.input.buttons[5].code = 20;
						}
						break;
						
						case KeyEvent.KEYCODE_BUTTON_Y: {
							gameView.input.buttons[5].pressed = true;
							gameView.input.buttons[5].code = 30;
						}
						break;
						
						// Wraps from the first item to the last. From -1, the first press lands on
						// index 2.
						case KeyEvent.KEYCODE_DPAD_UP:	{
							focusIndex--;
							if (focusIndex < 0) {
								focusIndex = buttonOrder.length - 1;
							}
							
							selectedButton = buttonOrder[focusIndex];
						}
						break;
						
						case KeyEvent.KEYCODE_DPAD_DOWN: {
							focusIndex++;
							
							// The modulo wraps the last item back to 0. From -1, the first press
							// lands on index 0.
							focusIndex %= buttonOrder.length;
							selectedButton = buttonOrder[focusIndex];
						}
						break;
					}
					
					// Cleared here, so one key press moves the focus only once.
					gameView.input.buttons[7].pressed = false;
				}
				return true;
			case LOGO_INFO:
				// Only the back sprite (10) is drawn, and only code 10 returns to the menu. Any
				// other code is consumed without a change of screen.
				spriteSheet.drawFrame(titleBgBitmap, Screen.centerX, 0, 1);
				spriteSheet.drawFrame(infoBgBitmap, Screen.centerX, Screen.centerY, 5);
				
				gameView.assets.drawBack(spriteSheet, 10);
				
				if (gameView.input.buttons[5].pressed == true) {
					if (gameView.input.buttons[5].code == 10) {
						gameState = GameState.LOGO_MENU;
					}

					gameView.soundManager.playEffect(R.raw.common_select);
					gameView.assets.dirty = false;
					gameView.input.buttons[5].pressed = false;
					gameView.input.buttons[2].pressed = false;
					
					return false;
				}
				return true;
			case LOGO_RANK:
				// Shows nine rows from dailyScores[0]. Row y = centerY - 250 + i * 25, so row 8
				// sits at centerY - 50.
				spriteSheet.drawFrame(baitSelectBitmap, Screen.centerX, 0, 1);
				
				spriteSheet.setTextSize(27.0F, 1.0F);
				spriteSheet.setColor(0xFF000000);
				
				spriteSheet.drawText(gameView.context.getString(R.string.touchfishing_score), Screen.centerX - 160, Screen.centerY - 350, 0);
				spriteSheet.drawText(gameView.context.getString(R.string.touchfishing_name), Screen.centerX + 160, Screen.centerY - 350, 2);
				
				spriteSheet.setTextSize(22.0F, 1.0F);
				for (int i = 0; i < 9; ++i) {
					// get(i) for i up to 8 requires at least nine entries in the list. An entry
					// with a null date is drawn as No Data.
					PlayerData.ScoreEntry scoreInfo = gameView.saveData.dailyScores[0].get(i);
					if (scoreInfo.date == null) {
						spriteSheet.drawText("No Data", Screen.centerX, Screen.centerY - 250 + i * 25, 2);
					} else {
						spriteSheet.drawText(scoreInfo.name, Screen.centerX + 160, Screen.centerY - 250 + i * 25, 2);
						// Builds the ordinal suffix: i = 0, 1 and 2 give 1st., 2nd. and 3rd., and
						// later rows use th., so i = 4 with score 1200 reads 5th. 1200.
						spriteSheet.drawText((i+1) + (i == 0 ? "st. " : i == 1 ? "nd. " : i == 2 ? "rd. " : "th. ") + scoreInfo.score, Screen.centerX - 160, Screen.centerY - 250 + i * 25, 0);
					}
				}
				
				gameView.assets.drawBack(spriteSheet, 10);
				
				// Here the presses are cleared before the switch, so no path below can leave a
				// press pending.
				if (gameView.input.buttons[5].pressed == true) {
					gameView.soundManager.playEffect(R.raw.common_select);
					
					gameView.assets.dirty = false;
					gameView.input.buttons[5].pressed = false;
					gameView.input.buttons[2].pressed = false;
					
					switch (gameView.input.buttons[5].code) {
						case 10: gameState = GameState.LOGO_MENU; break;
						case 12: 
							MainGame activity = gameView.activity;
							String gameId = gameView.gameId;
							String versionName = gameView.versionName;
							activity.openRanking(gameId, versionName, 0, gameView.saveData.lastRank, gameView.saveData.playerName, "BGID", "2131230857");
							gameState = GameState.LOGO_RANKNET;
							break;
							
						case 13: 
							rankType = 1;
							
							// No network connection
							if (!gameView.socketClient.connect()) {
								gameView.showDialog(2, "INFO", gameView.context.getString(R.string.touchfishing_info_sever));
								
								active = false;
								step = 0;
								gameState = GameState.LOGO_MENU;
							} else {
								// The RRG request asks for up to 10 entries for this game id,
								// ranking type and version. netListener matches the reply by the
								// same command name.
								RequestParams params = new RequestParams();
								params.setCommand("RRG");
								params.put("GID", gameView.gameId);
								params.putInt("TID", rankType);
								params.putInt("MAX", 10);
								params.put("VER", gameView.versionName);
									
								gameView.socketClient.send(params, netListener);
								
								params.clear(); params.release();
								
								step = 0;
								active = true;
								// Waits in LOGO_RANKNET, which only draws the backdrop, until
								// netListener stores the reply or a status code of 10 moves the
								// screen to LOGO_RANK.
								gameState = GameState.LOGO_RANKNET;
							}
							break;
					}
					return false;
				}
				
				return true;
				
			case LOGO_RANKNET: {
					spriteSheet.drawFrame(baitSelectBitmap, Screen.centerX, 0, 1);
				}
				
				return true;
			// Shows gameView.updateMessage on a blue screen. A touch closes the activity.
			case APP_UPDATE: {
					spriteSheet.setColor(0xFF0000FF);
					spriteSheet.fillRect(0, 0, Screen.width, Screen.height);
					spriteSheet.setColor(0xFFFFFFFF);
					
					spriteSheet.setTextSize(30.0F, 1.0F);
					spriteSheet.drawTextBox(gameView.updateMessage, 10, 10, Screen.width - 20, 0xFFFFFFFF, 30);
					spriteSheet.drawText("화면을 터치하면 종료합니다.", Screen.centerX, Screen.height - 5, 9);
					
					if (gameView.input.buttons[0].pressed == true) {
						gameView.activity.finish();
					}
				}
				return true;
			default:
				return true;
		}
		// Reached only through the breaks in LOGO_INIT and LOGO_OEM. It restores full alpha after
		// their fades.
		spriteSheet.setAlpha(255);
		return true;
	}

	@Override
	public void onPause() {
		gameView.soundManager.refreshSlots();
		gameView.soundManager.pauseAll();
	}
	
	@Override
	public void onTouch(Sprite sprite) {
		
		if (gameView.input.buttons[5].pressed == true) {
			return;
		}
		
		// While a press is still pending, further touches are ignored. Clearing buttons[0] keeps this
		// tap from also counting as the title screen's tap.
		sprite.blendMode = Canvas2.PRESSED_BLEND;
		gameView.input.buttons[0].pressed = false;
		gameView.input.buttons[5].pressed = true;
		// The code carries the sprite id, which the switches in onUpdate match.
		gameView.input.buttons[5].code = sprite.id;
	}

	 /**
	  * A status code of 0 is ignored and 10 opens the local ranking screen. Any other code scans
	  * the pending responses and handles each one by its command.
	  */
	 AbstractFrameDecoder netListener = new AbstractFrameDecoder() {
		@Override
		public void onResult(int statusCode) {
			if (statusCode == 0) {
				return;
			}
			
			if (statusCode == 10) {
				gameState = GameState.LOGO_RANK;
				return;
			}
			
			{
				active = false;
				
				// Every removal is followed by i--, so the element that shifts into the freed
				// index is not skipped. For example, in [RRG, NOT], removing index 0 moves NOT to
				// 0 and the loop checks index 0 again.
				for (int i = 0; i < gameView.socketClient.responses.size(); ++i) {
					RequestParams response = gameView.socketClient.responses.get(i);
					if (response == null) {
						continue;
					}
					
					if (response.getCommand().equals("RRG")) {
						// An RRG reply that arrives after the screen has left LOGO_RANKNET is
						// dropped without touching the scores.
						if (gameState != GameState.LOGO_RANKNET) {
							gameView.socketClient.responses.remove(i--);
							continue;
						}
						
						gameView.socketClient.responses.remove(i--);
						// MAX gives the number of entries. The loop reads SC, NM and NT once for
						// each entry.
						int entryCount = response.removeInt("MAX");
						
						// The scores are cleared and reset first, so afterwards they hold only the
						// entries from this reply.
						gameView.saveData.clearScores(true);
						gameView.saveData.resetScores(true);
					
						for (int c = 0; c < entryCount; c++) {
							gameView.saveData.addScore(true, response.removeInt("SC"), 1f, response.remove("NM"), response.remove("NT"));
						}
					} else if (response.getCommand().equals("XUX")) {
						// Stores the update URL and shows the reply text in dialog 9.
						gameView.updateUrl = response.get("URL");

						gameView.showDialog(9, "INFO", response.get("TXT"));
						
						gameView.socketClient.responses.remove(i--);
					} else if (response.getCommand().equals("NOT")) {
						gameView.socketClient.responses.remove(i--);

						gameView.showDialog(2, "INFO", response.get("TXT"));
					} else if (response.getCommand().equals("ADG")) {
						gameView.socketClient.responses.remove(i--);
						
						// Passes the server's ad URL and id to setupAds. When an AID is present
						// the intro restarts at LOGO_INIT.
						gameView.setupAds(response.get("URL"), response.get("AID"));
						
						String text = response.get("TXT");
						if (text != null) {
							gameView.showDialog(2, "INFO", text);
						}
						
						if (response.get("AID") != null) {
							gameState = GameState.LOGO_INIT;
						}
						
						if (response.contains("LCK")) {
							gameView.saveData.gamesPlayed = response.getInt("LOCK");
							gameView.saveStore.open();
							gameView.saveStore.save(gameView.saveData);
							gameView.saveStore.close();
						}
						
						// A gamesPlayed value of 1, saved or received, sends the flow to
						// LOGO_ERROR.
						if (gameView.saveData.gamesPlayed == 1) {
							gameState = GameState.LOGO_ERROR;
						}
					} else if (response.getCommand().equals("LCK")) {
						gameView.socketClient.responses.remove(i--);
						
						gameView.showDialog(2, "INFO", response.get("TXT"));

						// The LOCK value is stored in gamesPlayed and the screen moves to
						// LOGO_ERROR after showing the reply text.
						gameView.saveData.gamesPlayed = response.getInt("LOCK");
						
						active = true;
						step = 1000;
						gameState = GameState.LOGO_ERROR;
					} else if (response.getCommand().equals("ERR")) {
						gameView.socketClient.responses.remove(i--);
						gameView.showDialog(10, "INFO", response.get("TXT"));

						// An ERR reply shows dialog 10 and resets the phase, but leaves gameState
						// unchanged.
						active = true;
						step = 1000;
					}
					
					// Runs after every non-null element, whether or not its command matched. Null
					// entries skip it through continue.
					gameView.socketClient.disconnect();
				}
			}
		}
	};

}
