/*
 * Runs the app from its launcher intent inside Robolectric and follows each activity it starts,
 * printing every screen's class name and visible texts and saving a drawing of it as a numbered
 * PNG. main runs the single test through JUnitCore, prints failure traces and exits with 0 or 1.
 * start boots LocalServer and the SIP service, then repeatedly passes started intents to show(),
 * skipping intents without a component, for at most ten screens. show builds the activity, idles
 * the main looper, walks the view tree with collectTexts and draws the decor view into the file.
 */
package com.veltebex.topkeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.linphone.LinphoneService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.LocalServer;

/**
 * The start command (README): launches the app the way Android does, from the manifest's launcher activity, in
 * Robolectric, with the local server stand-in running; prints each screen that opens (its activity and visible texts)
 * and saves a PNG of it under target/screens/. Not a test: surefire's name patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Lets the class run as a plain program; exit status 1 means some test failed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Screens shown so far; it numbers the PNG files and caps the loop at ten, so a screen that
     * keeps starting another cannot loop forever.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.start(app);
        // What the system does with the app's startService of the SIP service at start-up.
        Robolectric.buildService(LinphoneService.class).create();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null && screens < 10) {
            show(intent);
            // Gives each screen 1500 ms of main-looper time so timed hand-overs, such as the
            // splash moving on, can fire before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            intent = shadowOf(app).getNextStartedActivity();
            // Intents for system screens (e.g. the permission dialog) have no component of this app.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("   (asks the system: " + intent.getAction() + ")");
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent) throws Exception {
        // The activity class is loaded by name from the intent's component, which the skipping
        // loop in start() ensures is set.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling again lets posted work finish, so the texts and the drawing show the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        screens++;
        System.out.println("== Screen " + screens + ": " + type.getSimpleName());
        System.out.print(texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, a third screen of class Act_Login is saved as 03-Act_Login.png.
        File png = new File(dir, String.format("%02d-%s.png", screens, type.getSimpleName()));
        // Each side is at least 1 pixel, so a view that was never laid out still gives a bitmap
        // that can be created.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + png.getPath() + ")");
    }

    /**
     * Depth-first walk: an invisible view hides its whole subtree, and an empty EditText is
     * printed as its hint in brackets, marked as a field.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                out.append("   ").append(tv instanceof EditText ? "field: " : "").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
