/*
 * Wraps a bitmap-backed Android Canvas with one shared Paint and draws the game's frames, text and
 * sheet animations on it. Frames and text are placed through alignX and alignY, which turn anchor
 * flags into a top-left corner. loadFrame and loadData decode drawables and raw animation files
 * once and keep them in the caches passed in. drawAnimation then advances an Entry's frame and
 * elapsed time on each call, using GameThread.frameTime. Every draw except copyFrom uses the
 * shared paint, so colour, alpha and blend mode set earlier carry into later draws until reset.
 */
package app.game.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import com.gh.touchfish.GameThread;

/**
 * A drawing surface: a bitmap, the canvas that draws on it and one paint whose colour and alpha
 * every draw uses. Frames are placed by anchor flags as Sprite decodes them: bits 0-1 horizontal
 * (0 left, 1 centre, 2 right edge at x), bits 2-3 vertical (0 top, 1 centre, 2 bottom at y).
 */
public class Canvas2 extends ObjectPool {

	/** Darkens what it is drawn over: drawFiltered paints with it, and pressed sprites get it. */
	public static final PorterDuffXfermode PRESSED_BLEND = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	/**
	 * Plain source-over compositing, which gives the same result as a paint with no xfermode.
	 */
	public static final PorterDuffXfermode defaultXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

	/**
	 * release recycles this bitmap and nulls both fields, after which any draw throws a
	 * NullPointerException on canvas.
	 */
	public Bitmap bitmap;
	public Canvas canvas;
	/**
	 * Shared by every draw, so its state persists between calls; a method that changes text
	 * alignment has to put it back, as drawText does.
	 */
	public Paint paint = new Paint();
	/**
	 * Records the region given to the constructor; this class only returns it through getClipRect
	 * and never applies it to the canvas.
	 */
	Rect clipRect;
	Context context;

