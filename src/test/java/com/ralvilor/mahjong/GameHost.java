package com.ralvilor.mahjong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;

import gms.nativeBridge.NativeBridge;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: launches MJGameActivity and plays the C++ game's side of the
 * bridge. Lines that reach the game are "callback COOKIE json", "event NAME json" and
 * "message NAME json" (Cocos2dxHelper.received).
 */
public final class GameHost {
    public final ActivityController<MJGameActivity> controller;
    public final MJGameActivity activity;

    private GameHost(Intent intent) {
        Cocos2dxHelper.received.clear();
        controller = Robolectric.buildActivity(MJGameActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    public static GameHost launch() {
        return new GameHost(new Intent(Intent.ACTION_MAIN));
    }

    public static GameHost launch(Intent intent) {
        return new GameHost(intent);
    }

    /** NativeBridge.call, then lets the main looper and the GL thread run. */
    public String call(String name, String argsJson) {
        String reply = NativeBridge.call(name, argsJson);
        settle();
        return reply;
    }

    /** NativeBridge.callAsync; the answer comes later as "callback COOKIE json" (see callback). */
    public String callAsync(String name, String argsJson, int cookie) {
        String reply = NativeBridge.callAsync(name, argsJson, cookie);
        settle();
        return reply;
    }

    /** A cocos2d-x method of the activity, called by name through AndroidNDKHelper. */
    public void ndk(String method, String argsJson) throws Exception {
        AndroidNDKHelper.receiveCppMessage(method, argsJson);
        settle();
    }

    /** The json of the last callback with this cookie, or null. */
    public String callback(int cookie) {
        return last("callback " + cookie + " ");
    }

    /** The json of the last event with this name, or null. */
    public String event(String name) {
        return last("event " + name + " ");
    }

    /** The json of the last message to the game with this name, or null. */
    public String message(String name) {
        return last("message " + name + " ");
    }

    public List<String> received() {
        return new ArrayList<>(Cocos2dxHelper.received);
    }

    /** Runs the main looper and the GL queue until both are empty. */
    public void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cocos2dxActivity.runGLTasks();
        }
    }

    /** Like settle, but first waits (up to the timeout) for a line with this prefix, for work on background threads. */
    public String await(String prefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        String found;
        while ((found = last(prefix)) == null && System.currentTimeMillis() < end) {
            settle();
            Thread.sleep(20);
        }
        return found;
    }

    private String last(String prefix) {
        String found = null;
        for (String line : Cocos2dxHelper.received) {
            if (line.startsWith(prefix)) {
                found = line.substring(prefix.length());
            }
        }
        return found;
    }
}
