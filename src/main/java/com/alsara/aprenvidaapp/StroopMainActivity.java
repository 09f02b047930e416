/*
 * Runs one timed naming test. It shows pages of five coloured words, listens to the spoken answers
 * through a shared speech recognizer, and when time runs out writes a WAV copy of a raw audio file
 * and passes on the shown and heard words. onCreate reads the test settings from the launching
 * intent, registers one grammar search and fills the first page. Once the record-audio permission
 * is held, it starts listening and the countdown. The recognizer callbacks keep restarting the
 * same search and collect partial and final text, while a spoken or tapped "next" refills the
 * page. When the countdown fires, stopExperiment releases the recognizer, writes the audio and,
 * two seconds later, either opens ResultActivity or returns the results to the caller.
 */
package com.alsara.aprenvidaapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class StroopMainActivity extends Activity implements RecognitionListener {

    // Request code for record audio permission
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1;

    /**
     * Only one of these searches is registered per activity, chosen by nextPageByVoice, and every
     * startListening call must use that same name.
     */
    private static final String REDGREENBLUE_SEARCH = "redgreenblue";
    private static final String REDGREENBLUESIGUIENTE_SEARCH = "redgreenbluesiguiente";
    private TextView partialResultTv;
    private TextView finalResultTv;
    private Button nextPageButton;
    private LinearLayout nextPageTextView;
    /**
     * The latest partial hypothesis, cleared on each final result; stopExperiment appends it to
     * allWords so words heard after the last final result are kept.
     */
    private String partialTextRecognized = "";
    private String finalTextRecognized = "";
    /**
     * Length of the partial text when "siguiente" last turned the page; it stops one hypothesis
     * from turning the page again on each repeated partial update.
     */
    private int partialTextRecognizedLastLength = 0;

    private ProgressBar progressBar;
    private ArrayList<TextView> wordTextViews;
    /**
     * Holds the expected answer for every word shown, in display order, across all pages; each
     * refill appends five entries and nothing clears the list.
     */
    private ArrayList<String> fullExperimentWords; // Words of all tests

    /**
     * Index i of testWords matches index i of testColors, so a colour index also names the word
     * for that colour.
     */
    private ArrayList<String> testWords;
    private ArrayList<Integer> testColors;

    private boolean testAnimation;
    private Handler animationHandler;

    private SpeechRecognizer recognizer;
    private static final String STATE_RESULTS = "results";
    private int testSeconds;
    private boolean finalTest;
    /**
     * Selects the variant built in fillTextViews: 0 shows words in black, 1 shows "XXXX" in
     * colour, and any other value shows coloured words.
     */
    private int testNumber;
    private int currentItem;

    private String alreadyRecognizedText;
    private boolean nextPageByVoice;
    private String audioFileName;
    private String allWords = ""; // All words recognized when test is finished
    /**
     * Carries only the countdown callback, so cleanHandlers can drop it without touching other
     * handlers.
     */
    final Handler handler = new Handler();

    private static final String FRAGMENT_MESSAGE_DIALOG = "message_dialog";

    private long lastTimeNextPagePressed = 0;
    /**
     * Zero means the countdown has not started yet; only then does startCountDown compute a new
     * end.
     */
    private long countDownEnd = 0; // Uptime at which the test ends; -1 once it has ended
    /**
     * Minimum gap in milliseconds between two accepted page turns.
     */
    private long minInterval = 500;

    private int mColorHearing;
    private int mColorNotHearing;


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_main);

        // Get status colors
        Resources resources = getResources();
        Resources.Theme theme = getTheme();
        mColorHearing = ResourcesCompat.getColor(resources, R.color.status_hearing, theme);
        mColorNotHearing = ResourcesCompat.getColor(resources, R.color.status_not_hearing, theme);

        wordTextViews = new ArrayList<>();
        wordTextViews.add(findViewById(R.id.item01));
        wordTextViews.add(findViewById(R.id.item02));
        wordTextViews.add(findViewById(R.id.item03));
        wordTextViews.add(findViewById(R.id.item04));
        wordTextViews.add(findViewById(R.id.item05));
        progressBar = findViewById(R.id.progressbar);
        partialResultTv = findViewById(R.id.partialResultTv);
        finalResultTv = findViewById(R.id.finalResultTv);
        nextPageButton = findViewById(R.id.nextPageButton);
        nextPageTextView = findViewById(R.id.nextPageTextView);

        // Words and colors used in the test
        testWords = new ArrayList<>();
        testWords.add("AZUL");
        testWords.add("VERDE");
        testWords.add("ROJO");
        testColors = new ArrayList<>();
        testColors.add(getResources().getColor(R.color.test_blue));
        testColors.add(getResources().getColor(R.color.test_green));
        testColors.add(getResources().getColor(R.color.test_red));

        // Missing extras default to 45 seconds, test 0, a final test, no animation and page turns
        // by voice.
        testSeconds = getIntent().getIntExtra("seconds", 45);
        testNumber = getIntent().getIntExtra("testnumber", 0);
        finalTest = getIntent().getBooleanExtra("final", true);
        testAnimation = getIntent().getBooleanExtra("animation", false);
        nextPageByVoice = getIntent().getBooleanExtra("nextbyvoice", true);

        // For example, testNumber 2 gives "audio_02.wav", so each test keeps its own recording.
        audioFileName = String.format("audio_%02d.wav", testNumber);

        fullExperimentWords = new ArrayList<>(); // Words shown during the test

        adaptInterface();

        // Must run before startVoiceRecorder, because startListening needs the search name
        // registered here.
        prepareSphinxRecognizer();

        startNewTest();

        // Check if user has given permission to record audio
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        // Listening and the countdown start only with the permission; otherwise the first page is
        // shown but the clock stays still until onRequestPermissionsResult grants it.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            startVoiceRecorder();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

            showPermissionMessageDialog();

        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
        }
    }

    @Override
    protected void onStart() {
        Log.d("RECOGNIZING", "onStart called!");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The countdown that onStop removed goes on to the same end
        if (countDownEnd > 0)
            startCountDown();
    }

    @Override
    protected void onStop() {
        // Removing the countdown keeps the end from firing while the activity is hidden; onRestart
        // posts it again at the original end, so if that moment has passed it runs at once.
        Log.d("RECOGNIZING", "onStop called!");

        // Clean handlers
        cleanHandlers();

        super.onStop();
    }

    // Handling permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {

            // A denial or an empty result shows the dialog, whose OK button asks again, so the
            // request repeats until it is granted.
            if (permissions.length == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVoiceRecorder();
            } else {
                showPermissionMessageDialog();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void adaptInterface() {
        // Shows either the tap button or the spoken-command hint, never both.
        nextPageButton.setVisibility(nextPageByVoice ? View.GONE : View.VISIBLE);
        nextPageTextView.setVisibility(nextPageByVoice ? View.VISIBLE : View.GONE);
    }

    // Read and create grammars once at the beginning
    private void prepareSphinxRecognizer() {

        // The recognizer and asset folder come from a shared singleton, so the recognizer outlives
        // this activity and the grammar files are read from that folder.
        recognizer = AprenvidaStroopGlobalVar.getInstance().getRecognizer();

        // Create grammar-based search
        File assetDir = AprenvidaStroopGlobalVar.getInstance().getAssetDir();
        File redgreenblue = new File(assetDir, "redgreenblue.gram");
        File redgreenbluesiguiente = new File(assetDir, "redgreenbluesiguiente.gram");

        if (nextPageByVoice)
            recognizer.addGrammarSearch(REDGREENBLUESIGUIENTE_SEARCH, redgreenbluesiguiente);
        else
            recognizer.addGrammarSearch(REDGREENBLUE_SEARCH, redgreenblue);
    }

    /**
     * Callbacks for the RecognitionListener interface
     */
    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
        // Restarting the same search after each utterance, with a 10-second timeout, keeps
        // recognition going across pauses for the whole test.
        if (nextPageByVoice)
            recognizer.startListening(REDGREENBLUESIGUIENTE_SEARCH, 10000);
        else
            recognizer.startListening(REDGREENBLUE_SEARCH, 10000);
    }


    @Override
    public void onPartialResult(Hypothesis hypothesis) {

        if (hypothesis == null)
            return;

        partialTextRecognized = hypothesis.getHypstr();
        partialResultTv.setText(partialTextRecognized);

        // Automatic change if word 'siguiente' recognized. If the recognized text
        // ends with 'siguiente' and is longer than the previous one, then call nextPage
        if (partialTextRecognized.endsWith("siguiente") && partialTextRecognized.length() > partialTextRecognizedLastLength) {
            // For example, the partial "rojo siguiente" (length 14) turns the page and stores 14,
            // and a repeat of that text is ignored. "rojo siguiente azul siguiente" (29) turns the
            // page again, and onResult resets the count to 0.
            partialTextRecognizedLastLength = partialTextRecognized.length();
            nextPage(null);
        }
    }

    @Override
    public void onResult(Hypothesis hypothesis) {

        // A final result closes the utterance, so the partial state resets and the next
        // utterance's "siguiente" count starts from zero.
        partialTextRecognized = "";
        partialTextRecognizedLastLength = 0;
        partialResultTv.setText(partialTextRecognized);

        if (hypothesis != null) {
            String text = hypothesis.getHypstr();
            // Each final hypothesis is kept as one line of the running transcript.
            finalTextRecognized += text + "\n";
            finalResultTv.setText(finalTextRecognized);
        }
    }

    @Override
    public void onError(Exception e) {
        ((TextView) findViewById(R.id.caption_text)).setText(e.getMessage());
    }

    @Override
    public void onTimeout() {
        // Stops the timed-out utterance before listening again with the same search, so the test
        // never stops listening before the countdown ends.
        recognizer.stop();
        if (nextPageByVoice)
            recognizer.startListening(REDGREENBLUESIGUIENTE_SEARCH, 10000);
        else
            recognizer.startListening(REDGREENBLUE_SEARCH, 10000);
    }


    // Start voice recorder
    private void startVoiceRecorder() {

        // Stops the shared recognizer first in case it is still listening for an earlier test,
        // then routes its callbacks to this activity.
        recognizer.stop();
        recognizer.addListener(this);
        // start listening with default search recognizer
        if (nextPageByVoice)
            recognizer.startListening(REDGREENBLUESIGUIENTE_SEARCH, 10000);
        else
            recognizer.startListening(REDGREENBLUE_SEARCH, 10000);

        // Start countdown
        startCountDown();
    }


    // Start counting test time
    private void startCountDown() {

        // Set only when still zero, so a repost after onRestart keeps the first end; for example,
        // 45 seconds from uptime 10,000 ms ends at 55,000 ms.
        if (countDownEnd == 0)
            countDownEnd = SystemClock.uptimeMillis() + testSeconds * 1000;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Marks the test as ended so onRestart does not post the countdown again.
                countDownEnd = -1;
                stopExperiment();
            }
        }, countDownEnd);
    }

    private void cleanHandlers() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null); // Clean countdown for stroop test
    }

    private void stopExperiment() {

        // Stopping and detaching first keeps later callbacks from changing the text read on the
        // next line.
        recognizer.stop();
        recognizer.removeListener(this);

        // For example, final text "rojo azul\n" and partial "verde" give "rojo azul\n verde"; trim
        // removes only leading and trailing whitespace.
        allWords = (finalTextRecognized + " " + partialTextRecognized).trim();

        // Beep to alert about the end of the test
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        // A 150 ms beep; the generator is released in the delayed runnable, so the tone is not cut
        // short.
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);

        // Release recognizer
        recognizer.cancel();
        recognizer.shutdown();

        // Experiment WAV recording
        String fileName = "000000000.raw";
        // The raw samples are read from the app's files folder and copied under the per-test WAV
        // name.
        File audio = new File(this.getFilesDir(), fileName);
        Log.d("RECORDING", "File date: " + AprenvidaStroopUtils.getDate(audio.lastModified(), "yyyy/MM/dd hh:mm:ss"));
        int totalAudioLen = (int) audio.length();
        // The 36 follows the WAV rule that the RIFF size counts the data plus the 36 header bytes
        // after that field; 10 seconds of audio, 320,000 bytes, gives 320,036.
        int totalDataLen = totalAudioLen + 36;
        int longBitRate = 16000;
        int channels = 1;
        // 16-bit mono samples at 16000 per second take 16000 × 1 × 2 = 32000 bytes per second.
        int bytesPerSecond = 32000;

        byte[] header = AprenvidaStroopAudioUtils.createWavHeader(totalDataLen, channels, longBitRate, bytesPerSecond, (byte) 16, totalAudioLen);

        DataOutputStream stream = null;
        try {

            // MODE_PRIVATE replaces any earlier file with this name, so repeating a test
            // overwrites its recording.
            FileOutputStream fileOutputStream = openFileOutput(audioFileName, MODE_PRIVATE);
            stream = new DataOutputStream(fileOutputStream);
            Log.d("RECORDING", "WAV file created OK: " + audioFileName);

            FileInputStream in = new FileInputStream(audio);

            // The header must come before the samples; the raw bytes follow unchanged, in
            // 1024-byte chunks.
            stream.write(header);
            Log.d("RECORDING", "WAV header written OK");

            int read;
            byte[] buff = new byte[1024];
            read = in.read(buff);
            String cabecera = "";
            for (int i = 0; i < 10; ++i) {
                cabecera += String.format("%d: 0x%02X; ", i, buff[i]);
            }
            Log.d("RECORDING", "First bytes: " + cabecera);

            int totalBytes = 0;
            // Copies until read returns -1 at end of file; totalBytes should match the
            // totalAudioLen written in the header.
            while (read != -1) {
                totalBytes += read;
                stream.write(buff, 0, read);
                read = in.read(buff);
            }
            stream.close();
            in.close();

            Log.d("RECORDING", "Total bytes: " + totalBytes);
            Log.d("RECORDING", "File closed: " + audioFileName);

        } catch (Exception e) {
            // Any failure is only logged, and the test still goes on to the results with whatever
            // WAV file exists.
            Log.e("RECORDING", "Error writing WAV file: " + e.getMessage());
        }
        if (!finalTest || testNumber == 2) {
            recognizer.cancel();
            recognizer.shutdown();
        }

        // The progress bar covers the two-second wait, and clearing the page hides the words and
        // the next-page controls so no page turn can follow.
        progressBar.setVisibility(View.VISIBLE);
        clearTextViews();

        // Go to end page, once the beep has long ended.
        final Handler resultsHandler = new Handler();
        // 2000 ms is well past the 150 ms beep, so the generator is released only after it has
        // finished.
        resultsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGenerator.release();
                goToResults();
            }
        }, 2000);
    }

    private void goToResults() {
        progressBar.setVisibility(View.INVISIBLE);
        // A non-final test opens ResultActivity and leaves this one in place; a final test returns
        // RESULT_OK with the same four extras and finishes.
        if (!finalTest) {
            Intent intent = new Intent(StroopMainActivity.this, ResultActivity.class);
            intent.putStringArrayListExtra("wordlist", fullExperimentWords);
            intent.putExtra("audioFileName", audioFileName);
            intent.putExtra("wordslistened", allWords);
            intent.putExtra("nextbyvoice", nextPageByVoice);
            startActivity(intent);

        } else {
            // End activity, always delivering success with the results
            Intent intent = new Intent();
            intent.putStringArrayListExtra("wordlist", fullExperimentWords);
            intent.putExtra("audioFileName", audioFileName);
            intent.putExtra("wordslistened", allWords);
            intent.putExtra("nextbyvoice", nextPageByVoice);

            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }


    public void nextPage(View view) {
        // Wall-clock debounce for taps and "siguiente": with presses at 1000 ms and 1300 ms, only
        // the first refills the page.
        long now = System.currentTimeMillis();
        if (now - lastTimeNextPagePressed > minInterval) {
            lastTimeNextPagePressed = now;
            fillTextViews();
        }
    }

    private void startNewTest() {
        // Builds the first page before listening starts, so the words are visible as soon as the
        // countdown runs.
        fillTextViews();
        alreadyRecognizedText = "";
    }

    private void fillTextViews() {

        currentItem = 0;
        Random random = new Random();
        int testWordsSize = testWords.size();
        int testColorsSize = testColors.size();

        for (final TextView textView : wordTextViews) {

            // The word and colour are drawn independently, so the ink may or may not match the
            // word.
            final int nextWord = random.nextInt(testWordsSize);
            final int nextColor = random.nextInt(testColorsSize);

            String wordToPrint = testNumber == 1 ? "XXXX" : testWords.get(nextWord);
            int colorToUse = testNumber == 0 ? getResources().getColor(R.color.test_black) : testColors.get(nextColor);

            textView.setText(wordToPrint);
            textView.setTextColor(colorToUse);

            // The expected answer is the word in test 0 and the ink colour otherwise; for example,
            // word index 0 and colour index 2 in test 2 show "AZUL" in red and expect "ROJO".
            this.fullExperimentWords.add(testNumber == 0 ? testWords.get(nextWord) : testWords.get(nextColor));
            // Called once for each word placed, and each call hides all five words again and
            // schedules their reveal on a new handler.
            if (testAnimation) {
                animateTextViews();
            }
        }
    }

    private void animateTextViews() {

        animationHandler = new Handler();
        int time = 0;
        for (final TextView textView : wordTextViews) {
            // Staggers the reveal, so the five words appear at 100, 200, 300, 400 and 500 ms.
            time += 100;
            textView.setVisibility(View.INVISIBLE);
            animationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setVisibility(View.VISIBLE);
                }
            }, time);
        }
    }

    private void clearTextViews() {

        // Cancels the reveals still pending on the latest animation handler, so no word reappears
        // on the cleared page.
        if (testAnimation && animationHandler != null) {
            animationHandler.removeCallbacksAndMessages(null);
        }

        for (final TextView textView : wordTextViews) {
            textView.setText("");
        }

        // INVISIBLE rather than GONE keeps the layout unchanged while the results load.
        nextPageButton.setVisibility(View.INVISIBLE);
        nextPageTextView.setVisibility(View.INVISIBLE);

    }

    private void showPermissionMessageDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Permisos necesarios");
        alertDialog.setMessage("Debe acepotar los permisos para poder utilizar la app");
        // The only button asks for the permission again, so the dialog and the request alternate
        // until it is granted.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ActivityCompat.requestPermissions(StroopMainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);

                    }
                });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Leaving the test needs confirmation.
        AprenvidaUtils.doOrCancelDialog(this, null, "¿Realmente desea abandonar esta prueba?", "Sí", "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shared recognizer stops listening for this test, and stays set up for the next
                recognizer.cancel();
                recognizer.removeListener(StroopMainActivity.this);
                StroopMainActivity.super.onBackPressed();
            }
        });
    }

}