	public Canvas2(Canvas canvas, int x, int y, int width, int height) {
		this.canvas = canvas;
		// ARGB_8888 keeps full alpha, which the SRC_ATOP darkening in drawFiltered needs in order
		// to tell the frame's own pixels apart.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// From here on, the caller's Canvas draws into this bitmap.
		canvas.setBitmap(bitmap);
		clipRect = new Rect(x, y, x + width, y + height);
		paint.setColor(0xFF000000);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Rect getClipRect() {
		return clipRect;
	}

	public int getColor() {
		return paint.getColor();
	}

	/**
	 * Smooths text and shapes (antiAlias) and scaled or rotated frames (filter).
	 */
	public void configure(boolean antiAlias, boolean filter) {
		paint.setAntiAlias(antiAlias);
		paint.setFilterBitmap(filter);
	}

	/**
	 * Opaque black, no blend; the bitmap and the filtering stay.
	 */
	public void reset() {
		paint.setColor(0xFF000000);
		paint.setXfermode(null);
	}

	public void release() {
		bitmap.recycle();
		bitmap = null;
		canvas = null;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setArgb(int a, int r, int g, int b) {
		paint.setARGB(a, r, g, b);
	}

	/**
	 * Sets the alpha of the colour, which frames are drawn with too.
	 */
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	public void setTextSize(float size, float scaleX) {
		paint.setTextSize(size);
		paint.setTextScaleX(scaleX);
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void markLine(float x1, float y1, float x2, float y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	static float alignX(float x, float width, int flags) {
		// The low two bits pick the horizontal anchor, and value 3 falls through to left like 0;
		// flags 5 give 1 here, so x 240 with width 100 yields 190.
		switch (flags & 3) {
			case 1: return x - width / 2;
			case 2: return x - width;
		}
		return x;
	}

	static float alignY(float y, float height, int flags) {
		// Bits 2-3 pick the vertical anchor; flags 5 shifted right by two give 1, so y 400 with
		// height 80 becomes 360.
		switch (flags >> 2 & 3) {
			case 1: return y - height / 2;
			case 2: return y - height;
		}
		return y;
	}

	public void drawFrame(Frame frame, float x, float y, int flags) {
		// The frame's size is used only for anchoring; the bitmap is drawn unscaled with the
		// shared paint, so the paint's alpha applies to it.
		canvas.drawBitmap(frame.bitmap, alignX(x, frame.width, flags), alignY(y, frame.height, flags), paint);
	}

	public void drawFrameAt(Frame frame, float x, float y, int flags) {
		drawFrame(frame, x, y, flags);
	}

	public void drawFrameTopLeft(Frame frame, float x, float y) {
		drawFrame(frame, x, y, 0);
	}

	/**
	 * Draws the frame at x, y by flags, turned by angle degrees about px, py.
	 */
	public void drawRotated(Frame frame, int x, int y, int flags, int px, int py, int angle) {
		// save and restore bracket the rotation so that it does not stay on the canvas for later
		// draws.
		canvas.save();
		canvas.rotate(angle, px, py);
		drawFrame(frame, x, y, flags);
		canvas.restore();
	}

	/**
	 * Draws the frame, then a half-dark paint over its own pixels only through mode.
	 */
	public void drawFiltered(Frame frame, int x, int y, int flags, PorterDuffXfermode mode) {
		// The offscreen layer starts transparent, so the dark fill composited through SRC_ATOP
		// lands only where the frame left pixels; restoreToCount then merges the layer back.
		int layer = canvas.saveLayer(null, null);
		drawFrame(frame, x, y, flags);
		// A separate paint leaves the shared paint's colour and xfermode untouched.
		Paint dark = new Paint();
		dark.setColor(0x99000000);
		dark.setXfermode(mode);
		canvas.drawPaint(dark);
		canvas.restoreToCount(layer);
	}

	/**
	 * Vertical flags place the text's ascent-to-descent box like a frame's.
	 */
	public void drawText(String text, int x, int y, int flags) {
		// Horizontal anchoring is left to Paint's alignment instead of alignX, because the text
		// width is never measured here.
		paint.setTextAlign((flags & 3) == 1 ? Paint.Align.CENTER : (flags & 3) == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
		// With ascent -20 and descent 5 the box is 25 pixels tall; with centred vertical flags and
		// y 100, the box top is 87.5 and the baseline 107.5.
		float top = alignY(y, paint.descent() - paint.ascent(), flags);
		canvas.drawText(text, x, top - paint.ascent(), paint);
		// Restored so that later text draws start from left alignment.
		paint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Breaks the text into lines no wider than width, lineHeight apart, from x, y down.
	 */
	public void drawTextBox(String text, int x, int y, int width, int color, int lineHeight) {
		// The colour stays on the shared paint after the box is drawn.
		paint.setColor(color);
		for (int start = 0; start < text.length(); y += lineHeight) {
			// breakText counts the characters that fit in width; the floor of 1 guarantees
			// progress when a single character is wider than the box.
			int count = Math.max(1, paint.breakText(text, start, text.length(), true, width, null));
			// Flags 0 make y the top of each line's text box.
			drawText(text.substring(start, start + count), x, y, 0);
			start += count;
		}
	}

	public Frame createFrame(int width, int height) {
		return new Frame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Copies the part x, y, width, height of source's bitmap to the same place in this one.
	 */
	public void copyFrom(Canvas2 source, int x, int y, int width, int height) {
		// Source and destination are the same rectangle, so pixels keep their coordinates; the
		// null paint ignores the current colour, alpha and blend.
		Rect r = new Rect(x, y, x + width, y + height);
		canvas.drawBitmap(source.bitmap, r, r, null);
	}

	/**
	 * Copies this whole bitmap into target.
	 */
	public void drawCanvas(Canvas2 target) {
		target.copyFrom(this, 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * The frame of a drawable, decoded at its own pixel size once and kept in cache by id.
	 */
	public Frame loadFrame(int resId, FrameSequence cache) {
		// The cache is keyed by the decimal id string and searched in order; a hit skips decoding
		// entirely.
		String name = String.valueOf(resId);
		for (FrameSequence.FrameEntry entry : cache.frames) {
			if (entry != null && name.equals(entry.name)) {
				return entry.frame;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the drawable's own pixel size instead of scaling it to the screen
		// density.
		options.inScaled = false;
		cache.addFrame(BitmapFactory.decodeResource(context.getResources(), resId, options), name);
		// Takes the last entry, which requires addFrame to append the new frame at the end of
		// cache.frames.
		return cache.frames.get(cache.frames.size() - 1).frame;
	}

	/**
	 * Reads a raw animation file into a Group and adds it to cache. The file is 16-bit
	 * little-endian numbers (ByteReader):
	 * <pre>
	 * rectCount, then per rect: left, top, right, bottom   a cell of the sheet, in pixels
	 * partCount, then per part (one animation, at most 20 frames):
	 *   frameCount, then per frame: x, y, cell, ms           Vertex x, y, u, v
	 * </pre>
	 * A frame draws its cell with the cell's top-left at the point plus x, y, and holds for ms.
	 */
	public Group loadData(int resId, GroupQueue cache) {
		byte[] b;
		try {
			// On IOException nothing is cached and null is returned.
			InputStream in = context.getResources().openRawResource(resId);
			b = new byte[in.available()];
			in.read(b);
			in.close();
		} catch (IOException e) {
			return null;
		}
		Group group = new Group();
		group.id = resId;
		// readAt is the shared cursor that next advances, so it is reset for each file, and two
		// loads must not run at the same time.
		readAt = 0;
		group.rectCount = next(b);
		group.rects = new Rect2[group.rectCount];
		for (int i = 0; i < group.rectCount; i++) {
			group.rects[i] = new Rect2(next(b), next(b), next(b), next(b));
		}
		group.partCount = next(b);
		group.parts = new Part[group.partCount];
		// z is a short zero for the fields the file does not supply.
		short z = 0;
		for (int i = 0; i < group.partCount; i++) {
			group.parts[i] = new Part(z, z, z, z, z, z, z);
			// frames is read once as the loop starts; each frame's four numbers fill one Vertex in
			// file order.
			for (int f = 0, frames = next(b); f < frames; f++) {
				group.parts[i].vertices[f] = new Vertex(next(b), next(b), next(b), next(b), z);
			}
		}
		cache.add(group);
		return group;
	}

	int readAt;

	short next(byte[] b) {
		// Advances first, then reads at the old position: the first call reads bytes 0-1, the
		// second bytes 2-3.
		readAt += 2;
		return ByteReader.readShort(b, readAt - 2);
	}

	/**
	 * Draws frame number frame of animation anim of the entry's group from its sheet at x, y.
	 */
	public void drawAnimationFrame(Entry entry, int anim, int frame, int x, int y) {
		Vertex v = entry.group.parts[anim].vertices[frame];
		// v.u indexes the sheet's rects; the cell is drawn at its own size, offset by the vertex's
		// x, y from the given point.
		Rect2 cell = entry.group.rects[v.u];
		Rect src = new Rect(cell.left, cell.top, cell.right, cell.bottom);
		Rect dst = new Rect(x + v.x, y + v.y, x + v.x + src.width(), y + v.y + src.height());
		// The sheet bitmap comes from entry.part, while the layout comes from entry.group.
		canvas.drawBitmap(entry.part.bitmap, src, dst, paint);
	}

	/**
	 * Plays animation entry.index: entry.x is the frame, entry.y the ms it has shown and
	 * entry.width the repeats left. Returns 0 once the last repeat has ended, else 1.
	 */
	public int drawAnimation(Entry entry, int x, int y) {
		Vertex[] frames = entry.group.parts[entry.index].vertices;
		drawAnimationFrame(entry, entry.index, entry.x, x, y);
		// With a frame time of 33, a frame holding 100 is shown on four calls, as the time grows
		// to 33, 66, 99 and then 132.
		entry.y += GameThread.frameTime;
		if (entry.y < frames[entry.x].v) {
			return 1;
		}
		entry.y = 0;
		// A pass ends at the end of the array or at the first empty slot, so a part with fewer
		// frames stops at its own last frame.
		if (++entry.x < frames.length && frames[entry.x] != null) {
			return 1;
		}
		entry.x = 0;
		// Post-decrement: starting from width 2, the passes end by returning 1, 1 and then 0, so
		// the animation plays three times in all.
		return entry.width-- > 0 ? 1 : 0;
	}

	/**
	 * Starts animation anim of the entry from its first frame, to play repeats more times after.
	 */
	public static void startAnimation(Entry entry, int anim, int repeats) {
		entry.index = anim;
		entry.x = 0;
		entry.y = 0;
		entry.width = repeats;
	}
}
