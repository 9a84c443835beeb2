/*
 * Runs the app end to end in the JVM. main sets the Robolectric option and the optional
 * credentials as system properties, runs the nested App class through JUnitCore and exits with 0
 * or 1. App's single test starts a local MashupServer, puts its URL in the property the client
 * factory reads, launches SplashScreen, and then walks through every activity that each screen
 * starts. For each screen it prints the visible texts, any dialog that is showing and any new
 * toast, and saves a PNG. settle runs the main looper between steps until no requests are in
 * flight.
 */
package com.melralor.mooestroudla;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mashupserver.MashupServer;
import com.melralor.mooestroudla.app.SplashScreen;
import com.melralor.zubron.ZubronFactory;
import com.melralor.zubron.api.Zubron;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the stand-in mashup server, then app.SplashScreen under Robolectric, following
 * each activity it starts; prints what every screen shows and saves it as target/start-N-NAME.png.
 * With a username and password it logs in from the public dashboard and follows to the dashboard.
 *
 *   mvn -o -q -B test-compile exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.melralor.mooestroudla.Start [-Dstart.username=ana.rojas -Dstart.password=ana2024]
 */
public class Start {

    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner, so the runner sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Positional arguments replace any -D values given for the same properties.
        if (args.length >= 2) {
            System.setProperty("start.username", args[0]);
            System.setProperty("start.password", args[1]);
        }
        // Failures print only as stack traces; the exit code is 1 if any failure occurred.
        Result result = new JUnitCore().run(App.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's runner gives the Android environment; this is the start, not a test. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h720dp")
    public static class App {

        /**
         * screen numbers the screens in the order they are printed and names the PNG files; toasts
         * counts the toasts already printed, so each toast is reported once.
         */
        private int screen;
        private int toasts;

        @Test
        public void start() throws Exception {
            MashupServer server = new MashupServer();
            // Set before any activity is built, so the URL is already in place when the app first
            // reads it.
            System.setProperty(ZubronFactory.URL_PROPERTY, server.start(0));
            System.out.println("Mashup server (stand-in) at " + server.url());

            // show settles, prints the splash and follows the activities it started, returning the
            // last one reached.
            Activity activity = show(Robolectric.buildActivity(SplashScreen.class).setup().get());
            String username = System.getProperty("start.username");
            // The login path runs only when a username is given and the landing screen has the
            // pager; its second page holds the enter button.
            if (username != null && activity.findViewById(R.id.viewpager) != null) {
                ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
                // Lets the pager lay out the page just selected before its button is looked up.
                settle();
                // onScreen is used because more than one page can hold minidash_login_btn, and
                // findViewById could return the copy on the page that is not shown.
                onScreen(activity.getWindow().getDecorView(), R.id.minidash_login_btn).performClick();
                activity = follow(activity);
            }
            // Reached directly or after the pager; the form fields are looked up in the same
            // activity after the click.
            if (username != null && activity.findViewById(R.id.minidash_login_img) != null) {
                activity.findViewById(R.id.minidash_login_img).performClick();
                settle();
                ((EditText) activity.findViewById(R.id.username_edit_text)).setText(username);
                ((EditText) activity.findViewById(R.id.password_edit_text)).setText(System.getProperty("start.password"));
                ((CheckBox) activity.findViewById(R.id.privacytoggle_v14)).setChecked(true);
                // Prints the filled form before sending it; texts shows the password as bullets.
                print(activity);
                activity.findViewById(R.id.login_btn).performClick();
                follow(activity);
            }
            // Stops the server started at the top of this test.
            server.stop();
        }

        /** Prints and saves the activity's screen, then follows every activity it started. */
        private Activity show(Activity activity) throws Exception {
            // Waits for pending requests so the first print shows their results.
            settle();
            print(activity);
            return follow(activity);
        }

        /** Follows every activity this one started, printing and saving each. */
        private Activity follow(Activity activity) throws Exception {
            // Settles first so activities started from request callbacks have been recorded.
            settle();
            Intent next;
            // activity is reassigned inside the loop, so each pass reads the intents started by
            // the newest activity and follows a chain of screens.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // An intent without a component, such as a link for a browser or a store, is
                // printed but not launched.
                if (next.getComponent() == null) {
                    System.out.println("-> opens outside the app: " + next.getAction() + " " + next.getData());
                    continue;
                }
                // The intent is passed to buildActivity so its extras reach the new activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                settle();
                print(activity);
            }
            return activity;
        }

        private void print(Activity activity) throws Exception {
            // The images that the screen asked for arrive (Picasso delivers them after a short delay).
            for (int i = 0; i < 50; i++) {
                // Each pass advances the main looper's clock by 20 ms and also sleeps 20 ms of
                // real time; 50 passes give about one second of each, so delayed posts and results
                // from background threads both get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            screen++;
            String name = activity.getClass().getSimpleName();
            System.out.println();
            // Activities that finished themselves, such as the splash, are labelled "(finished)".
            System.out.println("== Screen " + screen + ": " + name + (activity.isFinishing() ? " (finished)" : ""));
            View root = activity.getWindow().getDecorView();
            texts(root, "  ");
            // getLatestDialog is the latest dialog of the whole run, so isShowing filters out one
            // that was already dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  -- dialog:");
                texts(dialog.getWindow().getDecorView(), "    ");
            }
            // shownToastCount is cumulative; comparing it with toasts prints only a toast shown
            // since the last screen, and if several were shown, only the latest text appears.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
            }
            // A window that has not been laid out has zero size and gets no PNG.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Relative to the working directory, for example target/start-1-SplashScreen.png;
                // FileOutputStream throws if target does not exist.
                File png = new File("target/start-" + screen + "-" + name + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  [saved " + png.getPath() + "]");
            }
        }

        /** The view with this id that is on the screen (a pager keeps its other pages aside). */
        private View onScreen(View view, int id) {
            // getGlobalVisibleRect is false for a view with no part on screen, such as one on a
            // pager page that is not shown, so only a visible match is returned. The search is
            // depth first and stops at the first match.
            if (view.getId() == id && view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = onScreen(((ViewGroup) view).getChildAt(i), id);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private void texts(View view, String indent) {
            // Views not yet laid out (zero width) are still walked; laid-out views with nothing on
            // screen are skipped together with their children.
            if (view.getVisibility() != View.VISIBLE || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
                return;
            }
            if (view instanceof TextView) {
                TextView t = (TextView) view;
                String text = t.getText().toString().trim();
                if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    // Replaces every character with a bullet, so only the length of the password
                    // shows.
                    text = text.replaceAll(".", "•");
                }
                if (text.isEmpty() && t instanceof EditText && t.getHint() != null) {
                    // An empty EditText prints its hint in brackets, in the form "[hint]".
                    text = "[" + t.getHint() + "]";
                }
                if (!text.isEmpty()) {
                    // CheckBox is a TextView, so its text gets "[x] " or "[ ] " in front to show
                    // its state.
                    System.out.println(indent + (t instanceof CheckBox ? (((CheckBox) t).isChecked() ? "[x] " : "[ ] ") : "") + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Children keep the same indent, so the output is a flat list.
                    texts(group.getChildAt(i), indent);
                }
            }
        }

        private static void settle() {
            // Caps the wait at 20000 ms, which is 20 s.
            long end = System.currentTimeMillis() + 20000;
            do {
                // Runs at least once, then repeats every 10 ms while requests are in flight.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            } while (Zubron.inFlight() > 0 && System.currentTimeMillis() < end);
            // A final idle delivers callbacks posted when the last request finished; an interrupt
            // returns before this step.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
