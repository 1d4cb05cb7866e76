/*
 * Runs the render loop for GameEngine. Each pass locks the surface canvas, and when not paused,
 * with window focus and an active scene, it lets the scene handle queued events and update, then
 * scales the logical screen buffer onto the surface. Scene changes take two steps: switchEvent on
 * a live scene records the target as pendingEvent and calls endScene, which unloads the scene and
 * calls switchEvent again to build the next one. pause and resume forward to the scene and gate
 * drawing through renderState.
 */
package com.gh.touchfish;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import app.game.render.Canvas2;
import app.game.render.Input;
import app.game.render.Screen;

public class GameThread extends Thread {

    private SurfaceHolder surfaceHolder;
    public long frameStartTime, frameEndTime;
    /**
     * Milliseconds of the last pass plus one, so a pass under a millisecond still counts as 1;
     * totalFrameTime sums it from the last scene switch.
     */
    public static int frameTime = 1;
    public static long totalFrameTime;
    public boolean running, paused;
    public GameEngine gameView;
    public SceneEvent currentEvent;
    public SceneEvent pendingEvent;
    public int mode = 0;
    /**
     * Frames are drawn only while this is above 0: switchEvent and resume set it to 1, while pause
     * and a deferred switch set it to 0.
     */
    int renderState = 0;

    public Canvas2 screenBuffer;
    public Canvas2 lcdBuffer;
    public Handler handler;

    public GameThread(SurfaceHolder sh, GameEngine view) {
        super();
        gameView = view;
        surfaceHolder = sh;
        // fixedSize picks the first scene, EVT_INFO or EVT_LOGO. If the engine still holds a
        // scene, nothing new is built and the thread starts paused, so surfaceChanged resumes that
        // scene instead.
        if (gameView.fixedSize) {
            currentEvent = SceneEvent.EVT_INFO;
        } else {
            currentEvent = SceneEvent.EVT_LOGO;
        }

        pendingEvent = SceneEvent.EVT_NONE;
        paused = false;
        if(gameView.scene!=null){
            currentEvent = SceneEvent.EVT_NONE;
            pendingEvent = SceneEvent.EVT_NONE;
            paused = true;
        }
        setName(this.getClass().getName());
    }

    private void drawFrame(Canvas c) {
        gameView.scene.dispatchEvents();
        // The rest of the frame runs only when onUpdate returns true; otherwise the locked canvas
        // is posted without drawing.
        boolean animating = gameView.scene.onUpdate();

        if (animating) {
            Input input = gameView.input;

            // Buttons 0, 2 and 7 are cleared after each drawn frame, so a press lasts for one
            // update.
            Input.Button2[] buttons = input.buttons;
            if (buttons[0].pressed) {
                buttons[0].pressed = false;
            }

            buttons[2].pressed = false;

            if (input.buttons[7].pressed) {
                input.buttons[7].pressed = false;

            }

            // ready is one-shot: the scene raises it, and this copies the whole buffer into
            // lcdBuffer once and then lowers it.
            if(gameView.scene.ready){

                Log.d(this.toString(),"save lcd");
                gameView.scene.ready=false;
                lcdBuffer.copyFrom(screenBuffer, 0, 0, Screen.width, Screen.height);
            }

            // Scaling happens through the two rects, for example a 480x800 source drawn onto a
            // 1080x1920 destination.
            c.drawBitmap(screenBuffer.bitmap, new Rect(0, 0, Screen.width, Screen.height),
                    new Rect(0, 0, gameView.screenWidth, gameView.screenHeight),
                    screenBuffer.paint);

        }
    }


    public void endScene(int val1, int val2, int val3, int val4) {
        Log.d(gameView.scene+"End Scene error","emd =");
        if (gameView.scene != null) {
            try {
                gameView.scene.onUnload();
                System.gc();
            } catch (Exception e) {
                Log.d(gameView.scene+"End Scene error","e ="+e);
            }
        }
        gameView.scene = null;


        // null and EVT_NONE both mean nothing is queued, so ending a scene without a target stops
        // the loop. With a target, switchEvent now finds no scene and builds it, and pendingEvent
        // is cleared afterwards.
        if (pendingEvent != null && pendingEvent != SceneEvent.EVT_NONE) {
            switchEvent(pendingEvent);
            pendingEvent = null;

            System.gc();

        } else {
            setRunning(false);
        }

    }



