/*
 * Runs the app under Robolectric with native graphics as a program, not as a check. It builds a
 * Host on a data folder and prints its backend URL. It then launches SplashActivity with a
 * launcher intent and waits until MainActivity's channel grid has items and child views. Next it
 * prints the activity, the fragment tagged "Main" and every visible text, and saves a PNG of the
 * window. host.stop runs last, and only if nothing before it threw.
 */
package com.callerix.now.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.activities.MainActivity;
import com.callerix.now.activities.SplashActivity;
import com.callerix.now.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start of the app under Robolectric, the host: it serves a data folder from the backend
 * replacement, launches the launcher activity, runs the app until its home screen shows the
 * channels, then prints the screen and writes a screenshot. Not a test: the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        // The folder comes from the system property "data", which a -Ddata=... argument can set;
        // without it, the relative path stubs/backend/data is used.
        Host host = new Host(new File(System.getProperty("data", "stubs/backend/data")));
        System.out.println("Backend replacement at " + host.server().baseUrl());
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Waits up to 60 seconds. Both counts must be above zero: the adapter must have items and
        // the grid must have created child views for them, so the screenshot shows tiles.
        host.waitFor("the home screen with its channels", 60000, () -> {
            Activity top = host.top();
            View grid = top instanceof MainActivity ? top.findViewById(R.id.channels_grid) : null;
            return grid != null && ((AdapterView<?>) grid).getCount() > 0 && ((ViewGroup) grid).getChildCount() > 0;
        });

        MainActivity main = (MainActivity) host.top();
        // findFragmentByTag gives null when no fragment has the tag "Main", and the print two
        // lines down would then throw NullPointerException.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("Main");
        System.out.println("Activity: " + main.getClass().getName());
        System.out.println("Fragment: " + fragment.getClass().getName());
        View root = main.getWindow().getDecorView();
        System.out.println("Text on the screen:");
        printText(root);

        // The bitmap takes the decor view's current size; Bitmap.createBitmap throws
        // IllegalArgumentException when the width or height is zero, so the window must already be
        // laid out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        File file = new File("target/start-screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        host.stop();
    }

    /**
     * Walks the tree depth-first and prints the non-empty text of every visible TextView,
     * subclasses included. An invisible or gone view is skipped together with its whole subtree.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
