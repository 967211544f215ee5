package com.ralvilor.mahjong;

import gms.nativeBridge.NativeBridge;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MJGameActivity under Robolectric and plays the C++ game's part from a session
 * file (the one argument, or standard input), one JSON object a line:
 * {"call": NAME, "args": {...}}, {"async": NAME, "args": {...}, "cookie": N} or
 * {"ndk": METHOD, "args": {...}}. It prints "reply NAME json" for each call and async call, and the
 * game side prints "callback N json", "event NAME json" and "message NAME json" as they arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("session", args.length > 0 ? args[0] : "-");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        String session = System.getProperty("session", "-");
        GameHost host = GameHost.launch();
        try (BufferedReader reader = new BufferedReader("-".equals(session)
                ? new InputStreamReader(System.in) : new FileReader(session))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                JSONObject step = new JSONObject(line);
                String args = step.has("args") ? step.getJSONObject("args").toString() : "{}";
                if (step.has("call")) {
                    String name = step.getString("call");
                    System.out.println("reply " + name + " " + NativeBridge.call(name, args));
                } else if (step.has("async")) {
                    String name = step.getString("async");
                    int cookie = step.getInt("cookie");
                    System.out.println("reply " + name + " " + NativeBridge.callAsync(name, args, cookie));
                    host.await("callback " + cookie + " ", 1000);
                } else if (step.has("ndk")) {
                    host.ndk(step.getString("ndk"), args);
                }
                host.settle();
            }
        }
        host.settle();
    }
}
