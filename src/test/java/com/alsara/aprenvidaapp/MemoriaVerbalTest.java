/*
 * Robolectric tests of the verbal memory screens, run on their own or inside a full test. The
 * presentation screen speaks a word list with text-to-speech and passes the same list to the
 * recognition screen. The recognition screen turns what the person said into a [hits, errors] pair
 * under "verbalResults". listen needs a freshly started presentation screen whose voice has not
 * yet reported ready, and say needs a started recognition screen. Results travel back with
 * Screens.back, from the child to the screen that launched it, in reverse order of launch.
 */
package com.alsara.aprenvidaapp;

import static com.alsara.aprenvidaapp.Screens.app;
import static com.alsara.aprenvidaapp.Screens.attachment;
import static com.alsara.aprenvidaapp.Screens.back;
import static com.alsara.aprenvidaapp.Screens.click;
import static com.alsara.aprenvidaapp.Screens.column;
import static com.alsara.aprenvidaapp.Screens.csv;
import static com.alsara.aprenvidaapp.Screens.dialog;
import static com.alsara.aprenvidaapp.Screens.idle;
import static com.alsara.aprenvidaapp.Screens.next;
import static com.alsara.aprenvidaapp.Screens.start;
import static com.alsara.aprenvidaapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoriaVerbalTest {

    /** The platform's voice is ready, and the list is played until the recognition screen opens. */
    private static Intent listen(MemoriaVerbalReproducirActivity screen, List<String> words) {
        // The start button stays disabled until the voice engine reports ready, so the shadow's
        // init listener has to be fired by hand with SUCCESS.
        assertFalse(screen.findViewById(R.id.startButton).isEnabled());
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(screen, R.id.startButton);
        // Every word must have been spoken, in list order, before the next screen opens.
        assertEquals(words, shadowOf(voice).getSpokenTextList());
        Intent recognize = next(screen, MemoriaVerbalReconocerActivity.class);
        assertEquals(words, recognize.getStringArrayListExtra("words"));
        return recognize;
    }

    /** Starts the recognition and hands it what the person said. */
    private static void say(MemoriaVerbalReconocerActivity screen, String heard) {
        click(screen, R.id.buttonStartEnd);
        // Pressing start launches the platform recogniser for a result, and the test answers that
        // same intent itself.
        Intent voice = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // The whole phrase arrives as one result string, and the recognition screen lists each
        // word separately.
        shadowOf(screen).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
    }

    @Test
    public void firstStepOfFullTestTwoPresentsTheChosenListAndStoresTheScore() {
        TestListActivity list = start(TestListActivity.class, new Intent()).get();
        // On the test list, button3 asks for a word list in a dialog, and the full test does not
        // begin until a list is chosen.
        click(list, R.id.button3);
        androidx.appcompat.app.AlertDialog choose = (androidx.appcompat.app.AlertDialog) dialog();
        // Position 1 picks word set 2, which is why the expected words below are
        // AprenvidaMemoryWords.words(2, 1).
        choose.getListView().performItemClick(null, 1, 1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ActivityController<TestLauncherActivity> launcher = start(TestLauncherActivity.class, next(list, TestLauncherActivity.class));

        Intent presentIntent = next(launcher.get(), MemoriaVerbalReproducirActivity.class);
        ActivityController<MemoriaVerbalReproducirActivity> present = start(MemoriaVerbalReproducirActivity.class, presentIntent);
        Intent recognizeIntent = listen(present.get(), AprenvidaMemoryWords.words(2, 1));
        MemoriaVerbalReconocerActivity recognize = start(MemoriaVerbalReconocerActivity.class, recognizeIntent).get();
        // The first presentation shows the normal repeat prompt, while the later recall at step 7
        // shows the difficult one.
        assertEquals(app().getString(R.string.verbal_memory_repeat_normal), text(recognize, R.id.messageTV));
        say(recognize, "cazo pato mesa");
        click(recognize, R.id.buttonStartEnd);
        // Three words said give two hits and one error, so two of them belong to list 2 and one
        // does not.
        assertEquals(Arrays.asList(2, 1), shadowOf(recognize).getResultIntent().getIntegerArrayListExtra("verbalResults"));

        back(present, recognizeIntent, recognize);
        back(launcher, presentIntent, present.get());
        // Results reach the preferences only after they have passed back through the presentation
        // screen to the launcher. Step 0 is then marked completed and the launcher offers to
        // continue.
        assertEquals(Arrays.asList(2, 1), AprenvidaPreferences.getVerbalMemoryResults(app()));
        assertEquals(0, AprenvidaPreferences.getStepCompleted(app()));
        assertEquals("CONTINUAR", text(launcher.get(), R.id.sendButton));
    }

    @Test
    public void laterRecallAsksForTheFirstListAndScoresTheEditedWordsOnce() {
        Intent step7 = new Intent().putExtra("listNumber", 1).putExtra("listColumn", 1)
                .putExtra("experimentStep", 7).putExtra("fromTestList", true);
        ActivityController<MemoriaVerbalReproducirActivity> present = start(MemoriaVerbalReproducirActivity.class, step7);
        // At step 7 no voice is created and nothing is played: the presentation screen goes
        // straight to recognition.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        Intent recognizeIntent = next(present.get(), MemoriaVerbalReconocerActivity.class);
        MemoriaVerbalReconocerActivity recognize = start(MemoriaVerbalReconocerActivity.class, recognizeIntent).get();
        assertEquals(app().getString(R.string.verbal_memory_repeat_difficult), text(recognize, R.id.messageTV));
        say(recognize, "brazo cazo Brazo hacha");

        // "hacha" is edited into "perro" and "cazo" deleted; "brazo" said twice counts once, capitals aside
        ListView words = recognize.findViewById(R.id.listview);
        // Tapping the item at position 3 opens an edit dialog whose view is the text field.
        words.performItemClick(null, 3, 3);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("perro");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        words.performItemClick(null, 1, 1);
        // The negative button of the item dialog removes the word at position 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Four heard words minus the one removed leave three, and the duplicate "Brazo" stays in
        // the list even though it is scored only once.
        assertEquals(3, words.getAdapter().getCount());
        click(recognize, R.id.buttonStartEnd);

        back(present, recognizeIntent, recognize);
        // Started from the test list, the presentation screen finishes on its own with RESULT_OK
        // and forwards the recognition result.
        assertTrue(present.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(present.get()).getResultCode());
        // The remaining words brazo, Brazo and perro score two hits and no error: the two brazo
        // forms count as one hit and perro is the other.
        assertEquals(Arrays.asList(2, 0), shadowOf(present.get()).getResultIntent().getIntegerArrayListExtra("verbalResults"));
    }

    @Test
    public void onItsOwnTheVerbalMemoryTestMailsItsScore() throws Exception {
        // The mail resolver must exist before the recognition screen tries to send, or there is
        // nothing to receive the mail intent.
        Screens.installMailApp();
        Screens.register("Ana", "García", AprenvidaPreferences.GENDER_WOMAN);
        LoginActivity login = start(LoginActivity.class, new Intent()).get();
        Screens.clickText(login, "MEMORIA VERBAL: ESCUCHAR Y RECONOCER");
        ActivityController<MemoriaVerbalReproducirActivity> present =
                start(MemoriaVerbalReproducirActivity.class, next(login, MemoriaVerbalReproducirActivity.class));
        Intent recognizeIntent = listen(present.get(), AprenvidaMemoryWords.words(1, 1));
        MemoriaVerbalReconocerActivity recognize = start(MemoriaVerbalReconocerActivity.class, recognizeIntent).get();
        say(recognize, "brazo silla mesa");
        click(recognize, R.id.buttonStartEnd);

        // Run on its own, finishing recognition starts a mail for result instead of returning the
        // scores.
        Intent mail = shadowOf(recognize).getNextStartedActivityForResult().intent;
        List<List<String>> csv = csv(attachment(mail));
        // "brazo silla mesa" against list 1 gives two hits and one error, as the trial-1 columns
        // show.
        assertEquals("2", column(csv, "Mem_Verb_Trial_1_ok", 0));
        assertEquals("1", column(csv, "Mem_Verb_Trial_1_error", 0));
        shadowOf(recognize).receiveResult(mail, Activity.RESULT_OK, null);
        back(present, recognizeIntent, recognize);
        assertTrue(present.get().isFinishing());
    }
}
