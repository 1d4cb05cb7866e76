/*
 * Keeps a fixed pool of 100 Sprite slots, addressed by the index that scenes use as sprite id and
 * touch code. Scenes fill slots with setSprite or the text builders, then call drawBack or
 * drawFront each frame. Both draw calls also run a per-sprite alpha countdown; when it reaches
 * zero they report the sprite to scene.onTouch and swap anchorPart back in as the image. A nonzero
 * Sprite.frame marks a slot as in use, and the setters skip such slots, so a slot must go through
 * releaseSlot before it is filled again. Slots with gravity 1 own the bitmaps made by the text
 * builders, and releaseSlot recycles them.
 */
package com.gh.touchfish;

import app.game.render.Canvas2;
import app.game.render.Frame;
import app.game.render.Sprite;

public class SpritePool {

	/**
	 * Must be set before drawBack or drawFront, which call it on every draw.
	 */
	public GameScene scene;
	Sprite[] slots = new Sprite[100];
	int[] counters;
	/**
	 * Cleared by resetAll and clearAll, and by scenes after they handle a touch; nothing in this
	 * class reads it.
	 */
	public boolean dirty;

	public SpritePool() {
		for (int index = 0; index < 100; index++) {
			slots[index] = new Sprite();
		}
		counters = new int[100];
		dirty = false;
	}

	public void setSprite(int index, int x, int y, int width, int height,
			int alignFlags, Frame frame) {
		// A nonzero frame means the slot is taken, and the call then does nothing rather than
		// overwrite it.
		if (slots[index].frame != 0) {
			return;
		}
		slots[index].initLayout(index, x, y, width, height, alignFlags, frame);
	}

	/**
	 * Same guard as setSprite, and also attaches backFrame, which drawBack draws first, behind the
	 * main frame.
	 */
	public void setSpriteWithY(int index, int x, int y, int width, int height,
			int alignFlags, Frame frame, Frame backFrame) {
		if (slots[index].frame != 0) {
			return;
		}
		slots[index].initLayout(index, x, y, width, height, alignFlags, frame);
		slots[index].lastPart = backFrame;
	}

	/**
	 * Same guard as setSprite; a non-null pressedFrame also turns off the alpha fade in drawBack.
	 */
	public void setSpriteWithX(int index, int x, int y, int width, int height,
			int alignFlags, Frame frame, Frame pressedFrame) {
		if (slots[index].frame != 0) {
			return;
		}
		slots[index].initLayout(index, x, y, width, height, alignFlags, frame);
		slots[index].firstPart = pressedFrame;
	}

	/**
	 * Unlike resetAll, this leaves every slot null, so the pool holds no Sprite objects
	 * afterwards.
	 */
	public void clearAll() {
		for (int index = 0; index < 100; index++) {
			releaseSlot(index);
			slots[index] = null;
		}
		dirty = false;
	}

	public void releaseSlot(int index) {
		if (slots[index] != null) {
			// gravity 1 marks the bitmaps created by createTextSprite or
			// createTextSpriteWithShadow, which are recycled here. Frames of other slots are not
			// recycled.
			if (slots[index].gravity == 1) {
				if (slots[index].anchorPart != null) {
					slots[index].anchorPart.recycle();
				}
				if (slots[index].parentPart != null) {
					slots[index].parentPart.recycle();
				}
				if (slots[index].lastPart != null) {
					slots[index].lastPart.recycle();
				}
				if (slots[index].firstPart != null) {
					slots[index].firstPart.recycle();
				}
				slots[index].gravity = 0;
			}
			// Resets the layout and sets frame to 0, so the setters accept the slot again.
			slots[index].initLayout(index, 0, 0, 0, 0, 0, null);
			slots[index].frame = 0;
		}
	}

