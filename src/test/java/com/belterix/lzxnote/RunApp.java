/*
 * Launches the app through its launcher intent with the local SchoolServer running. It then lets
 * AppStart's timed hand-off fire, opens the activity AppStart started, and prints that screen's
 * visible view tree to standard output. Nothing is asserted, so the printed tree is the only
 * result.
 */
package com.belterix.lzxnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does: the launcher activity, with the replacement server running, and
 * prints the screen it lands on. Run with {@code mvn -B test -Dtest=RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(AppStart.class, launch).setup().get();
        // Moves the main looper's clock 1.5 s. StartLoginTest shows AppStart starts its next
        // screen between 1400 and 1500 ms, so this lets that delayed start run.
        TestSupport.idleFor(1500);
        // follow() builds and sets up whatever AppStart started, and throws an AssertionError if
        // it started nothing.
        screen = TestSupport.follow(screen);
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // The return comes before the recursion, so an invisible or gone view hides its whole
        // subtree as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            // Only the entry name is printed, such as "btn_login" for R.id.btn_login.
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint=\"" + text.getHint() + "\"" : "");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so the nesting depth shows as indentation.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
