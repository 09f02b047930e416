/*
 * Robolectric tests of the main menu, the profile form and the test list. They cover how values
 * held in AprenvidaPreferences shape labels, buttons and the intents started. Several tests seed
 * the preferences directly and then start a screen. The mail tests register a mail app first so
 * that sending can resolve. pause().resume() is used where a screen must reread the preferences
 * after they change.
 */
package com.alsara.aprenvidaapp;

import static com.alsara.aprenvidaapp.Screens.app;
import static com.alsara.aprenvidaapp.Screens.attachment;
import static com.alsara.aprenvidaapp.Screens.click;
import static com.alsara.aprenvidaapp.Screens.clickText;
import static com.alsara.aprenvidaapp.Screens.column;
import static com.alsara.aprenvidaapp.Screens.csv;
import static com.alsara.aprenvidaapp.Screens.dialog;
import static com.alsara.aprenvidaapp.Screens.idle;
import static com.alsara.aprenvidaapp.Screens.next;
import static com.alsara.aprenvidaapp.Screens.register;
import static com.alsara.aprenvidaapp.Screens.start;
import static com.alsara.aprenvidaapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void mainMenuInvitesSignUpThenGreetsTheRegisteredUser() {
        ActivityController<LoginActivity> login = start(LoginActivity.class, new Intent());
        assertEquals(app().getString(R.string.presentacion_login), text(login.get(), R.id.textPresentacion1));
        assertEquals(app().getString(R.string.boton_login2), text(login.get(), R.id.button2));
        // With no profile saved, the test-list and last-test buttons are hidden.
        assertEquals(View.GONE, login.get().findViewById(R.id.button3).getVisibility());
        assertEquals(View.GONE, login.get().findViewById(R.id.button4).getVisibility());
        click(login.get(), R.id.button2);
        next(login.get(), UserDataActivity.class);

        register("Ana", "García López", AprenvidaPreferences.GENDER_WOMAN);
        // The greeting is reread on resume, so the profile saved while the screen was open only
        // shows after a pause and resume.
        login.pause().resume();
        assertEquals("Hola, Ana García López", text(login.get(), R.id.textPresentacion1));
        assertEquals(app().getString(R.string.boton_login_change), text(login.get(), R.id.button2));
        click(login.get(), R.id.button3);
        next(login.get(), TestListActivity.class);
        // The two verbal memory entries are found by their labels, and each opens its own screen
        // directly from the menu.
        clickText(login.get(), "MEMORIA VERBAL: RECONOCER");
        next(login.get(), MemoriaVerbalReconocerActivity.class);
        clickText(login.get(), "MEMORIA VERBAL: ESCUCHAR Y RECONOCER");
        next(login.get(), MemoriaVerbalReproducirActivity.class);
    }

    @Test
    public void lastTestButtonContinuesOrSendsByTheStoredProgress() {
        AprenvidaPreferences.saveCurrentTest(app(), 1);
        AprenvidaPreferences.saveTotalSteps(app(), 3);
        AprenvidaPreferences.saveStepCompleted(app(), 1);
        ActivityController<LoginActivity> login = start(LoginActivity.class, new Intent());
        assertEquals(View.VISIBLE, login.get().findViewById(R.id.button4).getVisibility());
        // Current test 1, 3 total steps and step 1 completed leave steps to run, so the last-test
        // button offers to continue.
        assertEquals(app().getString(R.string.boton_login4_continuar), text(login.get(), R.id.button4));

        AprenvidaPreferences.saveStepCompleted(app(), 2);
        login.pause().resume();
        // Completing step 2 of 3 steps, counted from 0, leaves nothing to run, and the label
        // switches to send.
        assertEquals(app().getString(R.string.boton_login4_enviar), text(login.get(), R.id.button4));
    }

    @Test
    public void continueResumesAStoppedFullTestAtTheNextStep() {
        register("Ana", "García", AprenvidaPreferences.GENDER_WOMAN);
        AprenvidaPreferences.saveCurrentTest(app(), 2);
        AprenvidaPreferences.saveTotalSteps(app(), 12);
        AprenvidaPreferences.saveStepCompleted(app(), 3);
        AprenvidaPreferences.saveVerbalMemoryWordSet(app(), 2);
        // Eight values stand for four presentations already scored, as hits then errors.
        AprenvidaPreferences.saveVerbalMemoryResults(app(), new ArrayList<>(Arrays.asList(5, 1, 6, 0, 7, 2, 8, 1)));
        LoginActivity login = start(LoginActivity.class, new Intent()).get();
        ArrayList<View> lastButton = new ArrayList<>();
        login.getWindow().getDecorView().findViewsWithText(lastButton, "MEMORIA VERBAL: ESCUCHAR Y RECONOCER", View.FIND_VIEWS_WITH_TEXT);
        // The last menu button must fit whole in the window once scrolled into sight.
        assertTrue(Screens.shownWhole(lastButton.get(0)));

        click(login, R.id.button4);
        // Continuing asks for confirmation, and only the positive button launches anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent resume = next(login, TestLauncherActivity.class);
        assertEquals(2, resume.getIntExtra("testType", -1));
        // With step 3 completed, the full test resumes at initialStep 4, the following step.
        assertEquals(4, resume.getIntExtra("initialStep", -1));

        // The launcher goes on with the fifth presentation of the stored word list
        TestLauncherActivity launcher = start(TestLauncherActivity.class, resume).get();
        Intent step = next(launcher, MemoriaVerbalReproducirActivity.class);
        assertEquals(2, step.getIntExtra("listNumber", -1));
        assertEquals(5, step.getIntExtra("experimentStep", -1));
        // Launching the resumed step leaves the stored progress and the earlier verbal scores
        // untouched.
        assertEquals(3, AprenvidaPreferences.getStepCompleted(app()));
        assertEquals(Arrays.asList(5, 1, 6, 0, 7, 2, 8, 1), AprenvidaPreferences.getVerbalMemoryResults(app()));
    }

    @Test
    public void sendAgainMailsTheStoredResultsOfTheLastTest() throws Exception {
        Screens.installMailApp();
        register("Ana", "García", AprenvidaPreferences.GENDER_WOMAN);
        // An earlier visual memory test's levels are cleared when the fatigue test opens
        AprenvidaPreferences.saveVisualMemoryLevelResults(app(), new ArrayList<>(Arrays.asList(3, 3)));
        // On the individual test menu, button6 opens the fatigue test, making it the last test
        // that send-again mails.
        click(start(TestIndividualActivity.class, new Intent()).get(), R.id.button6);
        AprenvidaPreferences.saveStepCompleted(app(), 0);
        // Step 0 completed with one stored rating is what makes the last-test button send rather
        // than continue.
        AprenvidaPreferences.saveFatigueResults(app(), new ArrayList<>(Arrays.asList(7)));
        LoginActivity login = start(LoginActivity.class, new Intent()).get();

        click(login, R.id.button4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("7", column(csv(attachment(mail)), "RPE_FATIGA", 0));
        // The Usuario column carries the surname, and the cleared visual level column is mailed
        // empty.
        assertEquals("García", column(csv(attachment(mail)), "Usuario", 0));
        assertEquals("", column(csv(attachment(mail)), "Mem_Vis_DIRECTO_NIVEL", 0));

        shadowOf(login).receiveResult(mail, Activity.RESULT_OK, null);
        // A RESULT_OK from the mail app triggers the thank-you toast.
        assertEquals("Gracias!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileSavesACompleteForm() {
        UserDataActivity profile = start(UserDataActivity.class, new Intent()).get();
        ((EditText) profile.findViewById(R.id.name)).setText("Luis");
        ((EditText) profile.findViewById(R.id.surname)).setText("Pérez");
        click(profile, R.id.ageTV);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Calendar months count from 0, so JULY shows as 07 in the dd/MM/yyyy label.
        picker.updateDate(1958, Calendar.JULY, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("30/07/1958", text(profile, R.id.ageTV));
        click(profile, R.id.manButton);
        // With every field filled, button1 saves the profile and closes the form.
        click(profile, R.id.button1);

        assertEquals("Luis", AprenvidaPreferences.getUserName(app()));
        assertEquals("Pérez", AprenvidaPreferences.getUserSurname(app()));
        assertEquals(AprenvidaPreferences.GENDER_MAN, AprenvidaPreferences.getUserGender(app()));
        assertEquals("30/07/1958", AprenvidaUtils.getDate(AprenvidaPreferences.getUserBirthDate(app()), "dd/MM/yyyy"));
        assertTrue(profile.isFinishing());
        // A fresh form reads the saved birth date back into its label.
        assertEquals("30/07/1958", text(start(UserDataActivity.class, new Intent()).get(), R.id.ageTV));
    }

    @Test
    public void profileNamesTheFirstMissingFieldAndSavesNothing() {
        register("Luis", "Pérez", AprenvidaPreferences.GENDER_MAN);
        UserDataActivity profile = start(UserDataActivity.class, new Intent()).get();
        assertEquals("Luis", text(profile, R.id.name));

        // deleteAll clears the form, not the saved profile
        clickText(profile, "BORRAR TODO");
        assertEquals("", text(profile, R.id.name));
        // Clearing the form puts the date label back to its dd/mm/aaaa placeholder.
        assertEquals("dd/mm/aaaa", text(profile, R.id.ageTV));
        click(profile, R.id.button1);
        // Validation stops at the first empty field and reports it in a dialog, starting with the
        // name.
        assertEquals("Por favor, introduzca su nombre", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) profile.findViewById(R.id.name)).setText("Eva");
        ((EditText) profile.findViewById(R.id.surname)).setText("Ruiz");
        click(profile, R.id.button1);
        // With name and surname filled, the missing date is the next field reported.
        assertEquals("Por favor, indique su fecha de nacimiento", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("Luis", AprenvidaPreferences.getUserName(app()));
        // A failed save keeps the old profile and leaves the form open.
        assertFalse(profile.isFinishing());
    }

    @Test
    public void testListOpensEachTestWithItsSettings() {
        TestListActivity list = start(TestListActivity.class, new Intent()).get();
        click(list, R.id.button1);
        next(list, TestIndividualActivity.class);
        click(list, R.id.button2);
        Intent full1 = next(list, TestLauncherActivity.class);
        assertEquals(1, full1.getIntExtra("testType", -1));
        // Full test 1 needs no word list, and its intent carries -1 for the word set rather than
        // leaving the extra out.
        assertEquals(-1, full1.getIntExtra("verbalMemoryWordSet", 0));

        // Without a word list chosen the full test does not start
        click(list, R.id.button3);
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Debe seleccione una de las listas de memoria verbal para comenzar el test", ShadowToast.getTextOfLatestToast());
        // Confirming with no list selected only shows a toast and starts no screen.
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // The chosen list is stored as the same number the full test starts with
        click(list, R.id.button4);
        androidx.appcompat.app.AlertDialog choose = (androidx.appcompat.app.AlertDialog) dialog();
        choose.getListView().performItemClick(null, 0, 0);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent full3 = next(list, TestLauncherActivity.class);
        assertEquals(3, full3.getIntExtra("testType", -1));
        // Position 0 in the list dialog becomes word set 1, both in the intent and in the
        // preferences.
        assertEquals(1, full3.getIntExtra("verbalMemoryWordSet", -1));
        assertEquals(1, AprenvidaPreferences.getVerbalMemoryWordSet(app()));
    }

    @Test
    public void fastSwitchShortensTheTests() {
        TestListActivity list = start(TestListActivity.class, new Intent()).get();
        Switch fastSwitch = list.findViewById(R.id.fastSwitch);
        fastSwitch.performClick();
        // The switch writes the fast-test preference as soon as it is clicked.
        assertTrue(AprenvidaPreferences.getFastTest(app()));

        TestIndividualActivity tests = start(TestIndividualActivity.class, new Intent()).get();
        click(tests, R.id.button1);
        // With fast mode on, the Stroop test is started with 10 seconds.
        assertEquals(10, next(tests, StroopStartActivity.class).getIntExtra("testSeconds", -1));

        fastSwitch.performClick();
        // A second click turns fast mode back off.
        assertFalse(AprenvidaPreferences.getFastTest(app()));
    }
}
