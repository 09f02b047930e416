/*
 * Drives the Stroop voice test screens under Robolectric, one scenario per method. The Screens
 * helpers start each screen, follow the intent it sends to the next one and pass results back.
 * Speech is simulated by calling onResult and onPartialResult with Hypothesis text. The shown
 * helper rebuilds the expected answer for each of the five words on a page, so a scenario can
 * speak right or wrong words without knowing the page in advance. Before each test the shared
 * recognizer is cleared, permissions are granted and AsyncTask work runs inline. Outcomes are read
 * back from preferences, files under the app's files dir, the mail intent and its zip attachment.
 */
package com.alsara.aprenvidaapp;

import static com.alsara.aprenvidaapp.Screens.app;
import static com.alsara.aprenvidaapp.Screens.attachment;
import static com.alsara.aprenvidaapp.Screens.back;
import static com.alsara.aprenvidaapp.Screens.click;
import static com.alsara.aprenvidaapp.Screens.clickText;
import static com.alsara.aprenvidaapp.Screens.column;
import static com.alsara.aprenvidaapp.Screens.idle;
import static com.alsara.aprenvidaapp.Screens.idleFor;
import static com.alsara.aprenvidaapp.Screens.next;
import static com.alsara.aprenvidaapp.Screens.register;
import static com.alsara.aprenvidaapp.Screens.start;
import static com.alsara.aprenvidaapp.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import edu.cmu.pocketsphinx.Hypothesis;

@RunWith(RobolectricTestRunner.class)
public class StroopTest {

    /**
     * The five word views of a page in screen order, so index i of a list built from them stands
     * for item i+1.
     */
    private static final int[] ITEMS = {R.id.item01, R.id.item02, R.id.item03, R.id.item04, R.id.item05};

