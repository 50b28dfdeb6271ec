/*
 * The launcher intent is matched through the PackageManager, and the first match's class name is
 * loaded by reflection, so no activity class is named in the code. Native graphics mode lets the
 * decor view draw real pixels into the bitmap.
 */
package com.drarobex.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarobex.notes.testing.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program (not a test: its name does not end in Test, so normal runs skip it).
 * Starts the stand-in server, finds the MAIN/LAUNCHER activity through the PackageManager, starts
 * it, prints its view tree and saves a screenshot as launch.png in the build folder.
 * Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) throws when no launcher activity is declared; with several, the first returned is
        // used.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        main.setClassName(app, name);
        // setup runs the activity through create, start, post-create, resume and making it
        // visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
                .setup().get();
        // Runs tasks posted to the main looper, so views built after startup exist before the tree
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        printTree(root, "");

        // Width and height are at least 1 because createBitmap throws on zero, which a view that
        // was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(buildDir(), "launch.png");
        // try-with-resources closes the stream even if compression fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The build folder (target/ by default): the one holding test-classes/com/android/tools/test_config.properties. */
    private static File buildDir() throws Exception {
        File config = new File(LaunchApp.class.getClassLoader()
                .getResource("com/android/tools/test_config.properties").toURI());
        // Five steps up from the file: tools, android, com, test-classes, then the build folder.
        return config.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
    }

    private static void printTree(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids not defined in resources, such as ones generated at run time, make
            // getResourceEntryName throw, so the number is printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        // Any TextView subclass, buttons included, shows its text; empty text is left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level indents two more spaces, giving a depth-first outline.
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
