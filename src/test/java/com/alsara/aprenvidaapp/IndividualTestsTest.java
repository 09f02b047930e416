/*
 * Robolectric tests of single tests opened from the individual test list: reaction time with its
 * three sub-tests, the shortened reaction run, acute and chronic well-being, and the fatigue
 * scale. Every test registers a user first and opens its screen through open(), which also checks
 * the current test code saved in preferences. The screens are driven through Screens helpers, and
 * the tests then read preferences and the CSV attached to the mail intent. Acute well-being fills
 * row 0 and chronic well-being fills row 1 under the same column names. The fatigue test installs
 * Gmail and moves the default time zone to check the hour written in the mail.
 */
package com.alsara.aprenvidaapp;

import static com.alsara.aprenvidaapp.Screens.answer;
import static com.alsara.aprenvidaapp.Screens.app;
import static com.alsara.aprenvidaapp.Screens.attachment;
import static com.alsara.aprenvidaapp.Screens.click;
import static com.alsara.aprenvidaapp.Screens.column;
import static com.alsara.aprenvidaapp.Screens.csv;
import static com.alsara.aprenvidaapp.Screens.next;
import static com.alsara.aprenvidaapp.Screens.register;
import static com.alsara.aprenvidaapp.Screens.start;
import static com.alsara.aprenvidaapp.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class IndividualTestsTest {

    @Before
    public void registerUser() {
        // The space in the surname later appears as a hyphen in the CSV, as "García-López".
        register("Ana", "García López", AprenvidaPreferences.GENDER_WOMAN);
    }

    /** Opens a test from the individual test list and checks that it was stored as the current test. */
    private static Intent open(int button, int testCode, Class<?> screen) {
        // A new list screen is built on each call.
        TestIndividualActivity tests = start(TestIndividualActivity.class, new Intent()).get();
        click(tests, button);
        assertEquals(testCode, AprenvidaPreferences.getCurrentTest(app()));
        // Returns the intent the list started, so the caller can build the test screen from it.
        return next(tests, screen);
    }

    @Test
    public void reactionTimeScoresThreeSubtestsAndMailsThem() throws Exception {
        Screens.installMailApp();
        ActivityController<TiempoReaccion_Instrucciones_Activity> instructions =
                start(TiempoReaccion_Instrucciones_Activity.class, open(R.id.button2, AprenvidaUtils.TEST_REACTIONTIME, TiempoReaccion_Instrucciones_Activity.class));

        // The first sub-test is left once, then all three are run
        click(instructions.get(), R.id.buttonStart);
        Intent leftIntent = next(instructions.get(), TiempoReaccion_Test_Activity.class);
        TiempoReaccion_Test_Activity left = start(TiempoReaccion_Test_Activity.class, leftIntent).get();
        // Leaving and confirming returns to the instructions with no result, before all three
        // sub-tests are run.
        left.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Screens.back(instructions, leftIntent, left);
        // Ten lights per sub-test; 'R' is a right answer and any other letter counts as wrong.
        Screens.reactionTest(instructions, "RRRRRRRRRR", "RRRRRRRRWT", "RRRRRRRRRW");
        assertEquals("ENVIAR", text(instructions.get(), R.id.buttonStart));
        click(instructions.get(), R.id.buttonStart);

        ArrayList<Integer> expected = new ArrayList<>();
        // Builds 30 values in sub-test order: "RRRRRRRRWT" gives eight 1s and then 0, 0.
        for (String plan : new String[]{"RRRRRRRRRR", "RRRRRRRRWT", "RRRRRRRRRW"}) {
            for (char step : plan.toCharArray()) {
                expected.add(step == 'R' ? 1 : 0);
            }
        }
        assertEquals(expected, AprenvidaPreferences.getReactionOkResults(app()));
        List<Integer> times = AprenvidaPreferences.getReactionTimeResults(app());
        // Indices 10 to 19 belong to the second sub-test: index 18 is its ninth light, a 'W' with
        // a recorded time, and index 19 is the 'T' light, whose time is 0.
        assertTrue(times.get(18) > 0 && times.get(18) <= 500);
        assertEquals(0, (int) times.get(19));

        Intent mail = shadowOf(instructions.get()).getNextStartedActivityForResult().intent;
        List<List<String>> csv = csv(attachment(mail));
        assertEquals("1", column(csv, "TRSimple_1_Acierto", 0));
        assertEquals("0", column(csv, "TRComp_9_Acierto", 0));
        // The CSV column for the ninth light of the second sub-test carries the same time as index
        // 18.
        assertEquals(String.valueOf(times.get(18)), column(csv, "TRComp_9_ms", 0));
        assertEquals("0", column(csv, "TRInt_10_Acierto", 0));
        shadowOf(instructions.get()).receiveResult(mail, Activity.RESULT_OK, null);
        assertEquals("Gracias!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fastReactionTimeRunsTwoLightsAndPadsTheRest() {
        // With the fast setting, two lights "RW" give [1, 0] and the other eight places are filled
        // with 99999.
        AprenvidaPreferences.saveFastTest(app(), true);
        Intent intent = new Intent().putExtra("testNumber", 1);
        TiempoReaccion_Test_Activity screen = start(TiempoReaccion_Test_Activity.class, intent).get();
        Screens.lights(screen, 1, "RW");

        assertTrue(screen.isFinishing());
        ArrayList<Integer> results = shadowOf(screen).getResultIntent().getIntegerArrayListExtra("results");
        assertEquals(Arrays.asList(1, 0, 99999, 99999, 99999, 99999, 99999, 99999, 99999, 99999), results);
    }

    @Test
    public void acuteWellBeingAsksForEveryAnswerThenMailsBothScales() throws Exception {
        Screens.installMailApp();
        BienestarActivity rating = start(BienestarActivity.class, open(R.id.button4, AprenvidaUtils.TEST_ACUTEWELLBEING, BienestarActivity.class)).get();
        assertEquals("BIENESTAR Y VITALIDAD AGUDO", text(rating, R.id.titleTV));
        assertEquals("SIGUIENTE", text(rating, R.id.okButton));

        // Only eight of the nine questions are answered, so an alert appears and the page keeps
        // its 9 questions, two child views each.
        answer(rating, 1, 2, 3, 4, 5, 1, 2, 3);
        click(rating, R.id.okButton);
        assertEquals("Por favor, conteste a todas las preguntas", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(9 * 2, ((LinearLayout) rating.findViewById(R.id.questions_layout)).getChildCount());

        answer(rating, 1, 2, 3, 4, 5, 1, 2, 3, 4);
        click(rating, R.id.okButton);
        assertEquals("ENVIAR", text(rating, R.id.okButton));
        assertEquals(7 * 2, ((LinearLayout) rating.findViewById(R.id.questions_layout)).getChildCount());
        answer(rating, 7, 6, 5, 4, 3, 2, 1);
        click(rating, R.id.okButton);

        // The 16 answers from both pages, in order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 1, 2, 3, 4, 7, 6, 5, 4, 3, 2, 1), AprenvidaPreferences.getAcuteWellBeingResults(app()));
        Intent mail = shadowOf(rating).getNextStartedActivityForResult().intent;
        // Without Gmail, the chooser offers the mail apps
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The package registered by Screens.installMailApp.
        assertEquals("org.example.mail", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        List<List<String>> csv = csv(attachment(mail));
        assertEquals("1", column(csv, "Alegre", 0));
        assertEquals("4", column(csv, "Infeliz", 0));
        assertEquals("1", column(csv, "A_tope_de_energia", 0));
        // Acute results leave row 1 empty; the chronic test fills row 1 instead.
        assertEquals("", column(csv, "Alegre", 1));
    }

    @Test
    public void chronicWellBeingGoesToItsOwnColumns() throws Exception {
        Screens.installMailApp();
        BienestarActivity rating = start(BienestarActivity.class, open(R.id.button5, AprenvidaUtils.TEST_CHRONICWELLBEING, BienestarActivity.class)).get();
        assertEquals("BIENESTAR Y VITALIDAD CRÓNICO", text(rating, R.id.titleTV));
        answer(rating, 5, 5, 5, 5, 1, 1, 1, 1, 1);
        click(rating, R.id.okButton);
        answer(rating, 7, 1, 7, 7, 7, 7, 7);
        click(rating, R.id.okButton);

        assertEquals(Arrays.asList(5, 5, 5, 5, 1, 1, 1, 1, 1, 7, 1, 7, 7, 7, 7, 7), AprenvidaPreferences.getChronicWellBeingResults(app()));
        List<List<String>> csv = csv(attachment(shadowOf(rating).getNextStartedActivityForResult().intent));
        assertEquals("5", column(csv, "Alegre", 1));
        assertEquals("1", column(csv, "No_con_mucha_energia", 1));
        assertEquals("", column(csv, "Alegre", 0));
    }

    @Test
    public void fatigueIsMailedThroughGmailWhenInstalled() throws Exception {
        Screens.installMailApp();
        // With a package under Gmail's name installed, the mail goes straight to it as ACTION_SEND
        // instead of through a chooser.
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        gmail.applicationInfo = new ApplicationInfo();
        gmail.applicationInfo.packageName = gmail.packageName;
        shadowOf(app().getPackageManager()).installPackage(gmail);
        // Where it is now 18:00, so that a 12-hour clock would write 06
        TimeZone zone = TimeZone.getDefault();
        // The offset is 18 minus the current UTC hour, so local time reads 18; at 10 UTC the
        // offset is +8. Every result falls between -5 and +18, within ZoneOffset's range.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(18 - LocalTime.now(ZoneOffset.UTC).getHour())));

        BienestarActivity rating = start(BienestarActivity.class, open(R.id.button6, AprenvidaUtils.TEST_FATIGUE, BienestarActivity.class)).get();
        assertEquals("RPE FATIGA", text(rating, R.id.titleTV));
        assertEquals("ENVIAR", text(rating, R.id.okButton));
        assertTrue(Screens.shownWhole(rating.findViewById(9)));
        answer(rating, 8);
        click(rating, R.id.okButton);
        // Restored before the assertions so the shifted zone does not reach other tests; the mail
        // intent was already built.
        TimeZone.setDefault(zone);

        Intent mail = shadowOf(rating).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        assertArrayEquals(new String[]{"results@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("APRENVIDA_APP: "));
        // Characters 24 to 26 of the subject hold the hour, which reads 18 or later with a 24-hour
        // clock but 06 with a 12-hour clock.
        assertTrue(Integer.parseInt(mail.getStringExtra(Intent.EXTRA_SUBJECT).substring(24, 26)) >= 13);
        List<List<String>> csv = csv(attachment(mail));
        assertTrue(Integer.parseInt(column(csv, "Hora", 0).substring(0, 2)) >= 13);
        assertEquals("8", column(csv, "RPE_FATIGA", 0));
        assertEquals("García-López", column(csv, "Usuario", 0));
        // An individual test leaves stepCompleted at 0.
        assertEquals(0, AprenvidaPreferences.getStepCompleted(app()));
    }
}
