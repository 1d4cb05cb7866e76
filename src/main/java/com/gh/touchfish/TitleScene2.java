/*
 * Runs the title menus as a state machine over titleState. Each onUpdate call draws the background
 * and the pool sprites for the current state, then acts on a touch that onTouch recorded in
 * buttons[5]. Touch codes are sprite ids, so one id means different things in different states: id
 * 1 leaves the title for the main menu but opens ranking from the main menu. Menu states move
 * between each other or ask the game thread for EVT_LOGO or EVT_SELECTGAME. The active flag is set
 * after each handled touch and cleared on the next state's first frame, where some states also
 * drop overlay.
 */
package com.gh.touchfish;

import android.os.Handler;

import app.game.render.Canvas2;
import app.game.render.Frame;
import app.game.render.Screen;
import app.game.render.Sprite;

public class TitleScene2 extends GameScene {

	/**
	 * Ordinals are the mode values restoreState accepts; for example, mode 3 restores S_TITLE.
	 */
	public enum TitleState {
		APP_INIT, S_INIT, S_START, S_TITLE, S_MAINMENU, S_GROUPMENU, S_GAMEMENU, S_RANKMENU, S_OPTIONMENU, S_SELECTCHAR, S_MAIN, S_END, S_MAX
	}

	Frame titleLogo;
	Frame titleBackground;
	Frame[] menuButtons;
	Frame overlay;
	public TitleState titleState;


