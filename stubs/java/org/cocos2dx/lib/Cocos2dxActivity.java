/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not in this repository). It loads the
 * game's native library the way cocos2d-x does, shows the view from onCreateView, and keeps a GL
 * thread queue that whoever drives the game runs with runGLTasks().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private static final ConcurrentLinkedQueue<Runnable> glTasks = new ConcurrentLinkedQueue<>();

    static {
        try {
            System.loadLibrary("game");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Cocos2dxActivity", "the game library is not loaded", e);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    public void runOnGLThread(Runnable runnable) {
        glTasks.add(runnable);
    }

    /** Runs what was queued for the GL thread, as the engine's render loop does each frame. */
    public static void runGLTasks() {
        Runnable task;
        while ((task = glTasks.poll()) != null) {
            task.run();
        }
    }
}
