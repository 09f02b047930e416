/*
 * Runs a sequence of three voice-driven Stroop tests and collects their scores. For each test it
 * shows that test's instructions, launches StroopMainActivity, and scores the displayed and
 * recognized words that come back. It writes a per-test detail CSV, then shows a rest countdown
 * before the next test. The shared testNumber indexes the instruction texts: it is incremented
 * when a test is launched and decremented if that test is abandoned. A pocketsphinx recognizer is
 * built on a background task and kept in the AprenvidaStroopGlobalVar singleton, and the start
 * button is only enabled once that setup succeeds. After the third test the six scores are either
 * returned to the caller or passed to the email flow.
 */
package com.alsara.aprenvidaapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class StroopInstructionsActivity extends Activity {

    /**
     * Indexed by testNumber: entries 0 to 2 are the instructions for the three tests, and entry 3
     * is the closing message shown by showFinalMessage once testNumber reaches 3.
     */
    private String[] instructions = {"A continuación irán apareciendo palabras en su" +
            " pantalla.\n\n" +
            "Debe leer las palabras de una en una, de forma clara, para que le escuche el " +
            "dispositivo.\n\n" +
            "Debe usted leer tantas palabras como pueda en 45 segundos.",
        "A continuación verá usted “XXXX” escrito en diferentes colores, rojo, verde o azul.\n\n" +
                "Debe usted decir de forma clara a su dispositivo el color que está viendo, " +
                "intentando completar el mayor número posible durante 45 segundos.",
            "A continuación verá usted escrito en diferentes colores, rojo, verde o azul.\n\n" +
                    "Debe usted decir de forma clara a su dispositivo el color de la tinta en la" +
                    " que está escrito, no el significado de la palabra, intentando completar" +
                    " el mayor número posible durante 45 segundos.",
        "Gracias, ha terminado, envíe por favor la información a su evaluador."};

    private Button startButton;
    /**
     * Targets and recognized text of the test that just returned, set in onActivityResult and
     * consumed by addResults; wordsListened is one string that addResults splits on white space.
     */
    ArrayList<String> wordsDisplayed;
    String wordsListened;
    private TextView waitTextView;
    private TextView instructionsTextView;
    /**
     * Test length forwarded to each StroopMainActivity launch; waitSeconds is the rest between
     * tests, and waitPending is the part of that rest still to count down.
     */
    private int testSeconds;
    private int waitSeconds;
    private int waitPending;
    private int testNumber;
    private boolean testAnimation;
    /**
     * Selects the scoring mode in addResults: page-based with the word "siguiente" when true, a
     * plain one-to-one comparison when false.
     */
    private boolean nextPageByVoice;
    /**
     * When true, participant data for the CSV row is read from the intent, and returning from the
     * email screen finishes this Activity with the results.
     */
    private boolean fromMainApp;

    /**
     * Header line from initCsvFile plus the single data row that fillCsv appends after the last
     * test.
     */
    private String csvText;
    /**
     * Rebuilt from scratch by each addResults call and written to its own file by savePartialCsv.
     */
    private String partialCsvText;

    /**
     * Grows by one (ok, fail) pair per scored test, so after three tests indexes 0 to 5 hold the
     * scores in test order, matching the first six score columns of the header.
     */
    private ArrayList<Integer> results;

    /**
     * Request codes that let onActivityResult tell a finished test apart from a return from the
     * email screen.
     */
    private final static int REQUEST_NEWTEST = 100;
    private final static int REQUEST_EMAIL = 101;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_instructions);

        instructionsTextView = findViewById(R.id.instructionsTextView);
        waitTextView = findViewById(R.id.waitTextView);
        startButton = findViewById(R.id.startButton);

        // Defaults apply when an extra is absent: 45 seconds per test and per rest, start at test
        // 0, page turning by voice on.
        fromMainApp = getIntent().getBooleanExtra("fromAprenvidaApp", false);
        testSeconds = getIntent().getIntExtra("seconds",45);
        waitSeconds = getIntent().getIntExtra("wait",45);
        testNumber = getIntent().getIntExtra("testnumber", 0);
        testAnimation = getIntent().getBooleanExtra("animation", false);
        nextPageByVoice = getIntent().getBooleanExtra("nextbyvoice", true);

        results = new ArrayList<>();

        initCsvFile();

        // Recognizer initialization is a time-consuming and it involves IO,
        // so we execute it in async task
        new SetupTask(this).execute();

        // The button is shown but stays disabled until SetupTask's onPostExecute enables it after
        // a successful recognizer setup.
        enableStartButton(false);
        showInstructions();
        showStartButton(true);

    }

    private void initCsvFile()
    {
        csvText = "Usuario; Dia; Hora; Edad; Sexo; Stroop_P_aciertos; Stroop_P_fallos; " +
                "Stroop_C_aciertos; Stroop_C_fallos; Stroop_PC_aciertos; Stroop_PC_fallos" +
                "; TRSimple_1_Acierto; TRSimple_1_ms" +
                ";  TRSimple_2_Acierto; TRSimple_2_ms" +
                "; TRSimple_3_Acierto; TRSimple_3_ms" +
                "; TRSimple_4_Acierto; TRSimple_4_ms" +
                "; TRSimple_5_Acierto; TRSimple_5_ms" +
                "; TRSimple_6_Acierto; TRSimple_6_ms" +
                "; TRSimple_7_Acierto; TRSimple_7_ms" +
                "; TRSimple_8_Acierto; TRSimple_8_ms" +
                "; TRSimple_9_Acierto; TRSimple_9_ms" +
                "; TRSimple_10_Acierto; TRSimple_10_ms" +
                "; TRComp_1_Acierto; TRComp_1_ms" +
                ";  TRComp_2_Acierto; TRComp_2_ms" +
                "; TRComp_3_Acierto; TRComp_3_ms" +
                "; TRComp_4_Acierto; TRComp_4_ms" +
                "; TRComp_5_Acierto; TRComp_5_ms" +
                "; TRComp_6_Acierto; TRComp_6_ms" +
                "; TRComp_7_Acierto; TRComp_7_ms" +
                "; TRComp_8_Acierto; TRComp_8_ms" +
                "; TRComp_9_Acierto; TRComp_9_ms" +
                "; TRComp_10_Acierto; TRComp_10_ms" +
                "; TRInt_1_Acierto; TRInt_1_ms" +
                ";  TRInt_2_Acierto; TRInt_2_ms" +
                "; TRInt_3_Acierto; TRInt_3_ms" +
                "; TRInt_4_Acierto; TRInt_4_ms" +
                "; TRInt_5_Acierto; TRInt_5_ms" +
                "; TRInt_6_Acierto; TRInt_6_ms" +
                "; TRInt_7_Acierto; TRInt_7_ms" +
                "; TRInt_8_Acierto; TRInt_8_ms" +
                "; TRInt_9_Acierto; TRInt_9_ms" +
                "; TRInt_10_Acierto; TRInt_10_ms" +
                "; Mem_Vis_DIRECTO; Mem_Vis_INVERSO" +
                "; BIENESTAR_AGUDO; Alegre; Feliz; Contento; Divertido; Deprimido; Preocupado/Ansioso; Frustrado; Enojado/Disgustado; Infeliz; Vivo_y_vital; No_con_mucha_energia; Una_bomba; Energia_y_animo; Con_energia_cada_dia; Casi_siempre_alerta_y_despierto; A_tope_de_energia" +
                "; BIENESTAR_CRONICO; Alegre; Feliz; Contento; Divertido; Deprimido; Preocupado/Ansioso; Frustrado; Enojado/Disgustado; Infeliz; Vivo_y_vital; No_con_mucha_energia; Una_bomba; Energia_y_animo; Con_energia_cada_dia; Casi_siempre_alerta_y_despierto; A_tope_de_energia" +
                "; RPE_FATIGA" +
                "; Mem_Verb_Trial_1_ok; Mem_Verb_Trial_1_error; Mem_Verb_Trial_2_ok; Mem_Verb_Trial_2_error" +
                "; Mem_Verb_Trial_3_ok; Mem_Verb_Trial_3_error; Mem_Verb_Trial_4_ok; Mem_Verb_Trial_4_error" +
                "; Mem_Verb_Trial_5_ok; Mem_Verb_Trial_5_error; Mem_Verb_Trial_6_ok; Mem_Verb_Trial_6_error" +
                "; Mem_Verb_Trial_7_ok; Mem_Verb_Trial_7_error; Mem_Verb_Trial_8_ok; Mem_Verb_Trial_8_error\n";
    }

    private void fillCsv()
    {
        Date date = new Date();
        // Both strings come from the same timestamp, so day and hour always describe one instant.
        String day = AprenvidaStroopUtils.getDate(date.getTime(),"dd:MM:yyyy");
        String hour = AprenvidaStroopUtils.getDate(date.getTime(),"HH:mm:ss");

        String name;
        String age;
        String sex;

        // Participant columns come from the launching intent only when started from the main app;
        // otherwise the literals below are written.
        if (fromMainApp)
        {
            name = getIntent().getStringExtra("surname");
            sex = getIntent().getStringExtra("gender");
            age = getIntent().getStringExtra("birthDate");
        }
        else {
            name = "Smith";
            sex = "HOMBRE";
            age = "2020/02/02";
        }

        // Needs all six result entries, which only exist after the third addResults call;
        // prepareForNewTest calls this only in that branch.
        csvText = csvText + String.format("%s; %s; %s; %s; %s; %d; %d; %d; %d; %d; %d\n",
                name, day, hour, age, sex, results.get(0), results.get(1),
                results.get(2), results.get(3), results.get(4), results.get(5));
    }


    /**
     * Scores one test by comparing recognized tokens against displayed targets in order,
     * case-insensitively, appends an ok and a fail count to results, and builds the per-test
     * detail table. Splitting an empty recognized string still yields one empty token, which is
     * scored as one error against the first target.
     */
    private void addResults()
    {
        int i;

        partialCsvText =  "PALABRA OBJETIVO; PALABRA RECONOCIDA; CORRECTO (OK/ERROR)";
        int ok=0;
        int fail=0;

        String[] wordsDetected = wordsListened.split("\\s+");
        int wordsNumber = wordsDetected.length;

        if (!nextPageByVoice)
        {
            // One-to-one mode: the i-th heard token is compared with the i-th displayed word, e.g.
            // targets [rojo, azul] and heard "rojo verde" give ok=1, fail=1.
            for (i=0; i < wordsNumber; i++)
            {
                // More words can be heard than were shown; a missing target is written as "-" and
                // can only count as an error.
                String wordDisplayed = i < wordsDisplayed.size() ? wordsDisplayed.get(i) : "-";
                String wordHeard = wordsDetected[i];

                partialCsvText = partialCsvText + "\n" + wordDisplayed + "; " + wordHeard + "; ";

                if (wordHeard.equalsIgnoreCase(wordDisplayed)){
                    ok ++;
                    partialCsvText = partialCsvText + "OK";
                }
                else {
                    fail ++;
                    partialCsvText = partialCsvText + "ERROR";
                }
            }
        }
        else
        {
            if (nextPageByVoice) {

                // currentNumberOfWords indexes wordsDisplayed across all pages, while
                // pageWordCount counts answers on the current page. Example: heard "rojo verde
                // siguiente azul" scores rojo and verde against targets 0 and 1. It then fills
                // targets 2 to 4 as unanswered, resets the page, and compares azul with target 5.
                int currentNumberOfWords = 0;
                int pageWordCount = 0;
                for (i = 0; i < wordsNumber; i++) {
                    String wordHeard = wordsDetected[i];

                    // A page holds five displayed words. The recognized text is split on any white
                    // space, and the word "siguiente" or a full page closes the current page.
                    if (wordHeard.equalsIgnoreCase("siguiente") || pageWordCount == 5) {

                        if ((wordHeard.equalsIgnoreCase("siguiente")) && (pageWordCount < 5)) {
                            // Page turned early: the remaining words of the page are left unanswered
                            while (pageWordCount < 5){

                                String wordDisplayed;
                                if (currentNumberOfWords < wordsDisplayed.size()) {
                                    wordDisplayed = wordsDisplayed.get(currentNumberOfWords);
                                } else {
                                    wordDisplayed = "-";
                                }

                                // Padding rows carry "-" as their result and add to neither ok nor
                                // fail; the first one shows "siguiente" in the heard column, and
                                // later ones show "-".
                                partialCsvText = partialCsvText + "\n" + wordDisplayed + "; " + wordHeard + "; -";
                                currentNumberOfWords++;
                                pageWordCount++;
                                wordHeard = "-";
                            }
                            // Separator row marking where a page was closed early.
                            partialCsvText = partialCsvText + "\n" + "-; -; -";

                        } else if ((wordHeard.equalsIgnoreCase("siguiente")) && (pageWordCount == 5)) {
                            // "siguiente" after exactly five answers just closes the page; the row
                            // is logged without being scored.
                            partialCsvText = partialCsvText + "\n" + " - ; " + wordHeard + "; -";

                        } else if (pageWordCount >= 5) {
                            // Extra words after a full page are logged but the page stays full
                            partialCsvText = partialCsvText + "\n" + " - ; " + wordHeard + "; -";
                            continue;
                        } else {
                            continue;
                        }

                        // Reached only when a page was closed, so the next token starts a fresh
                        // page; currentNumberOfWords is kept.
                        pageWordCount = 0;
                    } else {
                        if (pageWordCount < 5) {

                            String wordDisplayed = "-";

                            if (currentNumberOfWords < wordsDisplayed.size()) {
                                wordDisplayed = wordsDisplayed.get(currentNumberOfWords);
                            }

                            partialCsvText = partialCsvText + "\n" + wordDisplayed + "; " + wordHeard + "; ";
                            if (wordHeard.equalsIgnoreCase(wordDisplayed)) {
                                ok++;
                                partialCsvText = partialCsvText + "OK";
                            } else {
                                fail++;
                                partialCsvText = partialCsvText + "ERROR";
                            }
                            pageWordCount++;
                            currentNumberOfWords++;
                        }
                    }
                }
            }
        }

        results.add(ok);
        results.add(fail);
    }

    private void waitDelay()
    {
        // Each tick re-posts itself through updateTimer after one second, forming a countdown loop
        // on the thread that created the Handler (the UI thread here). With waitSeconds=45 the
        // screen shows 45 down to 0 over 45 ticks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waitPending--;
                updateTimer();
            }
        }, 1000);

    }


    private void updateTimer()
    {
        waitTextView.setText(String.format("DESCANSE, POR FAVOR\n\n %d segundos restantes", waitPending));

        // At zero the loop stops and the start button replaces the countdown text; whether the
        // button is also enabled depends on the recognizer setup finishing.
        if (waitPending > 0)
            waitDelay();
        else
            showStartButton(true);
    }


    private void showInstructions()
    {
        instructionsTextView.setText(instructions[testNumber]);
    }


    private void showStartButton(boolean visible)
    {
        // The start button and the wait text are always shown as opposites.
        startButton.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        waitTextView.setVisibility(visible?View.INVISIBLE:View.VISIBLE);
    }

    private void showFinalMessage()
    {
        instructionsTextView.setText(instructions[testNumber]);
        // With testNumber at 3, the text is the closing message, and the next startTest call goes
        // to prepareEmail instead of launching a test.
        startButton.setText("ENVIAR");
    }


    private void prepareEmail()
    {
        boolean fromTestList = getIntent().getBooleanExtra("fromTestList", false);

        // When launched from the test list, results are handed back instead of being stored and
        // emailed.
        if (fromTestList)
            backToTestList();
        else
        {
            AprenvidaPreferences.saveStroopResults(this, results);
            AprenvidaPreferences.saveStepCompleted(this, 0);
            AprenvidaExcel aprenvidaExcel = new AprenvidaExcel(this, true);
            aprenvidaExcel.setStroopResults(results);
            Intent intentEmail = aprenvidaExcel.prepareGmailEmail(AprenvidaUtils.testName(AprenvidaUtils.TEST_STROOP, true));
            // The result of this launch arrives in onActivityResult under REQUEST_EMAIL, whatever
            // its resultCode.
            startActivityForResult(intentEmail, REQUEST_EMAIL);
        }
    }



    private void backToTestList()
    {
        Intent returnIntent = new Intent();
        // The ArrayList<Integer> is passed through the Serializable overload of putExtra.
        returnIntent.putExtra("stroopTestResults", results);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    private void savePartialCsv()
    {
        // testNumber has already been advanced by startTest, so subtracting one names the test
        // just scored, e.g. the first test writes stroop_00.csv. MODE_PRIVATE replaces any earlier
        // file of that name.
        String fileName = String.format("stroop_%02d.csv", testNumber-1);

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(fileName, MODE_PRIVATE));
            outputStreamWriter.write(partialCsvText);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            // A failed write is only logged; scoring and the test sequence continue.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }


    /**
     * Called on the SetupTask background thread. The recognizer is built from the model and
     * dictionary files in the synced asset directory. It is stored in the AprenvidaStroopGlobalVar
     * singleton rather than a field, so onDestroy reads it back from there.
     */
    private void setupRecognizer(File assetsDir) throws IOException {
        SpeechRecognizer recognizer = SpeechRecognizerSetup.defaultSetup()

                .setAcousticModel(new File(assetsDir, "es-es-ptm"))
                .setDictionary(new File(assetsDir, "cmudict-es-es.dict"))

                // Raw audio is logged to the app's files directory
                .setRawLogDir(getFilesDir())

                .getRecognizer();

        AprenvidaStroopGlobalVar.getInstance().setRecognizer(recognizer);
        AprenvidaStroopGlobalVar.getInstance().setAssetDir(assetsDir);
    }


    /**
     * Holds the Activity only weakly, so a pending setup does not keep a destroyed Activity alive.
     * get() returns null once it has been collected, and then the setup is dropped.
     */
    private static class SetupTask extends AsyncTask<Void, Void, Exception> {
        WeakReference<StroopInstructionsActivity> activityReference;
        SetupTask(StroopInstructionsActivity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // The Activity may already be gone when the background work starts, in which case
            // nothing is set up.
            StroopInstructionsActivity activity = activityReference.get();
            if (activity == null)
                return null;
            try {
                Assets assets = new Assets(activity);
                File assetDir = assets.syncAssets();
                activity.setupRecognizer(assetDir);
            } catch (IOException e) {
                // Only IOException is caught and handed to onPostExecute, which runs on the UI
                // thread.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            StroopInstructionsActivity activity = activityReference.get();
            if (activity == null)
                return;

            // On failure the error is shown and the start button stays disabled, so no test can be
            // started without a recognizer.
            if (result != null) {
                ((TextView) activity.findViewById(R.id.errorMessageView))
                        .setText("Failed to init recognizer " + result);
            } else {
                activity.enableStartButton(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any running recognition before shutting the shared recognizer down.
        SpeechRecognizer recognizer = AprenvidaStroopGlobalVar.getInstance().getRecognizer();
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.shutdown();
        }
    }

    private void enableStartButton(boolean val)
    {
        startButton.setEnabled(val);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_NEWTEST) {
            if (resultCode == RESULT_OK) {

                // Both lists come from StroopMainActivity.
                wordsDisplayed = intent.getStringArrayListExtra("wordlist");
                wordsListened = intent.getStringExtra("wordslistened");

                // A finished test is scored only on RESULT_OK.
                prepareForNewTest();
            } else {
                // A test that was left is not scored; testNumber goes back so it is run again.
                testNumber--;
            }
        }
        else if(requestCode == REQUEST_EMAIL){
            // Finishes with the results only when started from the main app; otherwise the
            // Activity stays on the final screen.
            if (fromMainApp)
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("stroopTestResults", results);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            else {
                Toast.makeText(this, "Gracias!!!", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Runs after a test returns successfully, when testNumber already names the next test. For
     * tests 0 and 1 it rebuilds the recognizer, starts the rest countdown and shows the next
     * instructions before scoring. After test 2, testNumber is 3, and the scores are finalized and
     * either returned or shown with the send button.
     */
    private void prepareForNewTest()
    {
        if (testNumber < 3) {
            // Disabled here because the new SetupTask replaces the recognizer; the button becomes
            // visible when the countdown ends and enabled when setup succeeds.
            enableStartButton(false);
            // Recognizer initialization is a time-consuming and it involves IO,
            // so we execute it in async task
            new SetupTask(this).execute();

            showStartButton(false);
            waitPending = waitSeconds;
            showInstructions();
            updateTimer();
            addResults();
            savePartialCsv();
        }
        else
        {
            addResults();
            savePartialCsv();
            // By now results holds three pairs, as fillCsv requires.
            fillCsv();

            boolean fromTestList = getIntent().getBooleanExtra("fromTestList", false);

            if (fromTestList) {
                backToTestList();
            }
            else
            {
                showFinalMessage();
                enableStartButton(true);
                showStartButton(true);
            }

        }
    }


    public void startTest(View view) {

        Intent intentNew;

        if (testNumber < 3) {
            intentNew = new Intent(StroopInstructionsActivity.this, StroopMainActivity.class);
            intentNew.putExtra("seconds", testSeconds);
            // Forwards this Activity's settings plus the current test index to StroopMainActivity.
            intentNew.putExtra("final",true);
            intentNew.putExtra("testnumber", testNumber);
            intentNew.putExtra("animation", testAnimation);
            intentNew.putExtra("nextbyvoice", nextPageByVoice);

            startActivityForResult(intentNew, REQUEST_NEWTEST);
            // Incremented right after launching, so on return testNumber already names the next
            // test and no longer the one just finished, unless that test was left.
            testNumber++;
        }
        else
        {
            // Reached only from the final screen, when the button reads ENVIAR.
            prepareEmail();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation: the normal back behavior, which finishes the Activity, runs
        // only when "Sí" is chosen.
        AprenvidaUtils.doOrCancelDialog(this,null,
                "¿Realmente desea abandonar esta prueba?","Sí", "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StroopInstructionsActivity.super.onBackPressed();
                    }
                });
    }
}