	public TitleScene2(GameEngine pGameView, Handler pHandler) {
		super();
		attachGameView(pGameView, pHandler);
		// initScene uses gameView, so attachGameView must come first.
		initScene();
	}

	
	@Override
	public void onUnload() {
		titleLogo = null;
		titleBackground = null;
		menuButtons = null;
		gameView.dataCache.reset();
		gameView.frameCache.clear();
		gameView.assets.resetAll();
		gameView.soundManager.stopAll();
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onUpdate() {
		

		switch (titleState) {
			case APP_INIT :
				break;

			case S_INIT :
				// The first frame only switches to S_TITLE and returns false, drawing nothing.
				titleState = TitleState.S_TITLE;
				return false;
				
			case S_START :
				break;

			case S_TITLE :
				spriteSheet.drawFrame(this.titleBackground, Screen.centerX, Screen.centerY, 5);
				// Sprite 0 is the EXIT text and sprite 1 the READY text made in initScene.
				gameView.assets.drawBack(spriteSheet, 0);
				gameView.assets.drawBack(spriteSheet, 1);
				if (gameView.input.buttons[5].pressed)
				{
					switch (gameView.input.buttons[5].code) {
						case 0 : 
							// EXIT asks the game thread for EVT_LOGO, while READY resets step and
							// opens the main menu.
							GameEngine.gameThread.switchEvent(GameThread.SceneEvent.EVT_LOGO);
							break;
						case 1 :
							step = 0;
							titleState = TitleState.S_MAINMENU;
							break;
					}
					// The touch and buttons[2] are cleared even for codes no case handles, so such
					// a touch is simply dropped.
					gameView.assets.dirty = false;
					gameView.input.buttons[5].pressed = false;
					gameView.input.buttons[2].pressed = false;
					
				}

				return true;

			case S_MAINMENU :
				// The first frame of the state clears active, and a handled touch sets it again
				// for the next state.
				if (active == true) {
					active = false;
				}
				spriteSheet.drawFrame(this.titleBackground, Screen.centerX,
						Screen.centerY, 5);
				spriteSheet.drawFrame(overlay, Screen.centerX, 50,
						1);

				gameView.assets.drawBack(spriteSheet, 0);
				gameView.assets.drawBack(spriteSheet, 2);
				gameView.assets.drawBack(spriteSheet, 11);
				if (gameView.input.buttons[5].pressed)
				{
					// Codes 0, 1 and 2 open the game, ranking and option menus, and 11 returns to
					// the title.
					switch (gameView.input.buttons[5].code) {
						case 0 : 
							titleState = TitleState.S_GAMEMENU;
							break;
						case 1 :
							titleState = TitleState.S_RANKMENU;
							break;
						case 2 :
							titleState = TitleState.S_OPTIONMENU;
							break;
						case 11 :
							titleState = TitleState.S_TITLE;
							break;
					}
					// active is set for any touch, even one that keeps the state, so that state's
					// entry step runs again.
					active = true;
					gameView.input.buttons[5].pressed = false;
					gameView.assets.dirty = false;
				}
				return true;
				
			case S_GROUPMENU :

				break;

			case S_GAMEMENU :
				if (active == true) {
					// Entering this menu drops the overlay frame that S_MAINMENU draws.
					overlay = null;
					active = false;
				}
				spriteSheet.drawFrame(this.titleBackground, Screen.centerX,
						Screen.centerY, 5);
				gameView.assets.drawBack(spriteSheet, 0);
				gameView.assets.drawBack(spriteSheet, 1);
				gameView.assets.drawBack(spriteSheet, 10);
				gameView.assets.drawBack(spriteSheet, 11);
				if (gameView.input.buttons[5].pressed)
				{
					switch (gameView.input.buttons[5].code) {
						case 0 : 
						case 1 :
							// Both actions lead to game selection.
							GameEngine.gameThread.switchEvent(GameThread.SceneEvent.EVT_SELECTGAME);
							break;
						// 10 goes back to the main menu and 11 to the title; the ranking and
						// option menus use the same two codes.
						case 10 :
							titleState = TitleState.S_MAINMENU;
							break;
						case 11 :
							titleState = TitleState.S_TITLE;
							break;
					}
					active = true;
					gameView.input.buttons[5].pressed = false;
					gameView.assets.dirty = false;
				}
				return true;

			case S_RANKMENU :
				if (active == true) {
					overlay = null;
					active = false;
				}
				spriteSheet.drawFrame(this.titleBackground, Screen.centerX,
						Screen.centerY, 5);
				
				gameView.assets.drawBack(spriteSheet, 0);
				gameView.assets.drawBack(spriteSheet, 1);
				
				if (gameView.input.buttons[5].pressed)
				{
					switch (gameView.input.buttons[5].code) {
						case 10 :
							titleState = TitleState.S_MAINMENU;
							break;
						case 11 :
							titleState = TitleState.S_TITLE;
							break;
						
					}
					active = true;
					gameView.input.buttons[5].pressed = false;
					gameView.assets.dirty = false;
				}
				return true;

			case S_OPTIONMENU :
				if (active == true) {
					active = false;
				}
				spriteSheet.drawFrame(this.titleBackground, Screen.centerX,
						Screen.centerY, 5);
				
				gameView.assets.drawBack(spriteSheet, 0);
				gameView.assets.drawBack(spriteSheet, 1);
				gameView.assets.drawBack(spriteSheet, 10);
				gameView.assets.drawBack(spriteSheet, 11);
				
				if (gameView.input.buttons[5].pressed)
				{
					switch (gameView.input.buttons[5].code) {
						case 10 :
							titleState = TitleState.S_MAINMENU;
							break;
						case 11 :
							titleState = TitleState.S_TITLE;
							break;
						
					}
					active = true;
					gameView.input.buttons[5].pressed = false;
					gameView.assets.dirty = false;
				}
				return true;

			case S_SELECTCHAR :

				break;

			case S_MAIN :
				break;

			case S_END :

				break;

		}
		return true;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onTouch(Sprite sprite) {
		// Keeps only the first touch until onUpdate clears buttons[5].pressed, and the sprite's id
		// becomes the code.
		if (!(gameView.input.buttons[5].pressed)) {

			sprite.blendMode = Canvas2.PRESSED_BLEND;
			gameView.input.buttons[0].pressed = false;
			gameView.input.buttons[5].pressed = true;
			gameView.input.buttons[5].code = sprite.id;
		}

	}

	public void initScene() {
		// Without a saved mode the scene starts at S_INIT. A nonzero mode picks a state by ordinal
		// and is reset to 0 so it applies only once.
		titleState = TitleState.S_INIT;
		spriteSheet.reset();
		spriteSheetAlt.reset();
		if (GameEngine.gameThread.mode != 0) {
			// Reset, Scene Init
			step = 0;
			titleState = TitleState.S_INIT;
			// Restore Game State
			restoreState(GameEngine.gameThread.mode);
			GameEngine.gameThread.mode = 0;

		}

		// READY (slot 1) and WAIT.. (slot 2) share the spot 40 px above center. The title draws
		// slot 1 and the main menu slot 2, with EXIT (slot 0) 40 px below in both.
		gameView.assets.createTextSprite(gameView, 1, "READY", 40, 0xFFFFFFFF, 0xFF000000, Screen.centerX, Screen.centerY - 40, 5);
		gameView.assets.createTextSprite(gameView, 2, "WAIT..", 40, 0xFFFFFFFF, 0xFF000000, Screen.centerX, Screen.centerY - 40, 5);
		gameView.assets.createTextSprite(gameView, 0, "EXIT", 40, 0xFFFFFFFF, 0xFF000000, Screen.centerX, Screen.centerY + 40, 5);
	}

	public void restoreState(int pState) {
		// An unmatched mode leaves titleState at the S_INIT set just before.
		for (int stateIdx = 0; stateIdx < TitleState.values().length; stateIdx++) {
			if (TitleState.values()[stateIdx].ordinal() == pState) {
				titleState = TitleState.values()[stateIdx];
				break;
			}
		}
	}
}
