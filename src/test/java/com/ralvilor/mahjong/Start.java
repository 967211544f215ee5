package com.ralvilor.mahjong;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gms.nativeBridge.NativeBridge;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: launches MJGameActivity under Robolectric and plays the C++ game's part from a session
 * file (the one argument, or standard input), one JSON object a line:
 * {"call": NAME, "args": {...}}, {"async": NAME, "args": {...}, "cookie": N} or
 * {"ndk": METHOD, "args": {...}} or {"tap": LABEL}. It prints "reply NAME json" for each call and
 * async call, and the game side prints "callback N json", "event NAME json" and "message NAME json" as
 * they arrive. The device is a player's phone: Play services and the Play Store are installed, and the
 * app was installed from the Play Store. After each step it prints what reached the screen:
 * "started json" for each activity started and "dialog json" for each dialog opened.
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
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addPackage("com.google.android.gms");
        packages.addPackage("com.android.vending");
        packages.setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        GameHost host = GameHost.launch();
        int dialogsPrinted = printScreen(host, 0);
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
                } else if (step.has("tap")) {
                    tap(step.getString("tap"));
                }
                host.settle();
                dialogsPrinted = printScreen(host, dialogsPrinted);
            }
        }
        host.settle();
    }

    /**
     * Prints the activities started since the last call and the dialogs opened after the first
     * dialogsPrinted; returns how many dialogs have been printed.
     */
    private static int printScreen(GameHost host, int dialogsPrinted) throws Exception {
        ShadowActivity activity = shadowOf(host.activity);
        List<String> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = activity.getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            JSONObject line = new JSONObject().put("action", intent.getAction()).put("data", intent.getDataString())
                    .put("package", intent.getPackage());
            if (intent.getComponent() != null) {
                line.put("component", intent.getComponent().flattenToShortString());
            }
            if (next.requestCode >= 0) {
                line.put("requestCode", next.requestCode);
            }
            started.add("started " + line);
        }
        // The shadow gives the latest start first.
        Collections.reverse(started);
        started.forEach(System.out::println);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogsPrinted, dialogs.size())) {
            List<String> texts = new ArrayList<>();
            JSONArray buttons = new JSONArray();
            for (TextView view : shownTexts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                if (view instanceof Button) {
                    buttons.put(view.getText().toString());
                } else {
                    texts.add(view.getText().toString());
                }
            }
            JSONObject line = new JSONObject();
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                line.put("title", String.valueOf(alert.getTitle())).put("text", String.valueOf(alert.getMessage()));
            } else if (!texts.isEmpty()) {
                // A dialog of the app's own views: its first text is the title.
                line.put("title", texts.get(0)).put("text", String.join("\n", texts.subList(1, texts.size())));
            }
            System.out.println("dialog " + line.put("buttons", buttons));
        }
        return dialogs.size();
    }

    /** The player taps the button with this label in the dialog on top. */
    private static void tap(String label) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!dialogs.get(i).isShowing()) {
                continue;
            }
            for (TextView view : shownTexts(dialogs.get(i).getWindow().getDecorView(), new ArrayList<>())) {
                if (view instanceof Button && label.equals(view.getText().toString())) {
                    view.performClick();
                    return;
                }
            }
            break;
        }
        System.out.println("error tap " + JSONObject.quote(label) + ": no button with this label in the dialog on top");
    }

    /** The shown text views under this view (buttons included) with text, in layout order. */
    private static List<TextView> shownTexts(View view, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                shownTexts(group.getChildAt(i), found);
            }
        }
        return found;
    }
}
