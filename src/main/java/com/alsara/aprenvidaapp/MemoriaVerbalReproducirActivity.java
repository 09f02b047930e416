/*
 * Speaks a word list through the device's text-to-speech engine and then opens the recognition
 * screen with that list, passing that screen's result back unchanged to its own caller. The list
 * is chosen from intent extras in onCreate, and from experiment step 7 on the speaking is skipped
 * and recognition opens at once. Otherwise the start button waits for onInit to report the engine
 * ready. startClicked queues every word with its index as utterance id, and the progress listener
 * opens recognition when the last index finishes. onDestroy stops and shuts down the engine only
 * if one was created.
 */
package com.alsara.aprenvidaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Presenta la lista de palabras de la prueba de memoria verbal con la voz del dispositivo y abre
 * después la pantalla que reconoce las palabras recordadas.
 */
public class MemoriaVerbalReproducirActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Matched in onActivityResult so that only the recognition screen's answer is passed back.
     */
    private static final int REQUEST_RECOGNIZE = 100;

    private TextView instructionsTV;
    private Button startButton;

    private TextToSpeech textToSpeech;
    /**
     * Read by startClicked, by the utterance listener and by lanzarReconocer; the listener
     * compares ids against its last index, so the list must not change while it is being spoken.
     */
    private ArrayList<String> words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memoria_verbal_reproducir);

        instructionsTV = findViewById(R.id.instructionsTV);
        startButton = findViewById(R.id.startButton);

        // Obtener la lista de palabras: sin parámetros, la primera columna de la lista 1
        int listNumber = getIntent().getIntExtra("listNumber", 1);
        int listColumn = getIntent().getIntExtra("listColumn", 1);
        words = AprenvidaMemoryWords.words(listNumber, listColumn);

        // Desde el paso 7 se pide recordar la primera lista sin volver a escucharla
        if (getIntent().getIntExtra("experimentStep", 1) >= 7) {
            lanzarReconocer();
            // Leaving here means textToSpeech stays null, which is why onDestroy checks it.
            return;
        }

        instructionsTV.setText("Escuche con atención la lista de palabras. Al terminar, diga todas las que recuerde.");
        // Kept disabled because startClicked calls speak on the engine; if initialisation fails it
        // never becomes enabled.
        startButton.setEnabled(false);
        // The activity is its own init listener, so onInit runs once the engine is bound.
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int status) {
        // On failure no language or listener is set and the start button stays disabled, so the
        // list cannot be played.
        if (status != TextToSpeech.SUCCESS) {
            instructionsTV.setText("No se puede usar la voz del dispositivo");
            return;
        }
        textToSpeech.setLanguage(new Locale("es", "ES"));
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Al terminar la última palabra, pasar a reconocer las palabras recordadas
                if (utteranceId.equals(String.valueOf(words.size() - 1))) {
                    // The engine reports progress from its own thread, so the next screen is
                    // opened on the UI thread. With 10 words the ids are "0" to "9", and only "9"
                    // reaches this point.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lanzarReconocer();
                        }
                    });
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
        startButton.setEnabled(true);
    }

    public void startClicked(View view) {
        startButton.setVisibility(View.GONE);
        instructionsTV.setText("Escuchando la lista...");

        // Cada palabra se identifica por su posición en la lista
        HashMap<String, String> params = new HashMap<>();
        // One map is reused and only its id value is overwritten before each call. QUEUE_ADD
        // appends to the queue, so the words play in list order instead of cutting each other off.
        for (int i = 0; i < words.size(); i++) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(i));
            textToSpeech.speak(words.get(i), TextToSpeech.QUEUE_ADD, params);
        }
    }

    private void lanzarReconocer() {
        Intent intent = new Intent(this, MemoriaVerbalReconocerActivity.class);
        intent.putExtra("words", words);
        // Step and fromTestList are forwarded unchanged, so the recognition screen sees the same
        // context this screen was given.
        intent.putExtra("experimentStep", getIntent().getIntExtra("experimentStep", 1));
        intent.putExtra("fromTestList", getIntent().getBooleanExtra("fromTestList", false));
        // Started for a result so that onActivityResult can relay the outcome.
        startActivityForResult(intent, REQUEST_RECOGNIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RECOGNIZE) {
            // Devolver al que llamó el resultado de la pantalla de reconocimiento tal cual
            setResult(resultCode, data);
            // Closing right away hands the relayed result to the caller instead of leaving this
            // screen on top.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only asks for confirmation. Only the positive button leaves through the normal back
        // handling, with no result set, so the caller receives RESULT_CANCELED.
        AprenvidaUtils.doOrCancelDialog(this, null, "¿Realmente desea abandonar esta prueba?", "Sí", "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MemoriaVerbalReproducirActivity.super.onBackPressed();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate went straight to recognition at step 7 or later.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }
}
