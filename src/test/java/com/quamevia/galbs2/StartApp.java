/*
 * Runs the app end to end under Robolectric with native graphics. It starts StandInServer with its
 * JSON data, launches the activity the manifest marks as launcher, and follows the next started
 * intent while each screen finishes itself. Once the main looper is idle, it prints every visible
 * text or hint in the final screen's view tree and renders the window to target/screen.png. The
 * server is stopped in finally whether or not any step throws.
 */
package com.quamevia.galbs2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.StandInServer;

/**
 * Starts the program (README, "Start the program"): the stand-in server, then the app from its
 * launcher activity, following the screens it forwards to; prints the texts the screen shows and
 * writes a picture of it to target/screen.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is up before any activity exists, so requests made during onCreate reach it.
        StandInServer server = new StandInServer(StandInServer.PORT, Paths.get("stubs/server/data.json")).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, launcherActivity(app.getPackageName()));
            Activity activity = open(intent);
            // Moves on only from a finishing activity that started an intent with a component; a
            // screen that stays open, or a forward with no component, ends the loop, and the last
            // opened activity is the one captured.
            while (activity.isFinishing() && (intent = shadowOf(app).getNextStartedActivity()) != null
                    && intent.getComponent() != null) {
                activity = open(intent);
            }
            // Runs work posted to the main thread, such as response callbacks and layout, before
            // the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(screen);
            // Sized from the decor view's laid-out width and height; Bitmap.createBitmap throws if
            // either is 0.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File("target", "screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * The activity whose intent filter in the manifest has MAIN and LAUNCHER.
     */
    private static String launcherActivity(String packageName) throws Exception {
        // The manifest path is relative, so it resolves against the working directory the test
        // runs in.
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            String filters = "";
            // Every descendant element's android:name is joined into one space-separated string,
            // covering each intent filter's actions and categories.
            NodeList names = activity.getElementsByTagName("*");
            for (int j = 0; j < names.getLength(); j++) {
                filters += ((Element) names.item(j)).getAttribute("android:name") + " ";
            }
            // The trailing space stops a longer name that merely begins with MAIN or LAUNCHER from
            // matching; the first activity in document order with both names anywhere below it is
            // chosen.
            if (filters.contains("android.intent.action.MAIN ") && filters.contains("android.intent.category.LAUNCHER ")) {
                String name = activity.getAttribute("android:name");
                // A name starting with a dot is relative, so .Splash in package a.b becomes
                // a.b.Splash; other names are used as written.
                return name.startsWith(".") ? packageName + name : name;
            }
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, so its views are
        // attached before any check.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no on-screen area, is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still print their
            // prompt.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
