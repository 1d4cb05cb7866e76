/*
 * Hosts the game on a drawing surface and owns its shared state. The constructor loads saved
 * player data, or writes defaults when none exist. surfaceCreated marks the lifecycle as ready.
 * surfaceChanged sizes the logical buffers through initGraphics, then starts or resumes the shared
 * static GameThread. surfaceDestroyed stops and joins that thread. Key and touch input is only
 * queued onto the current scene, which the thread dispatches on its next frame. release tears
 * everything down, and does nothing unless initGraphics has run.
 */
package com.gh.touchfish;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.logging.Level;
import java.util.logging.Logger;

import app.game.render.Canvas2;
import app.game.render.ChangeTracker;
import app.game.render.Input;
import engine.InputEvent;
import app.game.render.MathUtil;
import app.game.render.Screen;
import app.game.render.SineInterpolator;
import app.game.render.SocketClient;
import app.game.render.SoundManager;

public class GameEngine extends Screen {

    /**
     * Static, so it outlives a single engine instance; surfaceChanged reuses it while it is alive,
     * and surfaceDestroyed sets it to null after joining.
     */
    public static GameThread gameThread;
    public String versionName = "1.0.0";
    public PlayerData saveData;


    String gameId = "gh_touchfish";

    public SpritePool assets;
    public GameScene scene;

    public misc.SaveStore saveStore;
    public View overlayView;
    public SceneSizes layout;

   /**
    * When false, initGraphics draws on a fixed 480x800 logical buffer; the instance field
    * fixedSize below is read by the GameThread constructor to choose the first scene.
    */
   public static boolean useFixedSize;
    public boolean fixedSize = true;

    String country = null;
    /**
     * Set by initGraphics and cleared by release; initGraphics returns early while it is true, and
     * release returns early while it is false.
     */
    public boolean initialized = false;
    public MainGame activity;

    public GameEngine(Context context, AttributeSet attrs, MainGame main) {
        super(context, attrs);

        this.context = context;
        activity = main;
        this.attrs = attrs;
        holder = getHolder();
        holder.addCallback(this);

        saveData = new PlayerData();
        input = new Input();
        gameThread = new GameThread(this.getHolder(), this);

        assets = new SpritePool();
        mathUtil = new MathUtil();
        interpolator = new SineInterpolator();
        soundManager = new SoundManager(this.context);
        saveStore = new misc.SaveStore(this.context, gameId);
        saveStore.open();
        PlayerData data = null;
        versionName = this.context.getString(R.string.touchfishing_app_ver);
        try {

            // A null result means no save exists yet, so the defaults below are written at once
            // and later launches load them.
            data = saveStore.load();

            if (data == null) {
                data = saveData;
                data.lastRank = -1;
                data.musicOn = 1;
                data.speed = 1.0f;
                data.showHints = 1;
                data.difficultyLevel = 0;
                data.lastStage = 0;
                data.playerName = "";
                data.appVersion = versionName;
                saveStore.save(data);
            } else {
                // The placeholder built at the top of the constructor is released before the
                // loaded record replaces it.
                saveData.release();
                saveData = data;
            }
            data = null;
        } catch (Exception ex) {
            Logger.getLogger(GameEngine.class.getName()).log(Level.SEVERE, null, ex);
        }
        // This sits outside the try, so the store is closed whether loading succeeded or not.
        saveStore.close();
        socketClient = new SocketClient(main);

        this.setDrawingCacheEnabled(true);

          layout = new SceneSizes(this);
        Log.d(this.toString(),"INIT ");
        // Screen.width stays 0 until initGraphics sets it; setScreenSize divides by it, so
        // setScreenSize must run after initGraphics.
        Screen.width = 0;
        screenWidth = 0;
    }

    /**
     * endScene runs first and unloads the scene itself, so the block below only handles a scene
     * still set afterwards. Each resource is released and then nulled, and clearing initialized
     * makes a second call return at once.
     */
    public void release() {
        if (!initialized) {
            return;
        }

        overlayView = null;
        if (gameThread != null) {
            gameThread.endScene(0, 0, 0, 0);
        }
         if(scene!=null){
               scene.pendingEvents.clear();
            scene.pendingEvents = null;
            scene.onUnload();
        }
        scene = null;
        if (changeTracker != null) {
        	changeTracker.clearCallback();
        }
        changeTracker = null;

        if (assets != null) {
            assets.clearAll();
            assets = null;
        }
        if (soundManager != null) {
            soundManager.release();
            soundManager = null;
        }

        if (socketClient != null) {
            socketClient.close();
            socketClient = null;
        }
        if (canvas != null) {
            canvas.release();
        }
        canvas = null;
        if (lcdCanvas != null) {
            lcdCanvas.release();
        }
        lcdCanvas = null;
        interpolator = null;
        initialized = false;
    }

    public void setupAds(final String title, final String msg) {
        // Posting makes the activity call run on the UI thread, as Android view code requires,
        // whichever thread calls this.
        activity.runOnUiThread(new Runnable() {
            public void run() {
            	 activity.setupAds(title,msg);
            }
        });
    }

	public void showDialog(final int id, final String title,final String message) {
    	dialogTitle = title;
    	dialogMessage = message;
        // Calling removeDialog before showDialog makes the Activity build the dialog again instead
        // of reusing its cached instance.
        activity.runOnUiThread(new Runnable() {
            public void run() {
        		activity.removeDialog(id);
        		activity.showDialog(id);
            }
        });
    }


    public void onExit(int value) {
        activity.showPopup();
    }