	public void drawFront(Canvas2 canvas, int index) {
		Sprite sprite = slots[index];

		// handleTapRegion runs before drawing on every call.
		scene.handleTapRegion(sprite);
		Frame frame = sprite.parentPart;
		if (frame != null) {
			canvas.drawFrame(frame, sprite.x, sprite.y,
					sprite.alignFlags);
		}

		// alpha works as a frame countdown here. With alpha 3, the sprite is drawn and counted to
		// 2, 1 and then 0; on that third call onTouch fires and anchorPart replaces parentPart.
		if (sprite.alpha > 0) {

			--sprite.alpha;

			if (sprite.alpha < 1) {
				scene.onTouch(sprite);
				sprite.parentPart = sprite.anchorPart;
			}
		}

	}

	public void drawBack(Canvas2 canvas, int index) {
		Sprite sprite = slots[index];

		scene.handleTapRegion(sprite);

		// lastPart is drawn first, at currentX and bottom with align 0, so it lies behind the main
		// image.
		Frame lastPart = sprite.lastPart;
		if (lastPart != null) {
			canvas.drawFrame(lastPart, sprite.currentX, sprite.bottom, 0);
		}

		Frame parentPart = sprite.parentPart;
		if (parentPart != null) {
			if (sprite.alpha > 0) {
				if (sprite.firstPart == null) {
					// Fades with the countdown: alpha 10 draws at 255 and alpha 5 at 127. Opacity
					// goes back to 255 afterwards so later draws are unaffected.
					canvas.setAlpha(sprite.alpha * 255 / 10);
					canvas.drawFrame(sprite.parentPart, sprite.x,
							sprite.y, sprite.alignFlags);
					canvas.setAlpha(255);
				} else {
					canvas.drawFrame(parentPart, sprite.x, sprite.y,
							sprite.alignFlags);
				}
				// While alpha stays at 1 or more the method returns; the call that takes it to 0
				// falls through to the touch report at the end.
				--sprite.alpha;
				if (sprite.alpha >= 1) {
					return;
				}
			} else if (sprite.flipped) {
				canvas.setAlpha(100);
				canvas.drawFrame(sprite.parentPart, sprite.x, sprite.y,
						sprite.alignFlags);
				canvas.setAlpha(255);
				return;
			} else {
				canvas.drawFrame(parentPart, sprite.x, sprite.y,
						sprite.alignFlags);
				return;
			}
		} else {
			// Without an image the countdown still runs, so the touch is still reported.
			if (sprite.alpha > 0) {
				--sprite.alpha;
				if (sprite.alpha >= 1) {
					return;
				}
			} else {
				return;
			}
		}
		// Reached only on the call where the countdown hits 0.
		scene.onTouch(sprite);
		sprite.parentPart = sprite.anchorPart;
	}

	public boolean resetAll() {
		for (int index = 0; index < 100; index++) {
			releaseSlot(index);
		}
		dirty = false;
		return true;
	}

	public void setImage(int index, Frame frame) {
		Sprite sprite = slots[index];

		// Only a slot in use takes the new image. Both parentPart and anchorPart get it, so a
		// countdown that ends later keeps it.
		if (sprite.frame == 0) {
			return;
		}

		sprite.parentPart = frame;
		sprite.anchorPart = frame;
	}

