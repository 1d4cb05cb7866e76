/*
 * Abstract base for a screen that a GameEngine drives, turning queued input events into per-slot
 * button state for subclasses to read. attachGameView binds the scene to an engine, caches its two
 * canvases and registers the scene as assets.scene. attachGameView must run before dispatchEvents
 * or handleTapRegion, because both read gameView. addEvent queues InputEvents, and dispatchEvents
 * drains them into gameView.input. Subclasses then read those slots in onUpdate and can use
 * handleTapRegion to hit-test slot 0 against a sprite.
 */
package com.gh.touchfish;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import app.game.render.Canvas2;
import app.game.render.Input;
import engine.InputEvent;
import app.game.render.Sprite;

public abstract class GameScene {

	public GameEngine gameView;
	public int state = 0;
	public boolean inputLocked, active;
	public ArrayList<InputEvent> pendingEvents = new ArrayList<InputEvent>();
	boolean ready = false;
	public int step;
	public abstract boolean onUpdate();
	public abstract void onPause();

	SurfaceHolder surfaceHolder;
	public Canvas2 spriteSheet;
	public Canvas2 spriteSheetAlt;

	public abstract void onUnload();

	public abstract void onResume();

	public void addEvent(InputEvent evt) {
		pendingEvents.add(evt);
	}

	public abstract void onTouch(Sprite spr);

	public boolean handleTapRegion(Sprite spr) {
		// A hit needs slot 0 pressed, assets.dirty clear and a visible sprite. Because a hit sets
		// dirty, later calls miss until dirty is cleared again.
		if (gameView.input.buttons[0].pressed && !gameView.assets.dirty && spr.visible && gameView.input.buttons[0].pressed) {
			// Bounds are inclusive, from left to drawX and from top to drawY. With left 10 and
			// drawX 60, x = 60 hits and x = 61 misses.
			if (gameView.input.buttons[0].x >= spr.left && gameView.input.buttons[0].x <= spr.drawX && gameView.input.buttons[0].y >= spr.top && gameView.input.buttons[0].y <= spr.drawY) {
				gameView.assets.dirty = true;
				spr.alpha = 10;
				spr.parentPart = spr.firstPart;
				return true;
			}
		}
		return false;
	}

	public void attachGameView(GameEngine v, Handler gameEventQueue) {
		inputLocked=false;
		gameView = v;
		spriteSheet = gameView.canvas;
		spriteSheetAlt = gameView.lcdCanvas;
		active = true;
		step = 0;
		v.assets.scene = this;
	}

	public boolean dispatchEvents() {
		// When the tracker reports a change, the queue is discarded unread, input is not reset,
		// and false is returned.
		if(gameView.changeTracker!=null) {
			if (gameView.changeTracker.isChanged()) {
				if (pendingEvents.size() > 0) pendingEvents.clear();
				return false;
			}
		}
		gameView.input.reset(null);
		while (pendingEvents.size() > 0) {
			InputEvent evt = pendingEvents.get(0);

			// A null entry clears the rest of the queue and returns false, though events before it
			// have already been applied.
			if (evt == null) {
				pendingEvents.clear();
				return false;
			}

			int x = evt.x;
			int y = evt.y;
			Input input = gameView.input;
			// frameCount advances once per event, not once per call.
			input.frameCount++;
			if (InputEvent.Type.TOUCH == evt.type) {
				switch (evt.action) {
					// DOWN records the press point in slot 0 and the current point in slot 1. MOVE
					// updates slot 1 only while touching, so a move without a preceding DOWN is
					// ignored. UP records the release point in slot 2.
					case MotionEvent.ACTION_DOWN:
						input.buttons[0].x = x;
						input.buttons[0].y = y;
						input.buttons[0].pressed = true;
						input.buttons[1].x = x;
						input.buttons[1].y = y;
						input.touching = true;
						input.buttons[1].pressed = true;
						break;
					case MotionEvent.ACTION_MOVE:
						if (input.touching) {
							input.buttons[1].x = x;
							input.buttons[1].y = y;
							input.buttons[1].pressed=true;
						}
						break;
					case MotionEvent.ACTION_UP:
						input.buttons[2].x = x;
						input.buttons[2].y = y;
						input.buttons[2].pressed = true;

						input.buttons[1].pressed = false;
						input.touching = false;
						break;
				}
			} else if (InputEvent.Type.KEY == evt.type) {
				switch (evt.action) {
					// Key actions 0 and 1 press slot 7 or slot 8 and clear the other, so the two
					// are never pressed together after a key event.
					case 0:
						input.buttons[7].x = x;
						input.buttons[7].y = y;
						input.buttons[7].pressed = true;
						input.buttons[8].pressed = false;
						break;
					case 1:
						input.buttons[8].x = x;
						input.buttons[8].y = y;
						input.buttons[8].pressed = true;
						input.buttons[7].pressed = false;
						break;
				}
			}
			// evt is the head, so this removes index 0, and the loop ends once the queue is empty.
			pendingEvents.remove(evt);
		}
		return true;
	}
}
