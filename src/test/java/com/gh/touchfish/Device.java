/*
 * Drives MainGame under Robolectric as a phone would, so tests can tap, press keys, type and read
 * pixels while the real game thread runs. start resets the game's statics, registers media info
 * for each raw WAV and makes sure a rank server listens, then the constructor idles the main
 * looper, hooks every posted frame to record scene changes, shows the surface and hands out window
 * focus. run, until and waitFor advance real time, catching the looper's clock up to the wall
 * clock and calling step, which starts requested activities, returns the results of finished ones
 * and records toasts. Everything noted lands in seen, in order, for waitFor to search.
 */
package com.gh.touchfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import java.io.*;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import app.game.render.PopupView;
import rankserver.RankServer;

/**
 * The phone's part for MainGame under Robolectric (robolectric.properties: NATIVE graphics, a
 * 480x850 mdpi screen, SurfaceView shadowed by Surface): the surface and its callbacks, window
 * focus, the main looper idled while the real GameThread runs, media info for the raw sounds,
 * taps and keys, the activities the game starts and their results.
 */
public class Device implements AutoCloseable {

	/** A SurfaceView's holder here draws into a bitmap the size of the surface. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view, so the game's getHolder and the harness's holder() share
		 * the same bitmap, lock and onPost.
		 */
		final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** Its canvas is ready once per 60 Hz frame, as a display's; onPost follows each frame. */
	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Fair, so a thread waiting here, such as surface() copying the bitmap, is served in
		 * arrival order against the game thread's next lockCanvas.
		 */
		final ReentrantLock lock = new ReentrantLock(true);
		/**
		 * Null while no surface exists; lockCanvas then returns null, as a holder does without a
		 * surface.
		 */
		Bitmap bitmap;
		/**
		 * Wall-clock time of the last post, from which the next frame is spaced.
		 */
		long posted;
		Runnable onPost;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			try {
				// Sleeps until 16 ms after the last post; e.g. posted at 1000 and now 1010 sleeps
				// 6 ms, and a wait already past is clamped to 0.
				Thread.sleep(Math.max(0, posted + 16 - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set so the caller can still see it was asked to stop.
				Thread.currentThread().interrupt();
			}
			// The lock is held from here until unlockCanvasAndPost, so the bitmap is never copied
			// mid-frame; without a bitmap it is released at once and the caller gets null, which
			// must not be followed by unlockCanvasAndPost.
			lock.lock();
			if (bitmap != null) return new Canvas(bitmap);
			lock.unlock();
			return null;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Runs while the lock is still held, so onPost reads the scene as this frame drew it.
			posted = System.currentTimeMillis();
			if (onPost != null) onPost.run();
			lock.unlock();
		}
	}

	/** Every MediaPlayer made since the last start, oldest first. */
	public static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/** The scene states (as each posted frame shows them) and the events, in order. */
	public final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/** Where the states and events are told as they come (none when null). */
	public static PrintStream log;

	/**
	 * The launcher activity's controller; it stays at the bottom of stack until close pops it.
	 */
	public final ActivityController<MainGame> main;
	/**
	 * Replaced by recreate, since the controller then holds a new activity.
	 */
	public MainGame game;
	/**
	 * Activities shown, top first: step pushes a started one and pops a finished one.
	 */
	final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * One request code per activity above main, pushed with it and popped when its result is
	 * delivered.
	 */
	final ArrayDeque<Integer> requests = new ArrayDeque<Integer>();
	final long began = System.currentTimeMillis();
	/**
	 * The wall-clock instant the main looper has been idled up to.
	 */
	long clock = began;
	/**
	 * The last toast noted, so each new toast is noted once.
	 */
	Toast toast;
	/**
	 * The last scene state noted by onPost; starting empty makes the first frame always noted.
	 */
	String shown = "";
	/** The window that has window focus, as the window manager gave it. */
	View focused;

