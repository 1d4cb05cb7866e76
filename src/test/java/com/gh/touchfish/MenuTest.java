/*
 * Drives the main menu, the stage select, the ranking list, the back key and the lifecycle through
 * Device, each test on its own fresh start closed by try-with-resources. Helpers read the newest
 * music player and wait up to 2 s for a key's effect; redFrameAt reads the stage cursor from the
 * surface's pixels.
 */
package com.gh.touchfish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.FullScreenContentCallback;

/** The main menu, stage select, the ranking hand-off, the back key, the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	static MediaPlayer music() {
		return Device.players.get(Device.players.size() - 1);
	}

	/** A key that the menu's frame turns into a press, then the wait for its effect. */
	static void key(Device d, int code, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The key returns after its release; the frame applies the effect later, so it is awaited.
		d.key(code);
		assertTrue("key " + code, d.until(done, 2000));
	}

	@Test
	public void menuInfoSoundQualityByTapAndKeysKeptAfterARestart() throws Exception {
		try (Device d = Device.start()) {
			StartTest.toMenu(d);
			TitleScene title = (TitleScene) d.game.engine.scene;
			PlayerData save = d.game.engine.saveData;
			MediaPlayer music = music();
			d.tap(240, 755);
			assertTrue(d.waitFor("LOGO_INFO", 2000));
			d.tap(80, 735);
			assertTrue(d.waitFor("LOGO_MENU", 2000));

			// Anchor 10 is right and bottom: the sound icon ends at x 480 with its bottom at 795.
			d.tap(448, 763);
			assertTrue(d.until(() -> save.speed == 0 && !music.isPlaying() && d.shows(R.drawable.sound_off, 480, 795, 10), 2000));
			d.tap(448, 763);
			// the title music comes back
			assertTrue(d.until(() -> save.speed == 1 && music.isPlaying() && d.shows(R.drawable.sound_on, 480, 795, 10), 2000));
			d.tap(37, 763);
			// musicOn 0 turns bitmap filtering on and shows the "high" icon.
			assertTrue(d.until(() -> save.musicOn == 0 && d.game.engine.canvas.paint.isFilterBitmap() && d.shows(R.drawable.high, 5, 795, 8), 2000));

			// in touch mode the first DPAD key only gives the game the focus
			d.key(KeyEvent.KEYCODE_DPAD_DOWN);
			// Focus wraps: up from 0 goes to 2, down from 2 back to 0.
			key(d, KeyEvent.KEYCODE_DPAD_DOWN, () -> title.focusIndex == 0);
			key(d, KeyEvent.KEYCODE_DPAD_UP, () -> title.focusIndex == 2 && title.selectedButton == 2);
			key(d, KeyEvent.KEYCODE_DPAD_DOWN, () -> title.focusIndex == 0 && title.selectedButton == 0);
			key(d, KeyEvent.KEYCODE_BUTTON_X, () -> save.speed == 0 && !music.isPlaying());
			key(d, KeyEvent.KEYCODE_BUTTON_Y, () -> save.musicOn == 1 && !d.game.engine.canvas.paint.isFilterBitmap());
			key(d, KeyEvent.KEYCODE_BUTTON_Y, () -> save.musicOn == 0);
			key(d, KeyEvent.KEYCODE_DPAD_UP, () -> title.focusIndex == 2);
			// A presses the focused item: exit
			key(d, KeyEvent.KEYCODE_BUTTON_A, () -> d.game.isFinishing());
		}
		// The second start reads the settings saved by the first: quality kept and sound left off
		// by X.
		try (Device d = Device.start()) {
			StartTest.toMenu(d);
			assertTrue(d.shows(R.drawable.high, 5, 795, 8));
			assertTrue(d.game.engine.canvas.paint.isFilterBitmap());
			d.tap(448, 763);
			// sound saved off, then turned on: the music plays at full volume
			assertTrue(d.until(() -> music().isPlaying(), 2000));
			// Turned on from a saved off, the music plays with left volume 1.
			assertEquals(1f, shadowOf(music()).getLeftVolume(), 0);
		}
	}

	static boolean redFrameAt(Device d, int cursor) {
		Bitmap s = d.surface();
		// The frame's red is at x 55 for cursor 0 and 295 for cursor 1; e.g. cursor 1 needs 295
		// red and 55 not.
		return s.getPixel(55 + 240 * cursor, 335) == 0xFFFF2222 && s.getPixel(55 + 240 * (1 - cursor), 335) != 0xFFFF2222;
	}

	@Test
	public void stageByTapAndKeysThenButtonAShowsTheAdAndFishesOnThatSide() throws Exception {
		try (Device d = Device.start()) {
			StartTest.toMenu(d);
			// Cleared so the test can see the stage select load a new interstitial.
			d.game.interstitialAd = null;
			d.tap(176, 300);
			assertTrue(d.waitFor("GameScene2 S_INIT", 2000));
			GameScene2 stage = (GameScene2) d.game.engine.scene;
			// entering loads the interstitial
			assertTrue(d.until(() -> d.game.interstitialAd != null && !stage.active, 3000));
			boolean[] shown = { false };
			d.game.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdShowedFullScreenContent() {
					shown[0] = true;
				}
			});
			SceneSizes layout = d.game.engine.layout;
			// A tap on the right half selects cursor 1.
			d.tap(360, 400);
			assertTrue(d.until(() -> layout.cursor == 1 && redFrameAt(d, 1), 2000));
			d.key(KeyEvent.KEYCODE_DPAD_LEFT);
			// DPAD steps saveData.unlocked (0 on a new save) and wraps
			key(d, KeyEvent.KEYCODE_DPAD_RIGHT, () -> d.game.engine.saveData.unlocked == 1);
			// LEFT flips the cursor both ways, wrapping.
			key(d, KeyEvent.KEYCODE_DPAD_LEFT, () -> layout.cursor == 0 && redFrameAt(d, 0));
			key(d, KeyEvent.KEYCODE_DPAD_LEFT, () -> layout.cursor == 1 && redFrameAt(d, 1));
			d.key(KeyEvent.KEYCODE_BUTTON_A);
			assertTrue(d.waitFor("GameScene2 S_START", 2000));
			assertTrue(d.waitFor("FishingScreen", 3000));
			assertTrue(shown[0]);
			// The right side's background sits at offset 480.
			assertEquals(480f, ((FishingScreen) d.game.engine.scene).background.getOffsetX(), 0);
		}
	}

	@Test
	public void rankingListFromTheMenuComesBackToARunningMenu() throws Exception {
		try (Device d = Device.start()) {
			StartTest.toMenu(d);
			GameScene title = d.game.engine.scene;
			d.tap(131, 372);
			assertTrue(d.waitFor("RankActivity", 3000));
			// lifecycleState is 1 while the ranking list covers the game.
			assertEquals(1, MainGame.lifecycleState);
			Intent i = d.top().get().getIntent();
			assertEquals(0, i.getIntExtra("TYPE", -1));
			assertEquals("gh_touchfish", i.getStringExtra("GID"));
			assertEquals("1.0.0", i.getStringExtra("VER"));
			// A new save sends UID -1 and an empty NICK.
			assertEquals(-1, i.getIntExtra("UID", 0));
			assertEquals("", i.getStringExtra("NICK"));
			d.run(500);
			// BACK finishes the list, and step returns to the same running title.
			d.key(KeyEvent.KEYCODE_BACK);
			assertTrue(d.waitFor("TitleScene LOGO_MENU", 3000));
			assertSame(title, d.game.engine.scene);
			assertEquals(0, MainGame.lifecycleState);
			assertFalse(GameEngine.gameThread.paused);
			long t = GameThread.totalFrameTime;
			assertTrue(d.until(() -> GameThread.totalFrameTime > t + 100 && music().isPlaying(), 2000));
		}
	}

	@Test
	public void backKeyLeftToTheSystemWithoutASceneElseToastThenExit() throws Exception {
		// A bare MainGame without Device has no scene, so BACK is left to the system: no toast and
		// no finish.
		ActivityController<MainGame> bare = Robolectric.buildActivity(MainGame.class).setup();
		assertNull(bare.get().engine.scene);
		bare.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowToast.getLatestToast());
		assertFalse(bare.get().isFinishing());
		bare.pause().stop().destroy();
		try (Device d = Device.start()) {
			assertTrue(d.waitFor("LOGO_TITLE", 5000));
			// The first BACK only shows the exit toast; the next one finishes the game.
			d.key(KeyEvent.KEYCODE_BACK);
			assertEquals(d.game.getString(R.string.touchfishing_exit_info), ShadowToast.getTextOfLatestToast());
			assertFalse(d.game.isFinishing());
			d.run(300);
			d.key(KeyEvent.KEYCODE_BACK);
			assertTrue(d.game.isFinishing());
		}
	}

	@Test
	public void rotationPauseAndRecreationKeepEngineAndSceneAndASecondGameFinishesAtOnce() throws Exception {
		try (Device d = Device.start()) {
			StartTest.toMenu(d);
			GameEngine engine = d.game.engine;
			GameScene scene = engine.scene;
			GameThread thread = GameEngine.gameThread;
			// A change the activity takes itself keeps the instance, engine, scene and thread.
			RuntimeEnvironment.setQualifiers("+land");
			d.main.configurationChange();
			assertSame(d.game, d.main.get());
			assertSame(engine, d.game.engine);
			assertSame(scene, engine.scene);
			assertSame(thread, GameEngine.gameThread);
			long t = GameThread.totalFrameTime;
			assertTrue(d.until(() -> GameThread.totalFrameTime > t + 100, 2000));

			d.main.pause();
			// Pausing the activity pauses the thread, and a second MainGame created meanwhile
			// finishes at once.
			assertTrue(thread.paused);
			assertTrue(Robolectric.buildActivity(MainGame.class).create().get().isFinishing());
			d.main.resume();
			assertSame(scene, engine.scene);
			assertFalse(thread.paused);
			long u = GameThread.totalFrameTime;
			assertTrue(d.until(() -> GameThread.totalFrameTime > u + 100 && d.state().equals("TitleScene LOGO_MENU"), 2000));

			// a change the game does not take itself makes the activity again around the same engine
			d.recreate();
			assertSame(engine, d.game.engine);
			assertSame(d.game.gameLayout, engine.getParent());
			assertSame(scene, engine.scene);
			long v = GameThread.totalFrameTime;
			assertTrue(d.until(() -> GameThread.totalFrameTime > v + 100 && d.state().equals("TitleScene LOGO_MENU"), 2000));
		}
	}
}
