/*
 * Android activity that hosts the game engine view, ads, dialogs and ranking screens. onCreate
 * either builds a new GameEngine or reuses one passed on by onRetainNonConfigurationInstance, then
 * initGameView places it in gameLayout inside rootLayout, above a 50dp strip. The static
 * lifecycleState is shared by all instances: onCreate finishes a new instance while it is
 * non-zero, and pause, save, retain and destroy each set it. Dialogs and the popup report choices
 * back to the game by pressing input slot 5 with a code. setupAds installs either an AdMob banner
 * with an interstitial or a web view.
 */
package com.gh.touchfish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gh.jranking.RankActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.MissingResourceException;

import ads.unit.AdUnitIds;
import engine.BaseActivity;
import app.game.render.PopupView;

public class MainGame extends BaseActivity {

	// 0: running, 1: paused, 3: kept across a configuration change, -1: being destroyed
	public static int lifecycleState;

	public static String LOG_TAG = "TOUCHFISH";
	public static boolean windowFocused;
	public static boolean adsEnabled = true;
	public static Toast exitToast;

	public GameEngine engine; //game
	public FrameLayout rootLayout; // root layout holding the game and the ads
	public FrameLayout gameLayout; // main layout for game and other controls

	WebView webView;
	AdView adView;

	boolean adToggle = true; // show and hide the banner periodically
	int adVisibleMillis = 0; // time the banner stays shown
	int adHiddenMillis = 0; // time the banner stays hidden
	int adTimer = 0;

	Thread adThread;
	public LayoutInflater inflater;

	InterstitialAd interstitialAd;
	AdRequest.Builder adRequestBuilder;
	Handler handler;
	private boolean exitPending = false;
	public Uri photoUri;
	public Display display;

	/**
	 * Takes the engine from the retained map under "worker", the same key
	 * onRetainNonConfigurationInstance uses. It returns true when nothing was retained, and clears
	 * the map once the engine is read.
	 */
	private boolean restoreState() {
		Object data = getLastNonConfigurationInstance();
		boolean first = true;
		if (data != null) {
			HashMap<String, Object> params = (HashMap<String, Object>) data;
			engine = (GameEngine) params.get("worker");
			Log.d(toString(), "restore!!!" + GameEngine.gameThread);
			first = false;
			params.clear();
		}
		return first;
	}

	@Override
	public void resumeGame() {
		// Resumes the game thread only if one exists, then re-lays out the engine and marks the
		// state as running.
		if (GameEngine.gameThread != null) GameEngine.gameThread.resume(0, 0, 0, 0);
		engine.requestLayout();
		Log.d(LOG_TAG, " create resume in");
		lifecycleState = 0;
	}

	/**
	 * Source 1 launches the camera, writing to a <millis>.jpg file in tmp_ and keeping its Uri in
	 * photoUri. Source 2 picks from internal images. Any other source returns without launching.
	 * The source doubles as the request code.
	 */
	void pickImage(int source) {
		Intent intent = null;
		switch (source) {
			case 1:
				File dir;
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				String path = String.valueOf(System.currentTimeMillis()) + ".jpg";
				dir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/tmp_/");
				// If the folder is missing and cannot be created, no intent is started.
				if (!dir.exists() && !dir.mkdirs()) {
					Log.d("file", "not mkdir");
					return;
				}

				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp_/", path);
				photoUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

				break;
			case 2:
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				break;
			default:
				return;
		}
		startActivityForResult(intent, source);
	}

	public void showPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Yes sends code 1000 and no or root sends 1001, each through slot 5, before the
				// popup is dismissed.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case R.id.cpop_yes:
								engine.input.buttons[5].pressed = true;
								engine.input.buttons[5].code = 1000;
								PopupView.instance.dismiss();
								break;

							case R.id.cpop_no:
							case R.id.cpop_root:
								engine.input.buttons[5].pressed = true;
								engine.input.buttons[5].code = 1001;

