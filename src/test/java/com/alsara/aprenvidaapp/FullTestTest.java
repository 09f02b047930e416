/*
 * Walks the pre-test protocol end to end with Robolectric. It registers a user, opens the first
 * protocol from the test list, and drives the launcher through acute well-being, reaction time and
 * visual memory before checking the mailed CSV row. Each step is reached through the launcher's
 * next started intent, and the child screen's result goes back through Screens.back or
 * receiveResult. stepCompleted in preferences holds the zero-based index of the last finished
 * step. The test also checks that recreating the launcher keeps its step without starting another
 * screen, and that leaving a step does not advance it.
 */
package com.alsara.aprenvidaapp;

import static com.alsara.aprenvidaapp.Screens.answer;
import static com.alsara.aprenvidaapp.Screens.app;
import static com.alsara.aprenvidaapp.Screens.attachment;
import static com.alsara.aprenvidaapp.Screens.back;
import static com.alsara.aprenvidaapp.Screens.click;
import static com.alsara.aprenvidaapp.Screens.column;
import static com.alsara.aprenvidaapp.Screens.csv;
import static com.alsara.aprenvidaapp.Screens.idle;
import static com.alsara.aprenvidaapp.Screens.next;
import static com.alsara.aprenvidaapp.Screens.start;
import static com.alsara.aprenvidaapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullTestTest {

    @Test
    public void fullTestOneRunsItsStepsRepeatsALeftStepAndMailsOneRow() throws Exception {
        Screens.installMailApp();
        // The CSV "Usuario" column later shows only the second argument, "García".
        Screens.register("Ana", "García", AprenvidaPreferences.GENDER_WOMAN);
        TestListActivity list = start(TestListActivity.class, new Intent()).get();
        // This button opens the launcher titled PRE TEST with three steps.
        click(list, R.id.button2);
        ActivityController<TestLauncherActivity> launcher = start(TestLauncherActivity.class, next(list, TestLauncherActivity.class));
        assertEquals("PRE TEST", text(launcher.get(), R.id.titleTV));
        assertEquals(3, AprenvidaPreferences.getTotalSteps(app()));

        // Step 1: acute well-being, answered on its own screen
        Intent acuteIntent = next(launcher.get(), BienestarActivity.class);
        BienestarActivity rating = start(BienestarActivity.class, acuteIntent).get();
        // Nine answers on the first page and seven on the second; the CSV later shows Alegre as 3
        // and A_tope_de_energia as 6.
        answer(rating, 3, 3, 3, 3, 3, 3, 3, 3, 3);
        click(rating, R.id.okButton);
        answer(rating, 6, 6, 6, 6, 6, 6, 6);
        assertEquals("OK", text(rating, R.id.okButton));
        click(rating, R.id.okButton);
        back(launcher, acuteIntent, rating);
        assertEquals(0, AprenvidaPreferences.getStepCompleted(app()));
        assertEquals("Gracias. Pulse CONTINUAR para ir a la siguiente prueba", text(launcher.get(), R.id.textTV));

        // The screen is made again, as after a rotation: it stays at the same step, with the step's results
        launcher.recreate();
        // Null shows that recreating the screen does not launch the step again.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        assertEquals(0, AprenvidaPreferences.getStepCompleted(app()));
        assertEquals("Gracias. Pulse CONTINUAR para ir a la siguiente prueba", text(launcher.get(), R.id.textTV));

        // Step 2: reaction time, left once and then repeated
        click(launcher.get(), R.id.sendButton);
        Intent reactionIntent = next(launcher.get(), TiempoReaccion_Instrucciones_Activity.class);
        TiempoReaccion_Instrucciones_Activity left = start(TiempoReaccion_Instrucciones_Activity.class, reactionIntent).get();
        left.onBackPressed();
        // Confirming the dialog leaves the step with no result, so the launcher asks to return to
        // it and stepCompleted stays 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        back(launcher, reactionIntent, left);
        assertEquals("Pulse CONTINUAR para volver a la prueba", text(launcher.get(), R.id.textTV));
        assertEquals(0, AprenvidaPreferences.getStepCompleted(app()));

        click(launcher.get(), R.id.sendButton);
        reactionIntent = next(launcher.get(), TiempoReaccion_Instrucciones_Activity.class);
        ActivityController<TiempoReaccion_Instrucciones_Activity> reaction = start(TiempoReaccion_Instrucciones_Activity.class, reactionIntent);
        // One plan per sub-test; the last light of the second plan is wrong, which gives
        // TRComp_9_Acierto 1 and TRComp_10_Acierto 0.
        Screens.reactionTest(reaction, "RRRRRRRRRR", "RRRRRRRRRW", "RRRRRRRRRR");
        back(launcher, reactionIntent, reaction.get());
        assertEquals(1, AprenvidaPreferences.getStepCompleted(app()));

        // Step 3: visual memory, whose screen hands back its scores and levels
        click(launcher.get(), R.id.sendButton);
        Intent visualIntent = next(launcher.get(), MemoriaVisualActivity.class);
        // The visual memory screen is not run: its result is given straight back, with scores [5,
        // 4] for forward and inverse and levels [6, 5], which become Mem_Vis_DIRECTO 5,
        // Mem_Vis_INVERSO 4 and Mem_Vis_DIRECTO_NIVEL 6.
        shadowOf(launcher.get()).receiveResult(visualIntent, Activity.RESULT_OK, new Intent()
                .putExtra("visualTestResults", new ArrayList<>(Arrays.asList(5, 4)))
                .putExtra("visualTestLevelResults", new ArrayList<>(Arrays.asList(6, 5))));
        assertEquals("Ha terminado las pruebas, por favor envíe los resultados", text(launcher.get(), R.id.textTV));
        assertEquals("ENVIAR", text(launcher.get(), R.id.sendButton));
        assertEquals(2, AprenvidaPreferences.getStepCompleted(app()));

        click(launcher.get(), R.id.sendButton);
        // After the last step the same button sends the mail, whose attachment holds one row per
        // user.
        Intent mail = shadowOf(launcher.get()).getNextStartedActivityForResult().intent;
        List<List<String>> csv = csv(attachment(mail));
        assertEquals("García", column(csv, "Usuario", 0));
        assertEquals("mujer", column(csv, "Sexo", 0));
        assertEquals("PRE_TEST", column(csv, "EXPERIMENTO", 0));
        assertEquals("3", column(csv, "Alegre", 0));
        assertEquals("6", column(csv, "A_tope_de_energia", 0));
        assertEquals("1", column(csv, "TRComp_9_Acierto", 0));
        assertEquals("0", column(csv, "TRComp_10_Acierto", 0));
        assertEquals("5", column(csv, "Mem_Vis_DIRECTO", 0));
        assertEquals("4", column(csv, "Mem_Vis_INVERSO", 0));
        assertEquals("6", column(csv, "Mem_Vis_DIRECTO_NIVEL", 0));
        // Columns of tests outside this protocol stay empty.
        assertEquals("", column(csv, "RPE_FATIGA", 0));
        assertEquals("", column(csv, "Stroop_P_aciertos", 0));

        // The mail app's return makes the launcher thank the user and close.
        shadowOf(launcher.get()).receiveResult(mail, Activity.RESULT_OK, null);
        assertEquals("Gracias!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.get().isFinishing());
    }
}
