/*
 * Plays the fishing scene through Device with the game's randomness fixed by Dice, checking
 * spawns, bites, pulls, landing, escape, the result card, the ranking hand-off, items and pause.
 * Each test starts a fresh process, goes from the menu through the stage select to FishingScreen
 * in SEL_POINT, and afterwards closes the device and restores a real Random. Helpers cast with an
 * instant bite, tire the fish so it can be landed, and wait for the card; fields of the scene
 * written directly are written inside locked.
 */
package com.gh.touchfish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.game.render.ObjectPool;
import app.game.render.PopupView;
import app.game.render.Screen;
import misc.SaveStore;

/** The fishing round, from the stage select's NEXT on, through the harness. */
@RunWith(RobolectricTestRunner.class)
public class FishingTest {

	/** The game's Random with answers set by bound; the rest 0, or bound - 1 when top. */
	static class Dice extends Random {
		/**
		 * Bound to answer; e.g. set.put(15, 4) makes nextInt(15) return 4, the fish index the
		 * first test expects.
		 */
		final HashMap<Integer, Integer> set = new HashMap<Integer, Integer>();
		boolean top;

		@Override
		public int nextInt(int bound) {
			// Unset bounds give 0, or bound - 1 with top, so nextInt(100) then returns 99.
			return set.containsKey(bound) ? set.get(bound) : top ? bound - 1 : 0;
		}
	}

