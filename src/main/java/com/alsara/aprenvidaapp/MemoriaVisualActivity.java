/*
 * Runs a block-tapping memory test over nine blocks in two parts, first in forward order and then
 * in inverse order. Each sequence lights distinct random blocks through Handler timers and only
 * then accepts taps. blockTouched checks each tap against the expected position, and sequenceDone
 * counts the outcome and either chooses the next length or ends the part. Each part adds a score
 * (sequences done right) and a level (longest length done right) to scores and levels, forward
 * first. After the second part the lists go back to the caller when launched from the test list;
 * otherwise they are saved to preferences and mailed in a spreadsheet.
 */
package com.alsara.aprenvidaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Prueba de memoria visual: nueve bloques se iluminan uno a uno y hay que tocarlos en el mismo
 * orden (directo) y después en el orden inverso.
 */
public class MemoriaVisualActivity extends AppCompatActivity {
    /**
     * Matched in onActivityResult to close the screen once the mail app returns.
     */
    private static final int REQUEST_EMAIL = 100;
    /**
     * Lengths run from 2 to 9; the upper bound equals the number of blocks, so subList in
     * showNewSequence never runs past the shuffled list.
     */
    private static final int MIN_LENGTH = 2;
    private static final int MAX_LENGTH = 9;
    private static final int LIGHT_MS = 700;    // Tiempo que un bloque permanece iluminado
    private static final int INTERVAL_MS = 1000; // Tiempo entre el encendido de dos bloques

    private TextView instructionsTV;
    private Button startButton;
    private View[] blocks;
    /**
     * Created on the main thread, so its posted runnables change views on the UI thread; onDestroy
     * clears them.
     */
    private final Handler handler = new Handler();

    private boolean inverse;            // Parte de la prueba: directo o inverso
    private int sequenceLength;
    private int sequencesDone;          // Secuencias realizadas con la longitud actual (0 a 2)
    private boolean rightInLength;      // Alguna secuencia correcta con la longitud actual
    /**
     * score counts right sequences in the current part; level keeps the length of the last right
     * sequence and stays 0 if none was right.
     */
    private int score, level;
    private ArrayList<Integer> sequence;
    /**
     * Correct taps so far in the current sequence, which is also the position of the next expected
     * block.
     */
    private int touches;
    private boolean acceptingTouches;