								PopupView.instance.dismiss();
								break;
						}
					}
				};

				PopupView.getInstance(BaseActivity.appContext, R.drawable.touchfishing_ui_popup_big, R.drawable.touchfishing_ui_ext_pop, R.drawable.touchfishing_pop_yes, R.drawable.touchfishing_pop_no, handler).show(gameLayout);
			}
		});
	}

	void submitScore(String gid, String ver, int tid, int uid, String nick, int score, int level, String cmt, String ckey, String cval) {
		// Request code 11 makes onActivityResult store the returned NICK and UID and then open the
		// ranking view. The extra ckey is added only when it is non-null.
		Intent intent = new Intent(this, RankActivity.class);
		intent.putExtra("TYPE", 1);
		intent.putExtra("GID", gid);
		intent.putExtra("VER", ver);
		intent.putExtra("TID", tid);
		intent.putExtra("UID", uid);
		intent.putExtra("NICK", nick);
		intent.putExtra("CMT", cmt);
		intent.putExtra("IP", "ranking.example");
		intent.putExtra("PORT", 8081);
		intent.putExtra("ORT", 1);
		intent.putExtra("SCORE", score);
		intent.putExtra("LV", level);

		if (ckey != null) intent.putExtra(ckey, cval);

		startActivityForResult(intent, 11);
	}

	@Override
	public Display getDisplay() {
		return display;
	}

	public void startAdToggleThread() {
		// At most one toggle thread runs, and an interrupt ends it.
		if (adThread != null) return;
		adThread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break; // exit when thread is interrupted
					}
					// While no banner exists or toggling is off, the timer does not advance.
					if (adView == null || (!adToggle)) continue;
					adTimer += 1000;
					// A switch happens only once the current phase has lasted longer than its
					// limit, and only a switch resets the timer. With adVisibleMillis 5000, the
					// shown banner stays through ticks 1000 to 5000 and is hidden at 6000, when
					// the timer returns to 0.
					if (rootLayout.indexOfChild(adView) == -1 && adTimer > adHiddenMillis) showBanner();
					else if (rootLayout.indexOfChild(adView) != -1 && adTimer > adVisibleMillis) hideBanner();
					else continue;
					adTimer = 0;
				}
			}
		});

		adThread.start();
	}

	public void destroyWebView() {
		// Once webView is null, repeated calls do nothing.
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(false);
			webView.stopLoading();
			webView.clearFormData();
			webView.clearHistory();
			webView.clearMatches();
			webView.clearSslPreferences();
			webView.clearView();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
	//--ads-----------

	public void exitWithAd(boolean showAd) {
		// With showAd set and an interstitial loaded, finish waits until the ad is clicked,
		// dismissed or fails to show. Otherwise the activity finishes at once.
		if (showAd && interstitialAd != null) {
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdClicked() {
					Log.d(BaseActivity.TAG, "Ad was clicked.");
					finish();
				}

				@Override
				public void onAdDismissedFullScreenContent() {
					Log.d(BaseActivity.TAG, "Ad dismissed fullscreen content.");
					interstitialAd = null;
					finish();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					Log.e(BaseActivity.TAG, "Ad failed to show fullscreen content.");
					interstitialAd = null;
					finish();
				}

				@Override
				public void onAdImpression() {
					Log.d(BaseActivity.TAG, "Ad recorded an impression.");
				}

				@Override
				public void onAdShowedFullScreenContent() {
					Log.d(BaseActivity.TAG, "Ad showed fullscreen content.");
				}
			});
			showInterstitial();
			return;
		}
		finish();
	}

	void openRanking(String gid, String ver, int tid, int uid, String nick, String tkey, String tval) {
		// Type 0 opens the ranking view. Request 10 has no case in onActivityResult, so its result
		// only reaches super.
		Intent intent = new Intent(this, RankActivity.class);
		intent.putExtra("TYPE", 0);
		intent.putExtra("GID", gid);
		intent.putExtra("VER", ver);
		intent.putExtra("TID", tid);
		intent.putExtra("UID", uid);
		intent.putExtra("NICK", nick);
		intent.putExtra("IP", "ranking.example");
		intent.putExtra("PORT", 8081);
		intent.putExtra("ORT", 1);
		if (tkey != null) intent.putExtra(tkey, tval);
		startActivityForResult(intent, 10);
	}

	public void initGameView() {
		// A non-null country works as a run-once guard, which is why onCreate nulls it before
		// reusing a retained engine.
		if (engine.country != null) {
			return;
		}
		try {
			String country = "";
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// From API level N the first configured locale is used, and on older versions
					// the single configuration locale.
					country = this.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getISO3Country();
				} else {
					country = this.getApplicationContext().getResources().getConfiguration().locale.getISO3Country();
				}
			} catch (MissingResourceException e) {
				// A region with no three-letter code (XK, 001) leaves the country empty.
				Log.d(null, e + " country");
			}
			engine.country = country;

			gameLayout.addView(engine);
			// The game area is the display minus the strip. If dp returns 150, a 1080 by 1920
			// display gives a 1080 by 1770 game area.
			int adStripHeight = BaseActivity.dp(this, 50);
			rootLayout.addView(gameLayout, display.getWidth(), display.getHeight() - adStripHeight);
			engine.setScreenSize(display.getWidth(), display.getHeight() - adStripHeight);
		} catch (Exception e) {
			Log.d(null, e + " create error");
		}
	}

	void openUrl(String url) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	public void loadInterstitial() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new load starts only while no ad is held. adRequestBuilder must already exist,
				// and setupAds creates it right before calling this.
				if (interstitialAd == null) {
					InterstitialAd.load(appContext, AdUnitIds.instance.getInterstitialAdUnitId(), adRequestBuilder.build(), new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd ad) {
							// The interstitialAd reference will be null until
							// an ad is loaded.
							interstitialAd = ad;
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							interstitialAd = null;
						}
					});
				}
			}
		});
	}

	public void showInterstitial() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The null check runs on the UI thread, where the load callbacks also set the
				// field.
				if (interstitialAd != null) interstitialAd.show(MainGame.this);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// getting scores
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			case 11:
				engine.saveData.playerName = data.getStringExtra("NICK");
				engine.saveData.lastRank = data.getIntExtra("UID", -1);
				engine.saveStore.open();
				engine.saveStore.save(engine.saveData);
				engine.saveStore.close();

				int TID = data.getIntExtra("TID", 0);
				openRanking(engine.gameId, engine.versionName, TID, engine.saveData.lastRank, engine.saveData.playerName, "BGID", "2131230887");
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any non-zero state turns the new instance away. onDestroy sets the state back to 0 at
		// its end, so the instance created after a configuration change is accepted.
		if (lifecycleState != 0) {
			System.out.println("add new activity" + lifecycleState);
			finish();
			return;
		}

		new AdUnitIds();


		BaseActivity.sessionKey = "";
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		rootLayout = new FrameLayout(this);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);

		gameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams gameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
		gameLayout.setLayoutParams(gameParams);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(rootLayout);
		// This must run before the engine null check below, so that a retained engine is reused
		// rather than replaced.
		restoreState();
		lifecycleState = 0;

		inflater = (LayoutInflater) this.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		if (engine == null) {
			engine = new GameEngine(this.getApplicationContext(), null, this);
			engine.setFocusable(true);
			engine.fixedSize = false;
			initGameView();
		} else {
			// The retained engine goes into this instance's new layout (its run-once guard is
			// cleared) and serves this instance from now on.
			engine.context = this.getApplicationContext();
			engine.activity = this;
			engine.country = null;
			initGameView();
			Log.d(null, "rest canvas");
		}

		// Handed out by getGameHandler. Message 0 shows the String in obj, and 1 and 2 start a
		// camera capture or an image pick.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						showMessage(getApplicationContext(), (String) msg.obj);
						break;
					case 1:
						pickImage(1);
						break;
					case 2:
						pickImage(2);
						break;
					default:
						break;
				}
				Log.d("act", "handle msg = " + msg.toString());
				super.handleMessage(msg);
			}
		};
		lifecycleState = 0;

		Log.d(null, "start on create" + GameEngine.gameThread);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Ids 2 and 10 answer OK with code 11002 on slot 5, and 10 also stops the game thread and
		// finishes. Id 0 answers 1000 or 1001 as the popup does. Id 9 can open updateUrl. Id 100
		// and unknown ids build dialogs without buttons.
		switch (id) {
			case 2:
				builder.setTitle(engine.dialogTitle).setMessage(engine.dialogMessage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						engine.input.buttons[5].pressed = true;
						engine.input.buttons[5].code = 11002;
						dialog.dismiss();
					}
				}).setCancelable(false);
				break;
			case 9:
				builder.setTitle(engine.dialogTitle).setMessage(engine.dialogMessage);
				builder.setPositiveButton(R.string.touchfishing_update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						openUrl(engine.updateUrl);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.touchfishing_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setCancelable(false);
				break;
			case 10:
				builder.setTitle(engine.dialogTitle).setMessage(engine.dialogMessage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						engine.input.buttons[5].pressed = true;
						engine.input.buttons[5].code = 11002;
						dialog.dismiss();
						if (GameEngine.gameThread != null) GameEngine.gameThread.stop(0, 0, 0, 0);
						finish();
					}
				}).setCancelable(false);
				break;
			case 100:
				builder.setTitle(R.string.touchfishing_pause_info).setMessage(R.string.touchfishing_pause_info);
				break;
			case 0:
				builder.setTitle(R.string.touchfishing_pause_info).setMessage(R.string.touchfishing_pause_info);
				builder.setPositiveButton(R.string.touchfishing_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						engine.input.buttons[5].pressed = true;
						engine.input.buttons[5].code = 1000;
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.touchfishing_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						engine.input.buttons[5].pressed = true;
						engine.input.buttons[5].code = 1001;
						dialog.dismiss();
					}
				}).setCancelable(false);
				break;
		}
		return builder.create();
	}

	/**
	 * lifecycleState stays -1 during teardown and returns to 0 at the end, so the next onCreate is
	 * not turned away. engine.release runs only while rootLayout is non-null, and rootLayout is
	 * nulled right after, so a repeated call skips it; an engine retained for the next instance
	 * (a configuration change) is not released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		inflater = null;
		lifecycleState = -1;

		isFinishing();
		Log.d(null, " create destroy in");

		if (gameLayout != null) gameLayout.removeAllViews();
		if (rootLayout != null) {
			if (!isChangingConfigurations()) engine.release();
			rootLayout.removeAllViews();
			rootLayout.destroyDrawingCache();
			rootLayout = null;
		}
		// The ad and web views are torn down whether or not rootLayout was still set.
		destroyWebView();
		if (adView != null) {
			adView.destroy();
		}
		adView = null;
		interstitialAd = null;
		adRequestBuilder = null;
		gameLayout = null;

		System.gc();
		lifecycleState = 0;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Without a scene the back key is left unhandled.
		if (engine.scene == null && keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press while the exit toast is still pending stops the game thread and
			// finishes. Below API level R, a toast view that is no longer shown cancels the
			// pending exit first.
			if (exitPending && exitToast != null) {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					View view = exitToast.getView();
					if (view != null && !view.isShown()) {
						exitToast = null;
						exitPending = false;
					}
				}
				if (exitPending) {
					if (GameEngine.gameThread != null) {
						GameEngine.gameThread.stop(0, 0, 0, 0);
					}
					exitWithAd(false);
				}
			}
			// A first press shows the exit toast and arms the exit. From API level R, a callback
			// disarms it when the toast hides.
			if (!exitPending) {
				if (exitToast == null) {
					exitToast = Toast.makeText(this, R.string.touchfishing_exit_info, Toast.LENGTH_LONG);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						exitToast.addCallback(new Toast.Callback() {
							@Override
							public void onToastHidden() {
								super.onToastHidden();
								exitToast = null;
								exitPending = false;
							}

							@Override
							public void onToastShown() {
								super.onToastShown();
							}
						});
					}
				}
				exitToast.show();
				exitPending = true;
			}
			return false; // false - not handle further
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		// Every key release is forwarded to the engine and reported as consumed.
		engine.onKeyUp(keyCode, event);
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the activity paused and pauses the shared game thread if it exists.
		lifecycleState = 1;
		if (GameEngine.gameThread != null) GameEngine.gameThread.pause(0, 0, 0, 0);
		Log.d(LOG_TAG, " create pause in");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(LOG_TAG, " create rest in");
		lifecycleState = 0;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Log.d(null, " onRetainNonConfigurationInstance in");
		HashMap<String, Object> hmap = new HashMap<String, Object>();
		// The engine passes to the next instance under the key that restoreState reads, and state
		// 3 marks the handover.
		hmap.put("worker", engine);
		Log.d(null, "worker save " + GameEngine.gameThread);
		lifecycleState = 3; // device rotation
		return hmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(LOG_TAG, " create save in");
		// The game thread is paused here as well, covering a save without a preceding onPause.
		if (GameEngine.gameThread != null) GameEngine.gameThread.pause(0, 0, 0, 0);
		lifecycleState = 1;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
	}

	void showBanner() { // add ads
		// The membership test runs on the calling thread, which may be the toggle thread, while
		// the add itself is posted to the UI thread.
		if (rootLayout.indexOfChild(adView) == -1) {
			runOnUiThread(new Runnable() {
				public void run() {
					rootLayout.addView(adView);
				}
			});
		}
	}

	void hideBanner() { // remove ads
		// As in showBanner, only the removal is posted to the UI thread.
		if (rootLayout.indexOfChild(adView) != -1) {
			runOnUiThread(new Runnable() {
				public void run() {
					rootLayout.removeView(adView);
				}
			});
		}
	}

	// a null url sets up the AdMob banner, otherwise the url is shown in a web view
	void setupAds(String rep, String purl) {
		// The AdMob branch replaces any existing banner with one anchored bottom-centre, then
		// prepares the builder that loadInterstitial needs. Otherwise rep is loaded in a web view
		// that is display-wide and as tall as the strip.
		AdRequest adRequest = null;
		int adStripHeight = BaseActivity.dp(this, 50);
		if (rep == null) { //admob
			adVisibleMillis = 0;
			adHiddenMillis = 0;
			if (adView != null) {
				// The old banner is detached before it is destroyed, so rootLayout never keeps a
				// destroyed view.
				if (rootLayout.indexOfChild(adView) != -1) rootLayout.removeView(adView);
				adView.destroy();
				adView = null;
			}

			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AdUnitIds.instance.getBannerAdUnitId());

			adRequest = new AdRequest.Builder().build();
			adView.setAdListener(new BannerAdListener());

			adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			rootLayout.addView(adView);
			adView.requestFocus();
			adView.loadAd(adRequest);
			if (adVisibleMillis > 0) startAdToggleThread();
			adRequestBuilder = new AdRequest.Builder();
			loadInterstitial();
			return;
		} else {
			webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(rep);
			rootLayout.addView(webView, display.getWidth(), adStripHeight);
		}
	}

	public android.os.Handler getGameHandler() {
		return handler;
	}

	//-------------------

	class BannerAdListener extends AdListener {
		/**
		 * When an ad loads, the banner is removed and re-added, which moves it to the last child
		 * of rootLayout. A FrameLayout draws its last child on top, so the banner sits above the
		 * game layout.
		 */
		int retries = 0;

		@Override
		public void d() {

		}

		@Override
		public void onAdLoaded() {
			rootLayout.removeView(adView);
			rootLayout.addView(adView);
		}

		@Override
		public void m() {

		}
	}
}