	/** A new process starting the launcher activity (statics as a fresh start has them). */
	public static Device start() throws Exception {
		// Statics outlive a test in one JVM, so each start resets them to what a new process has.
		MainGame.lifecycleState = 0;
		MainGame.exitToast = null;
		GameEngine.gameThread = null;
		PopupView.instance = null;
		// a spinner fires its selection after layout, as on a phone, not inside setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Context app = RuntimeEnvironment.getApplication();
		for (Field f : R.raw.class.getFields()) {
			int id = f.getInt(null);
			byte[] b;
			try (InputStream in = app.getResources().openRawResource(id)) {
				b = in.readAllBytes();
			}
			// Only RIFF files longer than their 44-byte header get media info; other raw resources
			// are left alone.
			if (b.length > 44 && new String(b, 0, 4, "US-ASCII").equals("RIFF")) {
				// The WAV header holds the byte rate little-endian at offsets 28 to 31.
				int byteRate = (b[28] & 255) | (b[29] & 255) << 8 | (b[30] & 255) << 16 | (b[31] & 255) << 24;
				// Duration in ms is data bytes × 1000 / byte rate; e.g. 88,244 bytes at 176,400
				// bytes/s gives 88,200 × 1000 / 176,400 = 500 ms.
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) ((b.length - 44) * 1000L / byteRate), 0);
				// Robolectric's own end event restarts a looping player and then schedules the next
				// end once more, so the events double at each loop; here a restart drops the extra one
				info.events.clear();
				// The one end event: a plain player stops and reports completion; a looping one
				// stops, rewinds to 0 and starts again.
				info.scheduleEventAtOffset(info.duration, (player, shadow) -> {
					shadow.doStop();
					if (!player.isLooping()) {
						shadow.invokeCompletionListener();
						return;
					}
					shadow.setCurrentPosition(0);
					shadow.doStart();
				});
				// Registered under the resource's android.resource URI built from the package name
				// and id.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id), info);
			}
		}
		// Cleared before the activity is built, so the last entry in players is always this run's
		// newest player.
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// When nothing accepts a connection on port 8081, a RankServer is started there on a
		// daemon thread that ends with the test JVM; a server already listening, such as one from
		// an earlier test, is reused.
		try (Socket s = new Socket("ranking.example", 8081)) {
		} catch (Exception none) {
			Thread t = new Thread(new RankServer(8081));
			t.setDaemon(true);
			t.start();
		}
		return new Device();
	}

	Device() {
		main = Robolectric.buildActivity(MainGame.class).setup();
		game = main.get();
		stack.push(main);
		// Drains layout before the surface is made, since surface(true) sizes the bitmap from the
		// laid-out view.
		idle();
		// Runs on the game thread after each frame and notes the scene only when it differs from
		// the last noted, so seen holds each state change once.
		holder().onPost = () -> {
			if (!scene().equals(shown)) note(shown = scene());
		};
		surface(true);
		focus();
	}

	public Holder holder() {
		// The cast holds because Surface shadows every SurfaceView and hands out a Holder.
		return (Holder) game.engine.getHolder();
	}

	/** The surface appears (created, then changed to the view's size) or goes. */
	public void surface(boolean shown) {
		Holder h = holder();
		if (shown) {
			// Bitmap the size of the laid-out engine view, which must therefore have a non-zero
			// size.
			h.bitmap = Bitmap.createBitmap(game.engine.getWidth(), game.engine.getHeight(), Bitmap.Config.ARGB_8888);
			// Created goes to every callback, then changed with the bitmap's size, in that order.
			for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
			h.emitSurfaceChanged(PixelFormat.RGBA_8888, h.bitmap.getWidth(), h.bitmap.getHeight());
		} else if (h.bitmap != null) {
			for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceDestroyed(h);
			// Cleared only after the callbacks, so a frame drawn during surfaceDestroyed still has
			// a canvas.
			h.bitmap = null;
		}
	}

	void idle() {
		long now = System.currentTimeMillis();
		// Advances the looper's fake clock by the wall time since the last idle, running what fell
		// due, so the UI thread's delayed posts keep pace with the real game thread; e.g. 37 ms
		// after the last idle, tasks due within 37 ms run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
		clock = now;
		// Those tasks may show or dismiss windows, so focus is recomputed.
		focus();
	}

	/** The shown windows, bottom first. */
	static List<View> windows() {
		List<View> shown = new ArrayList<View>();
		// Hidden windows are left out, so neither focus nor touches reach them.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) if (root.isShown()) shown.add(root);
		return shown;
	}

	static int flags(View root) {
		return ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
	}

	/**
	 * As the window manager does: the topmost shown window that can take focus gets window focus,
	 * the one that had it loses it (an activity's onWindowFocusChanged follows).
	 */
	void focus() {
		// Repeats because giving focus can open or close windows, which needs another pass; it
		// stops once the chosen window already has focus, and with an empty stack nothing gets
		// focus.
		while (top() != null) {
			View to = null;
			// Scanning bottom to top, the last focusable window wins.
			for (View root : windows()) if ((flags(root) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) to = root;
			if (to == focused) return;
			blur();
			focused = to;
			if (to != null) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) to.getLayoutParams();
				// The note is "focus " plus the window title, prefixed "dialog over " for any
				// window other than an activity's base window.
				note("focus " + (lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "" : "dialog over ") + lp.getTitle());
				give(to, true);
			}
		}
	}

	/** The focused window loses window focus; focus() gives it again. */
	void blur() {
		// A window already removed has no ViewRootImpl, so it is only forgotten, not told.
		if (focused != null && focused.getViewRootImpl() != null) give(focused, false);
		focused = null;
	}

	static void give(View root, boolean focus) {
		((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(focus);
		// Runs what the focus change posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game run for ms (real time; the looper's clock follows). */
	public Device run(int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// At least one pass even for 0 ms; each sleeps 5 ms so the game thread gets time, then
		// idles the looper and steps the stack.
		do {
			Thread.sleep(5);
			idle();
			step();
		} while (System.currentTimeMillis() < end);
		return this;
	}

	/** Runs until done holds, at most ms; true if it did. */
	public boolean until(Callable<Boolean> done, int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// done is checked before any running, so a condition already true returns at once; the
		// limit is checked only between 5 ms runs, so it may be overrun by one run.
		while (!done.call()) {
			if (System.currentTimeMillis() > end) return false;
			run(5);
		}
		return true;
	}

	/** Runs until a state or event containing what is seen (from now on), at most ms. */
	public boolean waitFor(String what, int ms) throws Exception {
		// Only entries added after this call count, so an old state in seen cannot match; the
		// current state also counts, for one reached before the call.
		int from = seen.size();
		return until(() -> {
			// Iterating a synchronized list needs its monitor, since onPost adds from the game
			// thread.
			synchronized (seen) {
				for (String s : seen.subList(from, seen.size())) if (s.contains(what)) return true;
			}
			return state().contains(what);
		}, ms);
	}

	public ActivityController<? extends Activity> top() {
		return stack.peek();
	}

	/** Starts what the top activity asked for; hands a finished activity's result back. */
	void step() throws Exception {
		ActivityController<? extends Activity> top = top();
		// Takes the next intent the top activity started for a result, so each is handled once.
		ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top.get()).getNextStartedActivityForResult();
		// An intent without a component is dropped here and nothing starts.
		if (next != null && next.intent.getComponent() != null) {
			note("start " + next.intent.getComponent().getShortClassName() + " " + next.intent.getExtras());
			Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Order as on a phone: the top is paused, the new activity set up, the game's surface
			// removed if main is leaving, then the old one stopped.
			top.pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next.intent).setup();
			if (top == main) surface(false);
			top.stop();
			stack.push(c);
			requests.push(next.requestCode);
			focus();
		} else if (top != null && top.get().isFinishing()) {
			ShadowActivity shadow = shadowOf(top.get());
			note("finish " + top.get().getClass().getSimpleName() + " result " + shadow.getResultCode());
			// Focus goes before the pause, as the window loses it first.
			blur();
			top.pause();
			stack.pop();
			ActivityController<? extends Activity> below = stack.peek();
			// When the last activity finishes the process ends: its surface goes, it is stopped
			// and destroyed, and the empty stack makes state() return "ended".
			if (below == null) {
				surface(false);
				top.stop().destroy();
				return;
			}
			// Restarted, then given the result, then resumed, so onActivityResult comes before
			// onResume.
			below.restart();
			shadowOf(below.get()).callOnActivityResult(requests.pop(), shadow.getResultCode(), shadow.getResultIntent());
			below.resume();
			// The game's surface returns only once main is resumed.
			if (below == main) surface(true);
			top.stop().destroy();
			focus();
		}
		// Compared by identity, so the same text shown again still counts as a new toast.
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			note("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}

	/**
	 * Synchronized because both the test thread and onPost on the game thread call it; log lines
	 * keep the order of seen.
	 */
	synchronized void note(String what) {
		seen.add(what);
		// Milliseconds since the device began, padded to six places, then the note.
		if (log != null) log.printf("%6d ms  %s%n", System.currentTimeMillis() - began, what);
	}

	/** The activity on top of the game, or "ended", or the running scene and its state. */
	public String state() {
		if (top() == null) return "ended";
		// The simple class name of another activity on top, else the scene and its state.
		return top().get() != game ? top().get().getClass().getSimpleName() : scene();
	}

	String scene() {
		GameScene scene = game.engine.scene;
		if (scene == null) return "no scene";
		String name = scene.getClass().getSimpleName();
		// Appends the values of fields named gameState or titleState declared in the scene's own
		// class, giving e.g. "FishingScreen SEL_PAUSE".
		for (Field f : scene.getClass().getDeclaredFields()) {
			try {
				if (f.getName().equals("gameState") || f.getName().equals("titleState")) name += " " + f.get(scene);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return name;
	}

	/** Where a window sits on the screen, placed by its gravity as the window manager does. */
	Rect place(View root) {
		View decor = game.getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
		Rect at = new Rect();
		// The window's size is placed by its gravity inside the decor's bounds, offset by lp.x and
		// lp.y; e.g. a centred 300x200 dialog on a 480x850 decor lands at left 90, top 325.
		Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, decor.getWidth(), decor.getHeight()), lp.x, lp.y, at);
		return at;
	}

	/**
	 * Input goes through a window's ViewRootImpl (touch mode, focus, key fallback): a key to the
	 * focused window; a touch to the topmost window that holds the point or is touch-modal (a
	 * dialog takes touches outside itself too), never to one that is not touchable.
	 */
	void send(InputEvent e) {
		// Refreshed first so a key reaches the window that has focus now.
		focus();
		View to = focused;
		if (e instanceof MotionEvent) {
			MotionEvent m = (MotionEvent) e;
			List<View> roots = windows();
			to = null;
			// Topmost window first; the first that qualifies takes the touch.
			for (int i = roots.size() - 1; i >= 0 && to == null; i--) {
				View root = roots.get(i);
				Rect at = place(root);
				int flags = flags(root);
				// A touchable window qualifies when it holds the point or when neither
				// FLAG_NOT_TOUCH_MODAL nor FLAG_NOT_FOCUSABLE is set.
				if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (at.contains((int) m.getX(), (int) m.getY())
						|| (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0)) {
					// Shifts the event into window coordinates, changing the caller's event; e.g.
					// a tap at 240,400 on a window at 90,325 arrives at 150,75.
					m.offsetLocation(-at.left, -at.top);
					to = root;
				}
			}
		}
		// With no window to take it the event is dropped.
		if (to != null) to.getViewRootImpl().dispatchInputEvent(e);
		// What the handlers posted runs, and focus follows any window they opened or closed.
		shadowOf(Looper.getMainLooper()).idle();
		focus();
	}

	/**
	 * A tap at screen pixel x, y. As on a phone, a tap enters touch mode, where the game view
	 * (focusable, not in touch mode) loses the key focus.
	 */
	public Device tap(int x, int y) {
		// Down and up share one time, so a tap is a press of no length.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			send(e);
		}
		return this;
	}

	/**
	 * A key press and release. In touch mode a DPAD key only leaves it and gives the game view
	 * the focus; keys reach GameEngine.onKeyDown only while it has the focus. The release comes
	 * once the game's frame has taken the press (a frame takes both at once as no press).
	 */
	public Device key(int code) throws Exception {
		long t = SystemClock.uptimeMillis();
		send(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		// Waits up to 3 s for the game's frame to empty pendingEvents; the result is ignored, so
		// after 3 s the release goes anyway, and with no scene it goes at once.
		GameScene scene = game.engine.scene;
		if (scene != null) until(() -> scene.pendingEvents.isEmpty(), 3000);
		send(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
		return this;
	}

	/** Text typed into the focused window's focused field, committed a key at a time as the phone's keyboard does. */
	public Device type(String text) {
		for (char c : text.toCharArray()) {
			focus();
			View field = focused == null ? null : focused.findFocus();
			// Each character is committed through an input connection of the focused text editor;
			// without one the character is dropped.
			if (field != null && field.onCheckIsTextEditor()) field.onCreateInputConnection(new EditorInfo()).commitText("" + c, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return this;
	}

	/** A copy of the game's surface. */
	public Bitmap surface() {
		Holder h = holder();
		// Holding the holder's lock keeps the copy out of a frame in progress.
		h.lock.lock();
		try {
			return h.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			h.lock.unlock();
		}
	}

	/** The screen: the game's surface under the views of its window, and the windows above. */
	public Bitmap screen() {
		View decor = game.getWindow().getDecorView();
		Bitmap out = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		// Black shows wherever no window draws.
		c.drawColor(Color.BLACK);
		int[] at = new int[2];
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Windows not yet laid out are skipped along with hidden ones.
			if (!root.isShown() || root.getWidth() == 0) continue;
			c.save();
			c.translate(place(root).left, place(root).top);
			// For the game's window the surface goes first, at the engine's place in the window,
			// then only the content view is drawn, moved to where it sits in the window.
			if (root == decor) {
				if (holder().bitmap != null) {
					game.engine.getLocationInWindow(at);
					c.drawBitmap(surface(), at[0], at[1], null);
				}
				root = decor.findViewById(android.R.id.content);
				root.getLocationInWindow(at);
				c.translate(at[0], at[1]);
			}
			root.draw(c);
			c.restore();
		}
		return out;
	}

	public void save(File png) throws Exception {
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * True when the drawable shows on the surface placed at x, y by anchor flags as Sprite reads
	 * them (bits 0-1: 1 centre, 2 right; bits 2-3: 1 middle, 2 bottom): 9/10 of its pixels match.
	 */
	public boolean shows(int drawable, int x, int y, int anchor) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Pixels as stored, not scaled for density, so they compare one to one with the surface.
		o.inScaled = false;
		Bitmap art = BitmapFactory.decodeResource(game.getResources(), drawable, o), s = surface();
		// Anchor 5 is centre and middle: a 60x40 drawable at 425,748 is tested from 395,728.
		x -= (anchor & 3) * art.getWidth() / 2;
		y -= (anchor >> 2 & 3) * art.getHeight() / 2;
		int all = 0, same = 0;
		Rect in = new Rect(0, 0, s.getWidth(), s.getHeight());
		for (int i = 0; i < art.getWidth(); i++) {
			for (int j = 0; j < art.getHeight(); j++) {
				// Only fully opaque pixels count, since blended ones depend on what lies under
				// them.
				if (Color.alpha(art.getPixel(i, j)) < 255) continue;
				all++;
				// Pixels falling outside the surface count as misses.
				if (in.contains(x + i, y + j) && s.getPixel(x + i, y + j) == art.getPixel(i, j)) same++;
			}
		}
		// Integer form of same/all ≥ 0.9: 180 of 200 passes, 179 fails; a drawable with no opaque
		// pixel passes with 0 ≥ 0.
		return same * 10 >= all * 9;
	}

	/**
	 * A configuration change that the activity does not take itself (a new locale, say): the
	 * activity is made again, its surface going with the old window and coming with the new.
	 */
	public void recreate() {
		// Focus lost, paused, surface destroyed, then recreated; idle lays out the new window
		// before its surface appears and focus goes to it.
		blur();
		main.pause();
		surface(false);
		main.recreate();
		// The controller now holds the new activity.
		game = main.get();
		idle();
		surface(true);
		focus();
	}

	/** The phone closes the game as a process end would (pause, surface gone, stop, destroy). */
	@Override
	public void close() throws Exception {
		// Activities close top down, each paused, main's surface removed, then stopped and
		// destroyed; the final idle runs what their teardown posted, and the empty stack leaves
		// focus and step with nothing to do.
		blur();
		while (top() != null) {
			ActivityController<? extends Activity> c = stack.pop();
			c.pause();
			if (c == main) surface(false);
			c.stop().destroy();
		}
		idle();
	}
}
