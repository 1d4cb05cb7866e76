/*
 * Abstract SurfaceView base holding the state every scene reads. The logical size and scale sit in
 * static fields, and the drawing buffers, caches and helper objects sit in instance fields.
 */
package app.game.render;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The game's surface and what its scenes share. The game draws on a width x height (logical)
 * buffer; ratioX and ratioY scale it to the screenWidth x screenHeight view.
 */
public abstract class Screen extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Static so that InputEvent and the scenes can read them without a Screen; InputEvent divides
	 * touch points by ratioX and ratioY.
	 */
	public static int width, height;
	public static int centerX, centerY;
	public static float ratioX = 1, ratioY = 1;
	/**
	 * One Random shared by every user of the class.
	 */
	public static Random random = new Random();

	public int screenWidth, screenHeight;

	public Context context;
	public AttributeSet attrs;
	public SurfaceHolder holder;
	public Display display;

	public Input input;
	public MathUtil mathUtil;
	public SineInterpolator interpolator;
	public SoundManager soundManager;
	public SocketClient socketClient;
	public ChangeTracker changeTracker;

	public Canvas2 canvas;
	public Canvas2 lcdCanvas;
	public Rect clipRect;
	public int baseColor;
	/** Frames loaded by the scenes, by resource id */
	public FrameSequence frameCache;
	/** Animation data loaded by the scenes */
	public ObjectPool.GroupQueue dataCache;

	public String dialogTitle, dialogMessage;
	public String updateUrl, updateMessage;

	/**
	 * Sets none of the fields, so all instance fields stay null or 0 until assigned elsewhere.
	 */
	public Screen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
