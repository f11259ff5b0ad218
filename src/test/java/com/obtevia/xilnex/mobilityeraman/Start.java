/*
 * Runs the app's launcher activity once under Robolectric against a fresh StubServer and prints a
 * text dump of its screen. The launcher is looked up through the package manager, loaded by class
 * name and built with setup. Its visible text views are then printed depth-first. The server is
 * stopped in finally, even if a step throws.
 */
package com.obtevia.xilnex.mobilityeraman;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start: `mvn -q test -Dtest=Start`. Starts the server stand-in, points the app at it,
 * launches the manifest's launcher activity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start();
        try {
            TestSupport.useServer(server);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Takes the first activity that answers MAIN with LAUNCHER in this package; an empty
            // result throws IndexOutOfBoundsException.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, new Intent().setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();
            // The condition is already true, so this only runs the main looper's pending work once
            // before printing.
            TestSupport.waitFor("the screen", () -> true);
            System.out.println("Server stand-in at " + server.getBaseUrl());
            System.out.println("Screen: " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * A view that is not visible is skipped together with its whole subtree. A text view is
     * labelled field if it is an EditText, button if it is clickable, and text otherwise. A view
     * without an id shows "-", and a hint is printed when there is one.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            System.out.println("  " + kind + " #" + id + ": \"" + text.getText() + "\""
                    + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
