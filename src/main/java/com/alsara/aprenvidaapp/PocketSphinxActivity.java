/*
 * Shows live what the shared PocketSphinx recognizer hears with the colour and "siguiente"
 * grammar, putting partial hypotheses in one view and appending final results in another. It
 * borrows the recognizer from the AprenvidaStroopGlobalVar singleton instead of creating one,
 * registers the grammar file from the shared asset folder, and keeps listening by restarting after
 * each end of speech and each timeout. On destroy it cancels the recognizer and removes itself as
 * a listener, since the recognizer outlives this screen.
 */
package com.alsara.aprenvidaapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;

import java.io.File;

/**
 * Shows what the shared recognizer hears with the grammar that the Stroop test uses to turn pages.
 */
public class PocketSphinxActivity extends Activity implements RecognitionListener {

    /**
     * The same name must be used in addGrammarSearch and startListening, or the search would not
     * be found.
     */
    private static final String REDGREENBLUESIGUIENTE_SEARCH = "redgreenbluesiguiente";

    private TextView captionTV;
    private TextView partialTV;
    private TextView resultTV;
    private SpeechRecognizer recognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocketsphinx);

        captionTV = findViewById(R.id.captionTV);
        partialTV = findViewById(R.id.partialTV);
        resultTV = findViewById(R.id.resultTV);

        recognizer = AprenvidaStroopGlobalVar.getInstance().getRecognizer();
        if (recognizer == null) {
            captionTV.setText("El reconocedor de voz no está preparado");
            // recognizer stays null on this path, which onDestroy checks.
            return;
        }

        File assetDir = AprenvidaStroopGlobalVar.getInstance().getAssetDir();
        recognizer.addGrammarSearch(REDGREENBLUESIGUIENTE_SEARCH, new File(assetDir, "redgreenbluesiguiente.gram"));
        recognizer.addListener(this);
        startListening();
    }

    private void startListening() {
        // Stopping first ends any search still running before a new one starts.
        recognizer.stop();
        // After 10000 ms without a result onTimeout fires, which starts listening again.
        recognizer.startListening(REDGREENBLUESIGUIENTE_SEARCH, 10000);
        captionTV.setText("Escuchando: diga rojo, verde, azul o siguiente");
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
        // Restarts at once, so speech is recognised in a continuous loop.
        startListening();
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        if (hypothesis != null) {
            partialTV.setText(hypothesis.getHypstr());
        }
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        partialTV.setText("");
        if (hypothesis != null) {
            // Appended rather than replaced, so every result heard stays listed.
            resultTV.append(hypothesis.getHypstr() + "\n");
        }
    }

    @Override
    public void onError(Exception e) {
        captionTV.setText(e.getMessage());
    }

    @Override
    public void onTimeout() {
        startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.removeListener(this);
        }
    }
}