    public void stop(int val1, int val2, int val3, int val4) {
        setRunning(false);
    }

    /**
     * Pauses the simulation.
     */
    public void pause(int val1, int val2, int val3, int val4) {
        // Repeated calls are ignored, so the scene's onPause runs once per pause.
        if (paused) {
            return;
        }
        if (gameView.scene != null) {
            gameView.scene.onPause();
        }
        renderState = 0;
        paused = true;


    }

    /**
     * Resumes from a pause.
     */
    public void resume(int val1, int val2, int val3, int val4) {
        if (!paused) {
            return;
        }
        if (gameView.scene != null) {
            gameView.scene.onResume();
        }
        renderState = 1;
        paused = false;

    }

    /**
     * Example: with TitleScene active, switchEvent(EVT_GAME1) stores GAME1 and calls endScene,
     * which unloads TitleScene and calls back here with no scene, so FishingScreen is built.
     */
    public void switchEvent(SceneEvent evt) {
        if (gameView.scene != null) {
            renderState = 0;

            System.out.println(gameView.scene + " Running init-=--------------" + evt);
            pendingEvent = evt;
            endScene(0, 0, 0, 0);
            return;
        }
        if(evt == null){
            System.out.println(gameView.scene + " evt null-=--------------" + evt);
            return;
        }
        else{
            System.out.println(gameView.scene + " Running init-=--------------" + evt+" max="+Runtime.getRuntime().maxMemory()/1048576L);

        }

        currentEvent = evt;
        // Only these five events build a scene. Afterwards the scene gets the surface holder,
        // totalFrameTime restarts, and renderState turns drawing back on.
        switch (evt) {
        case EVT_MAINMENU:
            gameView.scene = new TitleScene2(gameView,handler);
            break;
        case EVT_LOGO:
                gameView.scene = new TitleScene(gameView,handler);
            break;
        case EVT_GAME1:
            gameView.scene = new FishingScreen(gameView,handler);
            break;
        case EVT_EVENT:
            gameView.scene = new GameScene2(gameView, handler);
       
            break;
        case EVT_INFO:
            gameView.scene = new misc.InfoScene(gameView,handler);
            break;

        }

        gameView.scene.surfaceHolder = surfaceHolder;
        totalFrameTime = 0;
        renderState = 1;
    }

    @Override
    public void finalize() {
        System.out.println("------------end finally mem");
    }

    public void setRunning(boolean bRun) {

        this.running = bRun;
    }

    public void onSurfaceSize(int width, int height) {
    }

    @Override
    public void run() {

        Canvas c = surfaceHolder.lockCanvas();
        if (c != null) {
            c.setBitmap(screenBuffer.bitmap);
            surfaceHolder.unlockCanvasAndPost(c);
        }

        while (running) {
            try {
                frameStartTime = System.currentTimeMillis();
                c = surfaceHolder.lockCanvas(null);

                synchronized (surfaceHolder) {

                    // continue inside try still runs finally, so the locked canvas is posted on
                    // every pass, paused or not.
                    if (paused) {
                        Thread.yield();
                        continue;
                    }
                    if (MainGame.windowFocused && renderState > 0) {
                        drawFrame(c);
                    }
                    frameTime = (int) ((frameEndTime = System.currentTimeMillis()) - frameStartTime + 1);
                    totalFrameTime += frameTime;
                }
            } catch (Exception e) {
                // Any exception from a frame is logged and ends the loop.
                running = false;
                Logger.getLogger(this.toString()).log(Level.SEVERE, null, e);
            } finally {

                if (c != null) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }

            }


        }
    }

    public enum SceneEvent {

        EVT_NONE, EVT_LOGO, EVT_MAINMENU, EVT_EVENT, EVT_NETWORK, EVT_SELECTGAME, EVT_GAME1, EVT_GAME2, EVT_GAME3, EVT_GAME4, EVT_INFO, EVT_END, EVT_MAX
    }
}
