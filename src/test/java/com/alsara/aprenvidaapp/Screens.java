package com.alsara.aprenvidaapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Drives the app's screens under Robolectric as a person and the next screen would. */
final class Screens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task already posted on the paused main looper, so its effects show before the
        // next check.
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper's clock forward and runs each delayed task that falls due within that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // setup() runs the activity up to resumed. Idling then lets work posted during those
        // callbacks finish.
        idle();
        return controller;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void clickText(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen that the activity started last, with its class checked. */
    static Intent next(Activity activity, Class<?> screen) {
        // Each call takes the intent off the queue, so two calls check two separate starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + ", got " + intent,
                intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(ActivityController<? extends Activity> caller, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        // The platform delivers a result before onResume, so the caller is paused before the
        // result and resumed after it.
        caller.pause();
        shadowOf(caller.get()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        caller.resume();
        idle();
    }

    /** Whether the view shows whole in the window once its screen has scrolled it into sight. */
    static boolean shownWhole(View view) {
        // Asks any scrolling parent to bring the whole view into sight at once, without animation.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        Rect seen = new Rect();
        // A visible rectangle smaller than the view means part of it is clipped.
        return view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void register(String name, String surname, String gender) {
        AprenvidaPreferences.saveUserName(app(), name);
        AprenvidaPreferences.saveUserSurname(app(), surname);
        // A fixed birth date, in milliseconds, so the profile has all four fields.
        AprenvidaPreferences.saveUserBirthDate(app(), 315532800000L);
        AprenvidaPreferences.saveUserGender(app(), gender);
    }

    /**
     * A mail app that answers both mailto and sending any type, as AprenvidaExcel looks for. Also makes
     * FileProvider forget the folders it kept from an earlier test's app: each test's app has new ones.
     */
    static void installMailApp() throws Exception {
        // Reaches the private static cache by reflection, since FileProvider offers no way to
        // clear it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.mail";
        info.activityInfo.name = "org.example.mail.Compose";
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null)), info);
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), info);
    }

    /** The file attached to a mail intent, straight or inside the chooser. */
    static Uri attachment(Intent mail) {
        if (Intent.ACTION_CHOOSER.equals(mail.getAction())) {
            // A chooser carries the real send intent in EXTRA_INTENT.
            mail = mail.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        }
        // The class-taking getParcelable methods exist only from API 33.
        return mail.getExtras().getParcelable(Intent.EXTRA_STREAM, Uri.class);
    }

    static byte[] read(Uri uri) throws Exception {
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Header and row of the mailed CSV, each split into trimmed fields. */
    static List<List<String>> csv(Uri uri) throws Exception {
        // The mailed file is read as UTF-16LE, and only the header and the first data row are
        // used.
        String[] lines = new String(read(uri), StandardCharsets.UTF_16LE).split("\n");
        return Arrays.asList(fields(lines[0]), fields(lines[1]));
    }

    private static List<String> fields(String line) {
        // The -1 limit keeps trailing empty fields, so an empty last column still has an entry.
        return Arrays.asList(line.trim().split("\\s*;\\s*", -1));
    }

    /** The value under the header's column, from the given occurrence of that name on. */
    static String column(List<List<String>> csv, String name, int occurrence) {
        int index = -1;
        for (int i = 0; i <= occurrence; i++) {
            // For header [A, B, A] and occurrence 1, the first pass finds 0 and the second
            // searches [B, A] and finds 1 + 0 + 1 = 2. A missing name throws.
            index = csv.get(0).subList(index + 1, csv.get(0).size()).indexOf(name) + index + 1;
        }
        return csv.get(1).get(index);
    }

    /** Answers each well-being question shown with the rating that the list gives for it. */
    static void answer(BienestarActivity screen, Integer... ratings) {
        for (int question = 0; question < ratings.length; question++) {
            // Ratings start at 1. Question 2 with rating 3 presses the view with id 202.
            screen.findViewById(question * 100 + ratings[question] - 1).performClick();
        }
    }

    /** Runs one sub-test of 10 lights: R presses the right button, W the wrong one, T lets it time out. */
    static void lights(TiempoReaccion_Test_Activity screen, int testNumber, String plan) {
        for (char step : plan.toCharArray()) {
            idleFor(1500);
            ImageView light = screen.findViewById(R.id.imageView1);
            boolean green = shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.luz_verde;
            // In test 0 only green has a button, and red's right answer is no press, so R on red
            // waits it out. Test 1 maps green to button1, and test 2 swaps the buttons.
            int right = testNumber == 0 ? (green ? R.id.button1 : 0) : (green == (testNumber == 1) ? R.id.button1 : R.id.button2);
            int button = step == 'T' ? 0 : step == 'R' ? right : (right == R.id.button1 ? R.id.button2 : R.id.button1);
            if (button == 0) {
                // Waits past the light's time so it counts as timed out.
                idleFor(2500);
            } else {
                // The screen times the press with the real clock
                try {
                    // The press is timed with the real clock, so this pause keeps each measured
                    // time above zero.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                screen.findViewById(button).performClick();
            }
        }
        idle();
    }

    /** Runs the three reaction-time sub-tests from the instructions screen, one plan each. */
    static void reactionTest(ActivityController<TiempoReaccion_Instrucciones_Activity> instructions, String... plans) {
        // Each sub-test opens a new test screen, and its number comes from the intent rather than
        // the loop.
        for (int testNumber = 0; testNumber < 3; testNumber++) {
            click(instructions.get(), R.id.buttonStart);
            Intent started = next(instructions.get(), TiempoReaccion_Test_Activity.class);
            TiempoReaccion_Test_Activity screen = Robolectric.buildActivity(TiempoReaccion_Test_Activity.class, started).setup().get();
            lights(screen, started.getIntExtra("testNumber", -1), plans[testNumber]);
            back(instructions, started, screen);
        }
    }
}