	public void createTextSprite(GameEngine gameview, int idx, String text,
			int textSize, int color, int shadow, int x, int y, int alignFlags) {
		Frame fr;
		int width;
		int height;

		if (slots[idx].anchorPart != null) {
			releaseSlot(idx);
		}
		gameview.canvas.setTextSize(textSize, 1.0f);
		width = (int) gameview.canvas.paint.measureText(text);
		// Text height is descent minus ascent. Android Paint gives a negative ascent, so this is
		// the full line height.
		height = (int) (gameview.canvas.paint.descent() - gameview.canvas.paint
				.ascent());
		slots[idx].firstPart = null;
		slots[idx].parentPart = null;
		slots[idx].anchorPart = null;
		fr = gameview.canvas.createFrame(width, height);

		// Later positioning uses the bitmap's own height, not the measured one.
		height = fr.bitmap.getHeight();
		// Drawing goes to the new bitmap until the canvas gets its own bitmap back below; without
		// that step, later frame drawing would land in the sprite.
		gameview.canvas.canvas.setBitmap(fr.bitmap);
		gameview.canvas.canvas.drawColor(0x0);
		gameview.canvas.setColor(shadow);
		float _descent = gameview.canvas.paint.descent();
		// Half the descent, truncated: a descent of 9.6 gives 9 and then 4, which lifts both text
		// copies 4 px from the bitmap's middle.
		int argh = (int) _descent;
		argh = argh / 2;
		// The shadow is drawn first, 2 px right and down, so the main color covers it.
		gameview.canvas.drawText(text, 2 + width / 2, -argh + 2 + height / 2, 5);
		gameview.canvas.setColor(color);
		gameview.canvas.drawText(text, width / 2, -argh + height / 2, 5);
		gameview.canvas.canvas.setBitmap(gameview.canvas.bitmap);
		// The second release empties the slot so that setSprite, which skips used slots, accepts
		// it.
		releaseSlot(idx);
		setSprite(idx, x, y, 0, 0, alignFlags, fr);
		// A non-null firstPart makes drawBack draw without fading, and gravity 1 makes releaseSlot
		// recycle fr later.
		slots[idx].firstPart = fr;
		slots[idx].id = idx;
		slots[idx].gravity = 1;

		return;
	}

	public void createTextSpriteWithShadow(GameEngine gameview, int idx,
			String text, int textSize, int color, int shadow, int x, int y,
			int alignFlags) {
		Frame fr;
		Frame pressedFrame;
		int width;
		int height;

		if (slots[idx].anchorPart != null) {
			releaseSlot(idx);
		}
		gameview.canvas.setTextSize(textSize, 1.0f);
		width = (int) gameview.canvas.paint.measureText(text);
		height = (int) (gameview.canvas.paint.descent() - gameview.canvas.paint
				.ascent());
		slots[idx].firstPart = null;
		slots[idx].parentPart = null;
		slots[idx].anchorPart = null;
		fr = gameview.canvas.createFrame(width, height);

		height = fr.bitmap.getHeight();
		gameview.canvas.canvas.setBitmap(fr.bitmap);
		gameview.canvas.canvas.drawColor(0x0);
		gameview.canvas.setColor(shadow);
		float _descent = gameview.canvas.paint.descent();
		int argh = (int) _descent;
		argh = argh / 2;
		gameview.canvas.drawText(text, 2 + width / 2, -argh + 2 + height / 2, 5);
		gameview.canvas.setColor(color);
		gameview.canvas.drawText(text, width / 2, -argh + height / 2, 5);
		// Second copy of the text, drawn 3 pixels lower
		pressedFrame = gameview.canvas.createFrame(width, height+3);
		gameview.canvas.canvas.setBitmap(pressedFrame.bitmap);
		gameview.canvas.canvas.drawColor(0x0);
		gameview.canvas.setColor(shadow);
		gameview.canvas.drawText(text, 2 + width / 2, -argh + 2 + height / 2 +3, 5);
		gameview.canvas.setColor(color);
		gameview.canvas.drawText(text, width / 2, -argh + height / 2 + 3, 5);
		
		
		// Gives the canvas its own bitmap back, as in createTextSprite.
		gameview.canvas.canvas.setBitmap(gameview.canvas.bitmap);
		releaseSlot(idx);
		// fr becomes the main frame and pressedFrame goes to firstPart, so both are recycled on
		// release because gravity is 1.
		setSpriteWithX(idx, x, y, 0, 0, alignFlags, fr, pressedFrame);
		slots[idx].id = idx;
		slots[idx].gravity = 1;

		return;
	}

}