    /**
     * Index 0 holds the forward part and index 1 the inverse part, in the order partDone adds
     * them.
     */
    private ArrayList<Integer> scores = new ArrayList<>();
    private ArrayList<Integer> levels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memoria_visual);

        instructionsTV = findViewById(R.id.instructionsTV);
        startButton = findViewById(R.id.startButton);

        int[] blockIds = {R.id.block1, R.id.block2, R.id.block3, R.id.block4, R.id.block5,
                R.id.block6, R.id.block7, R.id.block8, R.id.block9};
        blocks = new View[blockIds.length];
        for (int i = 0; i < blockIds.length; i++) {
            final int block = i;
            blocks[i] = findViewById(blockIds[i]);
            blocks[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockTouched(block);
                }
            });
        }

        // inverse starts false, so the forward instructions come first.
        showInstructions();
    }

    private void showInstructions() {
        instructionsTV.setText(inverse ?
                "Ahora los bloques se iluminarán igual, pero debe tocarlos en el orden INVERSO, del último al primero." :
                "Los bloques se iluminarán uno a uno. Cuando terminen, tóquelos en el MISMO orden en que se iluminaron.");
        startButton.setVisibility(View.VISIBLE);
    }

    public void startClicked(View view) {
        startButton.setVisibility(View.GONE);

        // Cada parte empieza con 2 bloques
        sequenceLength = MIN_LENGTH;
        // Reset here because both parts start through this method, so the inverse part counts from
        // zero.
        sequencesDone = 0;
        rightInLength = false;
        score = 0;
        level = 0;
        showNewSequence();
    }

    private void showNewSequence() {
        acceptingTouches = false;
        touches = 0;
        instructionsTV.setText("Observe los bloques");

        // Bloques distintos en orden aleatorio
        sequence = new ArrayList<>();
        for (int i = 0; i < blocks.length; i++) {
            sequence.add(i);
        }
        Collections.shuffle(sequence);
        // Taking the first sequenceLength of all nine shuffled indices means no block repeats;
        // length 3 uses three different blocks.
        sequence = new ArrayList<>(sequence.subList(0, sequenceLength));

        // Block i lights at (i+1)*1000 ms and dims 700 ms later; for 3 blocks they light at 1000,
        // 2000 and 3000 and dim at 1700, 2700 and 3700.
        for (int i = 0; i < sequence.size(); i++) {
            final View block = blocks[sequence.get(i)];
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    block.setBackgroundResource(R.color.block_lit);
                }
            }, (i + 1) * INTERVAL_MS);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    block.setBackgroundResource(R.color.block_rest);
                }
            }, (i + 1) * INTERVAL_MS + LIGHT_MS);
        }

        // Los toques solo cuentan cuando se ha mostrado la secuencia completa
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                acceptingTouches = true;
                instructionsTV.setText(inverse ? "Toque los bloques en orden inverso" : "Toque los bloques en el mismo orden");
            }
        }, sequence.size() * INTERVAL_MS + LIGHT_MS);
    }

    private void blockTouched(int block) {
        if (!acceptingTouches) {
            return;
        }

        // Forward reads positions 0, 1, 2, and inverse reads from the end. For sequence [4, 7, 1]
        // in inverse, the expected blocks are 1, then 7, then 4.
        int expected = sequence.get(inverse ? sequence.size() - 1 - touches : touches);
        // The first wrong tap ends the sequence as failed; the remaining taps are not waited for.
        if (block != expected) {
            sequenceDone(false);
        } else if (++touches == sequence.size()) {
            sequenceDone(true);
        }
    }

    private void sequenceDone(boolean right) {
        // Stops taps at once, including while the next part's instructions are shown after
        // partDone.
        acceptingTouches = false;
        if (right) {
            score++;
            // Lengths only grow within a part, so this holds the longest length done right.
            level = sequenceLength;
            rightInLength = true;
        }

        // Dos secuencias por longitud; si alguna es correcta se pasa a la longitud siguiente
        if (++sequencesDone < 2) {
            showNewSequence();
        } else if (rightInLength && sequenceLength < MAX_LENGTH) {
            sequenceLength++;
            sequencesDone = 0;
            rightInLength = false;
            showNewSequence();
        } else {
            partDone();
        }
    }

    private void partDone() {
        scores.add(score);
        levels.add(level);

        // After the forward part, the next press of start resets the counters through startClicked
        // for the inverse part.
        if (!inverse) {
            inverse = true;
            showInstructions();
        } else {
            sendResults();
        }
    }

    private void sendResults() {
        boolean fromTestList = getIntent().getBooleanExtra("fromTestList", false);
        if (fromTestList) {
            Intent intent = new Intent();
            // The caller reads these two keys; each list holds forward then inverse.
            intent.putExtra("visualTestResults", scores);
            intent.putExtra("visualTestLevelResults", levels);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Guardar en las preferencias los resultados
            AprenvidaPreferences.saveVisualMemoryResults(this, scores);
            AprenvidaPreferences.saveVisualMemoryLevelResults(this, levels);
            AprenvidaPreferences.saveStepCompleted(this, 0);

            // Rellenar el Excel con los datos a enviar
            AprenvidaExcel excel = new AprenvidaExcel(this, false);
            excel.setVisualMemoryResults(scores);
            excel.setVisualMemoryLevelResults(levels);

            Intent sendEmail = excel.prepareGmailEmail(AprenvidaUtils.testName(AprenvidaUtils.TEST_VISUALMEMORY, true));
            // Waited on so that onActivityResult can thank the user and close after the mail app
            // returns.
            startActivityForResult(sendEmail, REQUEST_EMAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EMAIL) {
            // Runs whatever result code the mail app returns, including a cancel.
            Toast.makeText(this, "Gracias!!!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the positive button of the dialog leaves the test.
        AprenvidaUtils.doOrCancelDialog(this, null, "¿Realmente desea abandonar esta prueba?", "Sí", "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MemoriaVisualActivity.super.onBackPressed();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending light, dim and touch-enabling runnables so none of them runs after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
