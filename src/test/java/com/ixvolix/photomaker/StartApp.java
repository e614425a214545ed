/*
 * Runs the app from its launcher entry the way a user would, taking each next screen from the
 * intent the previous one started and chaining open, a looper idle and snap for every screen. find
 * and findByWord locate the button to press, first by resource id and then by its visible text.
 * Each step asserts, so a screen that fails to hand over stops the run with a message naming that
 * step.
 */
package com.ixvolix.photomaker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.ixvolix.photomaker.utils.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): launches the manifest's launcher activity through the
 * Application as Android would, lets the splash hand over to the home screen and writes a PNG of
 * each screen it reaches to target/start/, printing the app's log. With -Dbutton=NAME (a home
 * button's id such as editbt, or its word such as Collage) it presses that button and writes the
 * screen it opens too. What it does for the host: it grants the permissions a user would allow and
 * fills the device's media store with three photos it makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative path, so the PNGs land under the directory the test runs from; snap creates it on
     * first use.
     */
    private static final File OUT = new File("target/start");

    @Test
    public void start() throws Exception {
        // Sends the android.util.Log output that Robolectric captures to standard output, so the
        // app's log appears alongside the START lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device's photos: a media store holding three pictures made here.
        TestMediaStore.register();
        // The photo files live in the app's files directory under DCIM; mkdirs does nothing when
        // the directory already exists.
        File photos = new File(app.getFilesDir(), "DCIM");
        photos.mkdirs();
        for (int i = 1; i <= 3; i++) {
            TestMediaStore.addPhoto(app, photos, "photo" + i + ".jpg", 1700000000L + i);
        }
        // Resolves the manifest's MAIN/LAUNCHER activity; null means the manifest declares none.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity splash = open(launch);
        snap(splash, "1-splash");
        // Advances the main looper's clock by two seconds so a delayed handover from the splash
        // gets to run before its started intent is read.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash did not hand over", next);
        Activity home = open(next);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        snap(home, "2-home");
        // Without -Dbutton, or with an empty value, the run ends after the home screenshot.
        String button = System.getProperty("button");
        if (button == null || button.isEmpty()) {
            return;
        }
        View target = find(home.getWindow().getDecorView(), button, home);
        assertNotNull("no home button named " + button, target);
        target.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent pressed = shadowOf(home).getNextStartedActivity();
        assertNotNull(button + " opened no screen", pressed);
        System.out.println("START: " + button + " -> " + pressed);
        Activity screen = open(pressed);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        snap(screen, "3-" + button);
    }

    /**
     * Builds whatever activity the intent names and passes the intent through; visible() attaches
     * its window so snap can measure and draw its views.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("START: opening " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * getIdentifier returns 0 for an unknown id name, and a known id may not be on this screen, so
     * both cases fall back to a text search from the decor view.
     */
    private static View find(View view, String name, Activity activity) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id != 0 && activity.findViewById(id) != null) {
            return activity.findViewById(id);
        }
        return findByWord(view, name);
    }

    /**
     * Depth-first search for the first TextView whose text equals the word, ignoring case. From
     * there it climbs to the nearest clickable ancestor, since a label often sits inside a
     * clickable container. If no ancestor is clickable, it stops at the topmost View ancestor,
     * whose parent is not a View.
     */
    private static View findByWord(View view, String word) {
        if (view instanceof TextView && word.equalsIgnoreCase(((TextView) view).getText().toString())) {
            View clickable = view;
            while (clickable != null && !clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByWord(group.getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void snap(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A window not yet laid out has zero size, and createBitmap rejects zero dimensions, so
        // the window is first measured and laid out at the display size.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        OUT.mkdirs();
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: wrote " + file.getPath());
    }
}