    @Before
    public void grantPermissionsAndRunSetupAtOnce() {
        // As in a new process, no recognizer is set up yet
        AprenvidaStroopGlobalVar.getInstance().setRecognizer(null);
        // Granted up front so the start screen asks for nothing; the permission test denies
        // RECORD_AUDIO again itself.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTask work runs at once on the calling thread, so background work a screen starts is
        // done before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The answers to the page on screen: the word in test 0, the colour of its ink in the others. */
    private static List<String> shown(StroopMainActivity screen, int testNumber) {
        List<String> words = new ArrayList<>();
        for (int item : ITEMS) {
            TextView word = screen.findViewById(item);
            int colour = word.getCurrentTextColor();
            // Any ink that is neither test_blue nor test_green counts as rojo; the word verde
            // printed in test_blue ink gives azul in tests 1 and 2.
            words.add(testNumber == 0 ? word.getText().toString()
                    : colour == app().getColor(R.color.test_blue) ? "azul" : colour == app().getColor(R.color.test_green) ? "verde" : "rojo");
        }
        return words;
    }

    private static String otherThan(String word) {
        // Always differs from word ignoring case: Rojo gives azul, while verde or azul gives rojo.
        return word.equalsIgnoreCase("rojo") ? "azul" : "rojo";
    }

    @Test
    public void stroopScoresThreeTestsFromWhatIsHeardAndMailsTheZip() throws Exception {
        Screens.installMailApp();
        register("Ana", "García", AprenvidaPreferences.GENDER_WOMAN);
        ActivityController<TestIndividualActivity> tests = start(TestIndividualActivity.class, new Intent());
        click(tests.get(), R.id.button1);
        Intent startIntent = next(tests.get(), StroopStartActivity.class);
        ActivityController<StroopStartActivity> stroop = start(StroopStartActivity.class, startIntent);
        Intent instructionsIntent = next(stroop.get(), StroopInstructionsActivity.class);
        ActivityController<StroopInstructionsActivity> instructions = start(StroopInstructionsActivity.class, instructionsIntent);

        // Each pass runs one of the three tests: testNumber 0 reads the words, while 1 and 2 name
        // the ink colours.
        for (int testNumber = 0; testNumber < 3; testNumber++) {
            if (testNumber > 0) {
                assertEquals(View.INVISIBLE, instructions.get().findViewById(R.id.startButton).getVisibility());
                // Between tests the start button is hidden, and 25 s of simulated time pass before
                // the next test may start.
                idleFor(25_000);
            }
            assertTrue(instructions.get().findViewById(R.id.startButton).isEnabled());
            click(instructions.get(), R.id.startButton);
            Intent testIntent = next(instructions.get(), StroopMainActivity.class);
            StroopMainActivity screen = start(StroopMainActivity.class, testIntent).get();
            List<String> page = shown(screen, testNumber);

            // Two utterances and a wrong word; in the last test the page is turned by voice after two words
            screen.onResult(new Hypothesis(page.get(0).toLowerCase() + " " + page.get(1).toLowerCase()));
            if (testNumber < 2) {
                // Tests 0 and 1 each end with three right answers and one wrong one, the fourth
                // word.
                screen.onResult(new Hypothesis(page.get(2).toLowerCase()));
                screen.onResult(new Hypothesis(otherThan(page.get(3))));
            } else {
                // In test 2 the partial and final siguiente turn the page after two right words.
                // The first word of the new page, read afresh through shown, is then answered
                // right, for three right and none wrong.
                screen.onPartialResult(new Hypothesis("siguiente"));
                screen.onResult(new Hypothesis("siguiente"));
                screen.onResult(new Hypothesis(shown(screen, testNumber).get(0)));
            }
            // The 45 s test time plus a 2 s margin, so the test finishes by its clock and returns
            // its result.
            idleFor(45_000 + 2_000);
            back(instructions, testIntent, screen);
        }

        assertEquals("ENVIAR", text(instructions.get(), R.id.startButton));
        click(instructions.get(), R.id.startButton);
        // Right and wrong counts per test in order: (3,1) for tests 0 and 1 and (3,0) for test 2,
        // as spoken above.
        assertEquals(Arrays.asList(3, 1, 3, 1, 3, 0), AprenvidaPreferences.getStroopResults(app()));

        // Pressing ENVIAR starts the mail screen for a result, and its intent carries the zip.
        Intent mail = shadowOf(instructions.get()).getNextStartedActivityForResult().intent;
        Map<String, byte[]> zip = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Screens.read(attachment(mail))))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                zip.put(entry.getName(), out.toByteArray());
            }
        }
        // Seven entries, among them the three recordings, stroop_02.csv and the summary named
        // after the zip.
        assertEquals(7, zip.size());
        for (String audio : new String[]{"audio_00.wav", "audio_01.wav", "audio_02.wav"}) {
            assertEquals("RIFF", new String(zip.get(audio), 0, 4, StandardCharsets.US_ASCII));
            // A WAV of 44 bytes is the RIFF header with no samples, since the raw log the
            // recognizer leaves is an empty file.
            assertEquals(44, zip.get(audio).length);
        }
        String lastTest = new String(zip.get("stroop_02.csv"), StandardCharsets.UTF_8);
        assertTrue(lastTest, lastTest.contains("-; -; -"));
        // The summary inside the zip takes the zip's name with .csv, so a.zip holds a.csv. It is
        // UTF-16LE with a header line and a value line, split on semicolons together with the
        // spaces around them.
        String csvName = attachment(mail).getLastPathSegment().replace(".zip", ".csv");
        String[] csv = new String(zip.get(csvName), StandardCharsets.UTF_16LE).split("\n");
        List<List<String>> rows = Arrays.asList(Arrays.asList(csv[0].split("\\s*;\\s*")), Arrays.asList(csv[1].split("\\s*;\\s*")));
        // These agree with the last pair of stored results, 3 right and 0 wrong.
        assertEquals("3", column(rows, "Stroop_PC_aciertos", 0));
        assertEquals("0", column(rows, "Stroop_PC_fallos", 0));

        // The results go back through the start screen to the test list
        shadowOf(instructions.get()).receiveResult(mail, Activity.RESULT_OK, null);
        back(stroop, instructionsIntent, instructions.get());
        back(tests, startIntent, stroop.get());
        assertEquals("Gracias!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioCheckListsTheWordsShownAgainstTheWordsHeard() {
        StroopStartActivity stroop = start(StroopStartActivity.class, new Intent()).get();
        assertTrue(stroop.findViewById(R.id.startButton).isEnabled());
        // Tapping the type label opens a list dialog, and item 1 chooses the audio check named in
        // the assertion below.
        click(stroop, R.id.typeTextView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Comprobación de audio", text(stroop, R.id.typeTextView));

        click(stroop, R.id.startButton);
        Intent testIntent = next(stroop, StroopMainActivity.class);
        StroopMainActivity screen = start(StroopMainActivity.class, testIntent).get();
        // The first page is turned after two words; the words after "siguiente" answer the second page
        List<String> page = shown(screen, 0);
        // A right first word and a wrong second word; then siguiente turns the page, leaving items
        // 3 to 5 unanswered.
        screen.onResult(new Hypothesis(page.get(0) + " " + otherThan(page.get(1))));
        screen.onPartialResult(new Hypothesis("siguiente"));
        screen.onResult(new Hypothesis("siguiente"));
        List<String> second = shown(screen, 0);
        screen.onResult(new Hypothesis(second.get(0)));
        // Twelve seconds of simulated time are enough here for the check to end and start
        // ResultActivity.
        idleFor(10_000 + 2_000);

        ResultActivity result = start(ResultActivity.class, next(screen, ResultActivity.class)).get();
        ListView rows = result.findViewById(R.id.resultsListView);
        // Ten rows, five for each page shown. The expected table checks the first seven, where
        // unanswered words have an empty spoken and status column.
        assertEquals(10, rows.getAdapter().getCount());
        String[][] expected = {{page.get(0), page.get(0), "OK"}, {page.get(1), otherThan(page.get(1)), "error"},
                {page.get(2), "", ""}, {page.get(3), "", ""}, {page.get(4), "", ""},
                {second.get(0), second.get(0), "OK"}, {second.get(1), "", ""}};
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.written)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.spoken)).getText().toString());
            assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.correct)).getText().toString());
        }
    }

    /** Starts the first of the three tests from the instructions screen. */
    private static StroopMainActivity firstTest(ActivityController<StroopInstructionsActivity> instructions) {
        // Clicks start and opens the test screen with the intent that the click sent.
        click(instructions.get(), R.id.startButton);
        return start(StroopMainActivity.class, next(instructions.get(), StroopMainActivity.class)).get();
    }

    @Test
    public void siguienteTurnsThePageAgainAfterAFinalResult() throws Exception {
        ActivityController<StroopInstructionsActivity> instructions = start(StroopInstructionsActivity.class, new Intent());
        StroopMainActivity screen = firstTest(instructions);
        // The whole first page plus siguiente in one utterance, given first as partial and then as
        // final, must turn the page only once.
        String firstPage = String.join(" ", shown(screen, 0)).toLowerCase() + " siguiente";
        screen.onPartialResult(new Hypothesis(firstPage));
        screen.onResult(new Hypothesis(firstPage));
        // nextPage ignores a second turn within 500 ms of the real clock
        Thread.sleep(501);
        String secondPage = shown(screen, 0).get(0).toLowerCase() + " siguiente";
        screen.onPartialResult(new Hypothesis(secondPage));
        screen.onResult(new Hypothesis(secondPage));
        idleFor(45_000 + 2_000);
        // Three pages of five words were shown: the first, the second reached by the first turn,
        // and the third reached by the turn after the final result.
        assertEquals(15, shadowOf(screen).getResultIntent().getStringArrayListExtra("wordlist").size());
    }

    @Test
    public void aTestThatIsLeftStopsListeningAndIsRunAgain() {
        ActivityController<StroopInstructionsActivity> instructions = start(StroopInstructionsActivity.class, new Intent());
        StroopMainActivity left = firstTest(instructions);
        // Back asks for confirmation, and the positive button leaves the test.
        left.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // stop() answers whether the recognizer was still listening
        assertFalse(AprenvidaStroopGlobalVar.getInstance().getRecognizer().stop());
        back(instructions, left.getIntent(), left);
        click(instructions.get(), R.id.startButton);
        // The left test is not counted, so starting again asks for test 0 once more.
        assertEquals(0, next(instructions.get(), StroopMainActivity.class).getIntExtra("testnumber", -1));
    }

    @Test
    public void aTestSentToTheBackgroundStillEndsWhenItsTimeIsUp() {
        ActivityController<StroopInstructionsActivity> instructions = start(StroopInstructionsActivity.class, new Intent());
        click(instructions.get(), R.id.startButton);
        ActivityController<StroopMainActivity> test = start(StroopMainActivity.class, next(instructions.get(), StroopMainActivity.class));
        // 20 s stopped and 27 s after resuming add up to 47 s, past the 45 s test time, so the
        // clock kept running in the background.
        test.pause().stop();
        idleFor(20_000);
        test.restart().resume();
        idleFor(25_000 + 2_000);
        assertTrue(test.get().isFinishing());
    }

    @Test
    public void aMissingRecordingLeavesTheMailWithoutAZip() throws Exception {
        Screens.installMailApp();
        ActivityController<StroopInstructionsActivity> instructions = start(StroopInstructionsActivity.class, new Intent());
        for (int testNumber = 0; testNumber < 3; testNumber++) {
            // Waiting 45 s before each start is longer than the pause between tests, so the start
            // button can be pressed every time.
            idleFor(45_000);
            click(instructions.get(), R.id.startButton);
            Intent testIntent = next(instructions.get(), StroopMainActivity.class);
            StroopMainActivity screen = start(StroopMainActivity.class, testIntent).get();
            idleFor(45_000 + 2_000);
            back(instructions, testIntent, screen);
        }
        // assertTrue makes sure the second recording existed before it was removed.
        assertTrue(new File(app().getFilesDir(), "audio_01.wav").delete());
        click(instructions.get(), R.id.startButton);
        // With one recording gone the mail is still started, but with no attachment.
        assertNull(attachment(shadowOf(instructions.get()).getNextStartedActivityForResult().intent));
    }

    @Test
    public void wordsHeardBeyondThoseShownAreErrorsWhenThePageTurnsByButton() throws Exception {
        // With nextbyvoice false, speech cannot turn the page.
        ActivityController<StroopInstructionsActivity> instructions = start(StroopInstructionsActivity.class, new Intent().putExtra("nextbyvoice", false));
        StroopMainActivity screen = firstTest(instructions);
        // All five words right plus one more; the extra word has no shown word to match, so the
        // test's csv ends with a row for it.
        screen.onResult(new Hypothesis(String.join(" ", shown(screen, 0)) + " rojo"));
        idleFor(45_000 + 2_000);
        back(instructions, screen.getIntent(), screen);
        String csv = new String(Files.readAllBytes(new File(app().getFilesDir(), "stroop_00.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.endsWith("\n-; rojo; ERROR"));
    }

    @Test
    public void recognizerScreenShowsWhatIsHeardOrThatNoneIsReady() {
        StroopStartActivity stroop = start(StroopStartActivity.class, new Intent()).get();
        clickText(stroop, "RECONOCEDOR DE VOZ");
        PocketSphinxActivity sphinx = start(PocketSphinxActivity.class, next(stroop, PocketSphinxActivity.class)).get();
        // A partial result shows in partialTV, and a final one clears it and adds a line to
        // resultTV.
        sphinx.onPartialResult(new Hypothesis("rojo"));
        assertEquals("rojo", text(sphinx, R.id.partialTV));
        sphinx.onResult(new Hypothesis("rojo verde"));
        assertEquals("", text(sphinx, R.id.partialTV));
        assertEquals("rojo verde\n", text(sphinx, R.id.resultTV));

        // With no recognizer set, the screen says it is not ready.
        AprenvidaStroopGlobalVar.getInstance().setRecognizer(null);
        PocketSphinxActivity none = start(PocketSphinxActivity.class, new Intent()).get();
        assertEquals("El reconocedor de voz no está preparado", text(none, R.id.captionTV));
    }

    @Test
    public void permissionRefusedBeforeIsAskedForAgainAndANewRefusalClosesTheStroopTest() {
        // Refused once with a rationale due, so the screen asks again and keeps start disabled.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        StroopStartActivity stroop = start(StroopStartActivity.class, new Intent()).get();
        assertFalse(stroop.findViewById(R.id.startButton).isEnabled());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(stroop).getLastRequestedPermission().requestedPermissions);
        // Request code 1 with result -1, which is PackageManager.PERMISSION_DENIED, plays a second
        // refusal.
        stroop.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        idle();
        // The negative button of the dialog that follows closes the Stroop test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(stroop.isFinishing());
    }
}
