/*
 * Stand-in for the cocos2d-x engine's helper (the engine is not in this repository). The native
 * stand-in (stubs/native/game.c) and AndroidNDKHelper hand what reaches the game to it: it prints
 * each line and keeps it for whoever drives the game.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxHelper {
    /** Every line that reached the game side, in order: "callback N json", "event NAME json", "message NAME json". */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }

    public static void onNativeCallback(String cookie, String json) {
        receive("callback " + cookie + " " + json);
    }

    public static void onNativeEvent(String name, String json) {
        receive("event " + name + " " + json);
    }

    public static void onMessage(String name, String json) {
        receive("message " + name + " " + json);
    }

    private static void receive(String line) {
        System.out.println(line);
        received.add(line);
    }
}
