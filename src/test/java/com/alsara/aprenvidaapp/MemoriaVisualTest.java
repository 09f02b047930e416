/*
 * Robolectric tests of the visual memory screen, where nine blocks light one at a time and must
 * then be touched in order. watch advances the clock and records which block wears the lit colour
 * at each step. answer then touches that sequence forwards, reversed, or wrongly. A part starts
 * with startButton; the direct part comes first and the inverse part second. The outcome is stored
 * as two lists, one of right sequences and one of levels, ordered direct then inverse.
 */
package com.alsara.aprenvidaapp;

import static com.alsara.aprenvidaapp.Screens.app;
import static com.alsara.aprenvidaapp.Screens.attachment;
import static com.alsara.aprenvidaapp.Screens.back;
import static com.alsara.aprenvidaapp.Screens.click;
import static com.alsara.aprenvidaapp.Screens.column;
import static com.alsara.aprenvidaapp.Screens.csv;
import static com.alsara.aprenvidaapp.Screens.idleFor;
import static com.alsara.aprenvidaapp.Screens.next;
import static com.alsara.aprenvidaapp.Screens.start;
import static com.alsara.aprenvidaapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoriaVisualTest {

    /**
     * A block's index in this array is the number watch records and answer touches.
     */
    private static final int[] BLOCKS = {R.id.block1, R.id.block2, R.id.block3, R.id.block4, R.id.block5,
            R.id.block6, R.id.block7, R.id.block8, R.id.block9};

    /** Watches a sequence light up, block by block; touchFirst touches each block while it is lit. */
    private static List<Integer> watch(MemoriaVisualActivity screen, int length, boolean touchFirst) {
        List<Integer> sequence = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Each second of clock should light one block, and the size check below fails if the
            // steps lit too few or too many in total.
            idleFor(1000);
            for (int block = 0; block < BLOCKS.length; block++) {
                ColorDrawable colour = (ColorDrawable) screen.findViewById(BLOCKS[block]).getBackground();
                if (colour.getColor() == app().getColor(R.color.block_lit)) {
                    sequence.add(block);
                    if (touchFirst) {
                        touch(screen, block);
                    }
                }
            }
        }
        assertEquals(length, sequence.size());
        // After the last light, the clock runs 700 ms further before the caller starts answering.
        idleFor(700);
        return sequence;
    }

    private static void touch(MemoriaVisualActivity screen, int block) {
        screen.findViewById(BLOCKS[block]).performClick();
    }

    /** Touches the sequence in the order the part asks for, or starts with a wrong block. */
    private static void answer(MemoriaVisualActivity screen, List<Integer> sequence, boolean inverse, boolean right) {
        List<Integer> order = new ArrayList<>(sequence);
        if (inverse) {
            Collections.reverse(order);
        }
        if (!right) {
            // A wrong answer touches the second block of the expected order first, and stops after
            // that single touch.
            touch(screen, order.get(1));
            return;
        }
        for (int block : order) {
            touch(screen, block);
        }
    }

    @Test
    public void oneRightAndOneWrongAtEachLengthReachesLevelNineInBothParts() {
        ActivityController<TestLauncherActivity> launcher = start(TestLauncherActivity.class,
                new Intent().putExtra("testType", 1).putExtra("initialStep", 2));
        Intent visualIntent = next(launcher.get(), MemoriaVisualActivity.class);
        MemoriaVisualActivity screen = start(MemoriaVisualActivity.class, visualIntent).get();

        for (boolean inverse : new boolean[]{false, true}) {
            click(screen, R.id.startButton);
            // Each length from 2 to 9 gets one right and one wrong sequence. A single miss never
            // ends a part, so each part scores 8 right sequences and reaches level 9.
            for (int length = 2; length <= 9; length++) {
                answer(screen, watch(screen, length, false), inverse, true);
                answer(screen, watch(screen, length, false), inverse, false);
            }
        }

        back(launcher, visualIntent, screen);
        assertEquals(Arrays.asList(8, 8), AprenvidaPreferences.getVisualMemoryResults(app()));
        assertEquals(Arrays.asList(9, 9), AprenvidaPreferences.getVisualMemoryLevelResults(app()));
        // Back in the launcher, step 2 is stored as completed and the send button reads ENVIAR.
        assertEquals(2, AprenvidaPreferences.getStepCompleted(app()));
        assertEquals("ENVIAR", text(launcher.get(), R.id.sendButton));
    }

    @Test
    public void partEndsWhenBothSequencesOfALengthAreWrongAndResultsAreMailed() throws Exception {
        Screens.installMailApp();
        Screens.register("Ana", "García", AprenvidaPreferences.GENDER_WOMAN);
        TestIndividualActivity tests = start(TestIndividualActivity.class, new Intent()).get();
        // On the individual test menu, button3 opens the visual memory screen on its own.
        click(tests, R.id.button3);
        MemoriaVisualActivity screen = start(MemoriaVisualActivity.class, next(tests, MemoriaVisualActivity.class)).get();

        // Touches while the sequence is shown do not count
        click(screen, R.id.startButton);
        // Length 2 is right twice, counting the run touched during the display, and both length-3
        // sequences fail. That ends the direct part at score 2, level 2.
        answer(screen, watch(screen, 2, true), false, true);
        answer(screen, watch(screen, 2, false), false, true);
        answer(screen, watch(screen, 3, false), false, false);
        answer(screen, watch(screen, 3, false), false, false);
        // The inverse part must be started again by hand; both of its length-2 sequences fail, so
        // it scores 0 with level 0.
        click(screen, R.id.startButton);
        answer(screen, watch(screen, 2, false), true, false);
        answer(screen, watch(screen, 2, false), true, false);

        assertEquals(Arrays.asList(2, 0), AprenvidaPreferences.getVisualMemoryResults(app()));
        assertEquals(Arrays.asList(2, 0), AprenvidaPreferences.getVisualMemoryLevelResults(app()));
        // Once both parts end, the screen itself starts the mail for result.
        Intent mail = shadowOf(screen).getNextStartedActivityForResult().intent;
        List<List<String>> csv = csv(attachment(mail));
        assertEquals("2", column(csv, "Mem_Vis_DIRECTO", 0));
        assertEquals("0", column(csv, "Mem_Vis_INVERSO", 0));
        assertEquals("2", column(csv, "Mem_Vis_DIRECTO_NIVEL", 0));
        assertEquals("0", column(csv, "Mem_Vis_INVERSO_NIVEL", 0));

        shadowOf(screen).receiveResult(mail, Activity.RESULT_OK, null);
        // After the mail returns OK, the screen thanks the person and finishes.
        assertEquals("Gracias!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
