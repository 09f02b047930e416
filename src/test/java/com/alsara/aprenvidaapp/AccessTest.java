/*
 * Robolectric test of the launcher screen when the access server cannot be reached. It checks that
 * the launch intent targets AccessActivity and shows the version. It then checks that submitting a
 * key shows the progress bar, ends in an error toast with the bar hidden, and starts no other
 * screen. The test sends the HTTP request to an unreachable local proxy, and the @After method
 * clears those properties so other tests connect normally.
 */
package com.alsara.aprenvidaapp;

import static com.alsara.aprenvidaapp.Screens.app;
import static com.alsara.aprenvidaapp.Screens.click;
import static com.alsara.aprenvidaapp.Screens.idle;
import static com.alsara.aprenvidaapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void launcherShowsVersionAndStaysClosedWithoutTheAccessServer() throws Exception {
        // The access server is not here: its request goes to a port on this machine where nothing listens
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(AccessActivity.class.getName(), launch.getComponent().getClassName());
        Activity access = Robolectric.buildActivity(AccessActivity.class, launch).setup().get();
        // Matches the versionName of the test build.
        assertEquals("V1.0", text(access, R.id.appversionTV));

        ((EditText) access.findViewById(R.id.text1)).setText("clave");
        click(access, R.id.access_button);
        assertEquals(View.VISIBLE, access.findViewById(R.id.progress_bar).getVisibility());
        // Polls for up to 200 × 50 ms, about 10 seconds, running the main looper each time so the
        // request's callback can post its toast.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }

        assertEquals("Error de conexión, inténtelo otra vez.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, access.findViewById(R.id.progress_bar).getVisibility());
        // No screen was started, so access was not granted.
        assertNull(shadowOf(access).getNextStartedActivity());
    }
}