    /**
     * Each ratio is the physical size over the logical size; with the 480x800 buffer and a
     * 1080x1920 screen, ratioX is 2.25 and ratioY is 2.4.
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        float scaleX = (float) width / (float) Screen.width;
        float scaleY = (float) height / (float) Screen.height;
        ratioX = scaleX;
        ratioY = scaleY;

        Log.d(this.toString(), width + "_INIT_" + height);
    }

    public void initGraphics(int width, int height) {
        // Returning while initialized keeps the existing buffers when the surface changes again;
        // only release clears the flag.
        System.gc();
        if (initialized) {
            return;
        }
        Screen.width = width;
        screenWidth = width;
        Screen.height = height;
        screenHeight = height;

        // Without a fixed size the game draws on a 480x800 buffer that is scaled to the screen.
        if (!useFixedSize) {
            Screen.width = 480;
            Screen.height = 800;

        }
        float scaleX = (float) width / (float) Screen.width;
        float scaleY = (float) height / (float) Screen.height;
        ratioX = scaleX;
        ratioY = scaleY;

        centerX = Screen.width / 2;
        centerY = Screen.height / 2;

        // Two buffers of the logical size: canvas is drawn every frame, and lcdCanvas receives a
        // copy of it whenever the scene raises its ready flag in GameThread.drawFrame.
        canvas = new Canvas2(new Canvas(), 0, 0, Screen.width, Screen.height);
        lcdCanvas = new Canvas2(new Canvas(), 0, 0, Screen.width, Screen.height);
        canvas.setContext(context);
        lcdCanvas.setContext(context);
        frameCache = canvas.newFrameSequence();
        dataCache = canvas.newGroupQueue();
        // The second argument is true when musicOn is not positive according to
        // MathUtil.isPositive.
        canvas.configure(false, !MathUtil.isPositive(saveData.musicOn));

        // Stored settings are applied here: speed is passed as the volume, and showHints switches
        // vibration on or off.
        soundManager.setVolume(saveData.speed);
        soundManager.setVibrateEnabled(MathUtil.isPositive(saveData.showHints));


        clipRect = canvas.getClipRect();
        baseColor = canvas.getColor();
        initialized = true;

        if (changeTracker == null) {
            changeTracker = new ChangeTracker(canvas);
        }
        changeTracker.setPending(0xff000000);
    }

    /**
     * This only clears the running flag; the loop exits at its next check, and surfaceDestroyed
     * waits for that with join.
     */
    public void stopThread() {
        if (gameThread == null) {
            return;
        }


        if (gameThread.isAlive()) {
            gameThread.running = false;
            System.gc();
            Log.d(this.toString(), "thread close" + gameThread);
        }
        if (gameThread.isAlive()) {
            System.out.println("th live!!!. ^^;");
        } else {
            gameThread.running = false;
            System.gc();
            Log.d(this.toString(), "thread close" + gameThread);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Both presses and releases are queued as KEY events carrying the action and the key code,
        // then still passed to the superclass handler.
        if (scene != null) {
            scene.addEvent(
                    new InputEvent(InputEvent.Type.KEY, msg.getAction(),
                            keyCode, keyCode));

        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        if (scene != null) {
            scene.addEvent(
                    new InputEvent(InputEvent.Type.KEY, msg.getAction(),
                            keyCode, keyCode));


        }
        return super.onKeyUp(keyCode, msg);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture, so Android keeps delivering the following move and up
        // events to this view.
        if (scene != null) {
            scene.addEvent(new InputEvent(event));

        }
        return true;
    }

    public void setDisplay(Display d) {
        display = d;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(this.toString(), "Change"+MainGame.lifecycleState);
        // surfaceCreated sets lifecycleState to 0, so any other value skips setup.
        if(MainGame.lifecycleState != 0){
            return;
        }
        initGraphics(width, height);

        // There are three cases. With no thread, one is created. A live thread is resumed if
        // paused and then left alone, because a Java thread can be started only once. A finished
        // thread is replaced.
        if (gameThread == null) {
            gameThread = new GameThread(this.getHolder(), this);
        } else {
            if (gameThread.isAlive()) {
                if (gameThread.paused) {
                    gameThread.resume(0, 0, 0, 0);
                    gameThread.setRunning(true);
                }

                return;
            } else {
                gameThread = null;
                gameThread = new GameThread(this.getHolder(), this);
            }
        }
        // A new thread must get the buffers before start, because its run method uses screenBuffer
        // straight away.
        gameThread.screenBuffer = canvas;
        gameThread.lcdBuffer = lcdCanvas;
        // A thread built while a scene still exists starts paused and resumes that scene.
        // Otherwise switchEvent builds the first scene chosen by the GameThread constructor, and
        // nothing is drawn until it sets renderState.
        if (gameThread.paused) {
            gameThread.resume(0, 0, 0, 0);
            gameThread.setRunning(true);
            gameThread.start();
        } else {

            if (gameThread.running) {
                System.out.println("what????");

                    gameThread.resume(0, 0, 0, 0);

                return;
            } else {
                gameThread.setRunning(true);
                gameThread.start();
                gameThread.switchEvent(gameThread.currentEvent);

            }
        }
        gameThread.onSurfaceSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(this.toString(), "Create");
        MainGame.lifecycleState =0;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
         Log.d(this.toString(), MainGame.lifecycleState+"__Destroy"+gameThread);
        boolean retry = true;
         // The loop body runs once: finally clears the thread and the flag even when join throws
         // or gameThread is already null.
         while (retry) {
                      try {
                           stopThread();
                            gameThread.join();
                       } catch (Exception e) {
                       } finally {
                             gameThread = null;
                             retry = false;

                       }
              }

    }

}