	final Dice dice = new Dice();
	/**
	 * Fish names by index, matched against what spawn sets.
	 */
	final String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.touchfishing_fishname);
	Device d;
	FishingScreen f;

	@Before
	public void toFishing() throws Exception {
		// Set before start so the scene draws from Dice from its first frame.
		Screen.random = dice;
		d = Device.start();
		StartTest.toMenu(d);
		d.tap(176, 300);
		assertTrue(d.waitFor("GameScene2", 3000));
		// The stage select must finish settling before NEXT is tapped.
		until(() -> !d.game.engine.scene.active);
		d.tap(420, 735);
		assertTrue(d.waitFor("SEL_POINT", 5000));
		f = (FishingScreen) d.game.engine.scene;
	}

	@After
	public void close() throws Exception {
		d.close();
		Screen.random = new Random();
	}

	void until(Callable<Boolean> done) throws Exception {
		// An 8 s limit, with the state in the failure message.
		assertTrue("waited 8 s in " + d.state(), d.until(done, 8000));
	}

	/** Between two frames of the game thread (a frame holds the surface holder's lock). */
	void locked(Runnable r) {
		synchronized (d.holder()) {
			r.run();
		}
	}

	/** Casts with item 1 (once the rod is up) and lets the fish bite at once. */
	void cast() throws Exception {
		// The rod must have finished rising before the item 1 tap.
		until(() -> !f.active);
		d.tap(185, 748);
		assertTrue(d.waitFor("SEL_WAIT", 3000));
		// A bite time of 0 makes the bite due at the next frame.
		locked(() -> f.fish.biteTime = 0);
		assertTrue(d.waitFor("SEL_PLAY", 3000));
	}

	/** Leaves the fish 5 strength; once it swims clear of the rod tip, one tap pulls it back. */
	void exhaust() throws Exception {
		locked(() -> f.fish.strength = 5);
		// Waits until the fish is more than 80 px from x 240 on either side.
		until(() -> Math.abs(f.fish.getX() - 240) > 80);
		// The tap lands on the side away from the fish, as in the pull test, so one pull takes the
		// last 5 strength and biteState becomes -1.
		d.tap(f.fish.getX() > 240 ? 100 : 380, 500);
		until(() -> f.fish.biteState == -1);
	}

	/** Waits for the result card to stop sliding in (and be drawn where it stopped). */
	void card() throws Exception {
		assertTrue(d.waitFor("SEL_RESULT", 5000));
		until(() -> !f.active);
		// At least one frame is drawn at the card's final place before pixels are read.
		d.run(100);
	}

	int music() {
		// The newest player is the current music; its resource id names the track.
		return shadowOf(Device.players.get(Device.players.size() - 1)).getSourceResId();
	}

	@Test
	public void castSpawnsTheFishAndItBitesAfterItsTimeWithAVibration() throws Exception {
		// nextInt(15) of 4 gives fish index 4.
		dice.set.put(15, 4);
		d.tap(185, 748);
		assertTrue(d.waitFor("SEL_WAIT", 3000));
		locked(() -> { }); // the frame that cast ends
		// Frame time at the end of the cast, against which the bite's delay is measured.
		long cast = GameThread.totalFrameTime;
		assertEquals(4, f.fish.fishIndex);
		assertEquals("Trout", f.fish.fishName);
		assertEquals(SceneSizes.baseStrength[4], f.fish.strength);
		assertEquals(5000, f.fish.biteTime);
		assertEquals(0, f.rod.state);
		assertTrue(d.waitFor("SEL_PLAY", 9000));
		// the rod rises for 1 s, then the bite comes after 5 s
		assertTrue(GameThread.totalFrameTime - cast > 5000);
		Vibrator v = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Three 200 ms pulses with 100 ms gaps.
		assertArrayEquals(new long[] { 200, 100, 200, 100, 200 }, shadowOf(v).getPattern());
	}

	@Test
	public void tapsAndDpadPullTheFishUntilItIsExhaustedThenItRegains() throws Exception {
		dice.set.put(15, 1);
		dice.set.put(100, 99);
		cast();
		// Three pulls of 5 take 15 strength to 0.
		locked(() -> f.fish.strength = 15);
		until(() -> f.fish.getX() > 320);
		d.tap(100, 500);
		until(() -> f.fish.strength == 10);
		until(() -> f.fish.getX() > 320);
		d.key(KeyEvent.KEYCODE_DPAD_LEFT); // leaves touch mode: the game view gets the focus
		// Unchanged, since that first key only left touch mode.
		assertEquals(10, f.fish.strength);
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);
		until(() -> f.fish.strength == 5);
		until(() -> f.fish.getX() > 320);
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);
		until(() -> f.fish.biteState == -1);
		d.run(100);
		// The exhausted fish shows item box 5 at the rod's item slot.
		assertTrue(d.shows(R.drawable.touchfishing_itembox_5, 425, 748, 5));
		locked(() -> f.fish.reelTimer = 9000);
		// Once biteState leaves -1 the fish has regained its base strength for index 1 and box 4
		// shows again.
		until(() -> f.fish.biteState != -1);
		d.run(100);
		assertTrue(d.shows(R.drawable.touchfishing_itembox_4, 425, 748, 5));
		assertEquals(SceneSizes.baseStrength[1], f.fish.strength);
	}

	@Test
	public void landingAddsStrengthTimesFiftyAndTheTimeBonusThenShowsTheCard() throws Exception {
		dice.set.put(15, 14);
		dice.set.put(100, 99);
		cast();
		// A tap on that slot while the fish still fights must not land it.
		d.tap(425, 748);
		assertTrue("a fighting fish is not landed", d.waitFor("SEL_POINT", 3000));
		cast();
		exhaust();
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);
		d.key(KeyEvent.KEYCODE_BUTTON_A);
		card();
		// e.g. timeLeft 195,000 gives bonus 1950 and score 21,000 + 1950 = 22,950.
		int bonus = f.fish.timeLeft / 100;
		assertTrue(bonus > 1900);
		assertEquals("Time Bonus +" + bonus, ShadowToast.getTextOfLatestToast());
		assertEquals(420 * 50 + bonus, f.scoreCounter.score);
		// The first daily score entry holds this catch under the fish's name.
		PlayerData.ScoreEntry daily = d.game.engine.saveData.dailyScores[0].get(0);
		assertEquals(f.scoreCounter.score, daily.score);
		assertEquals("Giant Sturgeon", daily.name);
		assertTrue(d.shows(R.drawable.touchfishing_fish_14, 240, 400, 5));
		assertEquals(R.raw.touchfishing_trap, music());
		// The shown score counts up until it reaches the score.
		until(() -> f.scoreCounter.shownScore == f.scoreCounter.score);
	}

	@Test
	public void aFishReachingTheEdgeEscapesAndATapSlidesTheCardOut() throws Exception {
		// Index 2 without any pull swims to the edge and escapes.
		dice.set.put(15, 2);
		cast();
		card();
		assertTrue(f.fish.escaped);
		assertEquals("The fish got away!", f.fish.fishName);
		assertEquals(0, f.scoreCounter.score);
		assertTrue(d.shows(R.drawable.touchfishing_fish_15, 240, 400, 5));
		assertEquals(R.raw.touchfishing_fail, music());
		d.tap(240, 400);
		// A tap on the card slides it out and the round returns to SEL_POINT with the game on top.
		assertTrue(d.waitFor("SEL_RESULT2", 2000));
		assertTrue(d.waitFor("SEL_POINT", 3000));
		assertSame(d.main, d.top());
	}

	@Test
	public void aTapOnTheResultSubmitsTheScoreAndItsResultIsSaved() throws Exception {
		dice.set.put(15, 1);
		cast();
		exhaust();
		d.tap(425, 748);
		card();
		d.tap(240, 400);
		assertTrue(d.waitFor("RankActivity", 5000));
		Activity rank = d.top().get();
		// TYPE 1 hands the score over; CMT carries the fish name and index.
		assertEquals(1, rank.getIntent().getIntExtra("TYPE", -1));
		assertEquals("gh_touchfish", rank.getIntent().getStringExtra("GID"));
		assertEquals("1.0.0", rank.getIntent().getStringExtra("VER"));
		assertEquals(f.scoreCounter.score, rank.getIntent().getIntExtra("SCORE", -1));
		assertEquals("Minnow [1]", rank.getIntent().getStringExtra("CMT"));
		rank.findViewById(R.id.gr_appd_bt2).performClick();
		// The click replaces the rank screen with another activity; its TYPE 0 and UID equal to
		// the saved lastRank show the result was stored.
		until(() -> d.top().get() != rank && d.top() != d.main);
		assertEquals(0, d.top().get().getIntent().getIntExtra("TYPE", -1));
		SaveStore store = new SaveStore(RuntimeEnvironment.getApplication(), "gh_touchfish");
		store.open();
		PlayerData saved = store.load();
		store.close();
		assertEquals("no_name", saved.playerName);
		assertTrue(saved.lastRank > 0);
		assertEquals(saved.lastRank, d.top().get().getIntent().getIntExtra("UID", -1));
		// Finishing it returns through step to a running round.
		d.top().get().finish();
		assertTrue(d.waitFor("SEL_POINT", 5000));
	}

	@Test
	public void item2AndBCycleTheBaitsSprite20AndXTurnTheSoundOffAndOn() throws Exception {
		d.tap(295, 748);
		// Item 2 and B step unlocked 0, 1, 2, then a tap wraps it to 0.
		until(() -> d.game.engine.saveData.unlocked == 1);
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);
		d.key(KeyEvent.KEYCODE_BUTTON_B);
		until(() -> d.game.engine.saveData.unlocked == 2);
		d.run(100);
		assertTrue(d.shows(R.drawable.touchfishing_bait_2, 295, 748, 5));
		d.tap(295, 748);
		until(() -> d.game.engine.saveData.unlocked == 0);
		// a start with sound saved off: turned on here, it has a volume again
		d.close();
		SaveStore store = new SaveStore(RuntimeEnvironment.getApplication(), "gh_touchfish");
		store.open();
		PlayerData save = store.load();
		// speed 0 is the saved sound-off setting read at the next start.
		save.speed = 0;
		store.save(save);
		store.close();
		toFishing();
		d.tap(37, 763);
		until(() -> d.game.engine.soundManager.soundEnabled);
		assertTrue(d.game.engine.soundManager.getVolume() > 0);
		d.run(100);
		// Anchor 8 is left and bottom: the icon drawn from x 5 with its bottom at 795.
		assertTrue(d.shows(R.drawable.sound_on, 5, 795, 8));
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);
		d.key(KeyEvent.KEYCODE_BUTTON_X);
		until(() -> !d.game.engine.soundManager.soundEnabled);
		d.run(100);
		assertTrue(d.shows(R.drawable.sound_off, 5, 795, 8));
	}

	@Test
	public void menuOpensThePopupWhileCastingAndThePauseDialogWhileWaiting() throws Exception {
		dice.set.put(40, 39);
		d.tap(55, 26);
		assertTrue(d.waitFor("SEL_PAUSE", 3000));
		// The popup instance appears only once the UI thread has run.
		until(() -> PopupView.instance != null); // shown on the UI thread
		d.tap(290, 420); // no
		assertTrue(d.waitFor("SEL_POINT", 3000));
		assertNull(PopupView.instance);
		d.tap(185, 748);
		assertTrue(d.waitFor("SEL_WAIT", 3000));
		// 1.5 s into the wait before the pause.
		d.run(1500);
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);
		d.key(KeyEvent.KEYCODE_MENU);
		assertTrue(d.waitFor("SEL_PAUSE", 3000));
		int step = f.step;
		d.run(300);
		assertEquals(step, f.step); // the pause holds the wait
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(d.waitFor("SEL_WAIT", 3000));
		// The wait resumes where it stopped.
		assertTrue(f.step >= step);
		d.key(KeyEvent.KEYCODE_MENU);
		assertTrue(d.waitFor("SEL_PAUSE", 3000));
		d.run(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(d.waitFor("TitleScene", 3000));
		assertTrue(d.waitFor("LOGO_TITLE", 3000));
		// After the pause the title goes straight to LOGO_TITLE without passing LOGO_INIT.
		assertFalse(d.seen.subList(d.seen.indexOf("FishingScreen SEL_PAUSE"), d.seen.size()).contains("TitleScene LOGO_INIT"));
	}

	@Test
	public void theRareFishIsDrawnFromItsAnimationWhichRestartsWhenItEnds() throws Exception {
		dice.set.put(1000, 996);
		dice.set.put(2, 1);
		dice.set.put(5, 3);
		cast();
		card();
		// The first round's fish escapes; the card is left up for 300 ms to check the game thread
		// lives on.
		assertTrue("escaped", f.fish.escaped);
		d.run(300);
		assertTrue(GameEngine.gameThread.isAlive());
		d.tap(240, 400);
		assertTrue(d.waitFor("SEL_POINT", 3000));
		cast();
		// nextInt(1000) of 996 selects the rare index 16.
		assertEquals(16, f.fish.fishIndex);
		assertEquals("Serene (rare)", f.fish.fishName);
		assertEquals(SceneSizes.baseStrength[16], f.fish.strength);
		exhaust();
		d.tap(425, 748);
		card();
		assertEquals(R.raw.touchfishing_success, music());
		// Entry's private fields index and width are held in anim and repeats, reset under the
		// holder's monitor, then awaited at 1 and 3.
		Field anim = ObjectPool.Entry.class.getDeclaredField("index"), repeats = ObjectPool.Entry.class.getDeclaredField("width");
		anim.setAccessible(true);
		repeats.setAccessible(true);
		synchronized (d.holder()) {
			anim.setInt(f.sereneRecord, 0);
			repeats.setInt(f.sereneRecord, 0);
		}
		until(() -> anim.getInt(f.sereneRecord) == 1 && repeats.getInt(f.sereneRecord) == 3);
	}

	@Test
	public void spawnPullsExhaustionAndRegainFollowTheFishTable() throws Exception {
		// The whole table runs inside locked, so the game thread's frames do not move the fish
		// between writes.
		locked(() -> {
			FishingScreen.Hook h = f.fish;
			for (int i = 0; i <= 16; i++) {
				// Index 15 is skipped; every other index is spawned twice, with low and with top
				// dice.
				for (int top = 0; i != 15 && top < 2; top++) {
					dice.top = top == 1;
					// 996 selects the rare index 16; 0 leaves the choice to nextInt(15).
					dice.set.put(1000, i == 16 ? 996 : 0);
					dice.set.put(15, i);
					h.spawn();
					assertEquals(names[i], h.fishName);
					// Top dice give maxStrength(i) - 1, low dice the base strength; the score is
					// always strength × 50.
					assertEquals(dice.top ? d.game.engine.layout.maxStrength(i) - 1 : SceneSizes.baseStrength[i], h.strength);
					assertEquals(h.strength * 50, h.score);
				}
			}
			dice.top = false;
			dice.set.put(1000, 0);
			dice.set.put(15, 1);
			h.spawn();
			f.rod.reset();
			// a fish beyond the tip is pulled 30 px toward it, 60 when it swims that way: 5 strength each
			int[][] pulls = { { 300, 1, 0, 240 }, { 300, 2, 0, 270 }, { 200, 1, 0, 200 }, { 200, 2, 1, 260 }, { 200, 1, 1, 230 } };
			// Rows are x, biteState, direction (0 left, 1 right), expected x; e.g. {300, 2, 0,
			// 270} moves 30 px and takes 5 strength, while {200, 1, 0, 200} reels away from the
			// fish and changes neither.
			for (int[] p : pulls) {
				h.x = p[0];
				h.biteState = p[1];
				int strength = h.strength;
				if (p[2] == 0) f.rod.reelLeft();
				else f.rod.reelRight();
				assertEquals(p[3], (int) h.x);
				// An unmoved fish keeps its strength.
				assertEquals(p[0] == p[3] ? strength : strength - 5, h.strength);
			}
			// the line's end circles the fish
			h.degree = 0;
			h.updateRotation();
			assertEquals(h.y - 10, h.getY(), 1e-3);
		});
	}
}
