package com.alsara.aprenvidaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * Runs the steps of a full test one after another and stores each result in the Excel and in
 * preferences. At the end it sends the Excel by email.
 */
public class TestLauncherActivity extends AppCompatActivity {
    private static final int REQUEST_TEST = 100;
    private static final int REQUEST_EMAIL = 200;
    /**
     * These testID values are put on each step's intent and read back in onActivityResult to route
     * the result in addResultToExcel.
     */
    private static final int ID_STROOP = 1;
    private static final int ID_REACTIONTIME = 2;
    private static final int ID_VISUALMEMORY = 3;
    private static final int ID_ACUTEWELLBEING = 4;
    private static final int ID_CHRONICWELLBEING = 5;
    private static final int ID_FATIGUE = 6;
    private static final int ID_VERBALMEMORY = 7;

    private TextView titleTV, textTV;
    private Button sendButton;

    /**
     * testStep is the index in testIntents of the step running or next to run. It equals
     * testIntents.size() once all steps are done.
     */
    private int testStep, testType;

    private AprenvidaExcel excel;
    private ArrayList<Integer> verbalMemoryResults;
    private ArrayList<Intent> testIntents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_launcher);

        titleTV = findViewById(R.id.titleTV);
        textTV = findViewById(R.id.textTV);
        sendButton = findViewById(R.id.sendButton);

        excel = new AprenvidaExcel(this, false);
        verbalMemoryResults = new ArrayList<Integer>();

        // Obtener los parámetros de inicialización
        testType = getIntent().getIntExtra("testType", AprenvidaUtils.PRETEST);  // Tipo de test, por defecto, agudo
        // initialStep is the index to start from. 0 starts a new test and clears stored results;
        // any other value resumes using the stored results.
        int initialStep = getIntent().getIntExtra("initialStep", 0);

        // Actualizar en pantalla el título del test que se va a realizar
        updateTitle();

        // Crear la lista de pruebas a realizar
        createTestList();

        // After recreation only testStep comes back from the bundle. The step list is rebuilt from
        // the launch extras, and results are reloaded from preferences. No test is relaunched
        // here; the button lets the user start the current step again.
        if (savedInstanceState == null) {
            // Iniciar el test
            startTests(initialStep);
        } else {
            // Pantalla recreada (giro, proceso restaurado): seguir en el mismo paso con los resultados salvados
            testStep = savedInstanceState.getInt("testStep");
            fillVerbalMemoryResults();
            excel.fillExcelWithStoredData();
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the step index is saved; everything else is rebuilt in onCreate.
        outState.putInt("testStep", testStep);
    }

    private void updateTitle() {
        // Obtener el nombre del test que se va a realizar
        String testName = AprenvidaUtils.testName(testType, false);

        // Actualizar en pantalla el título del test que se va a realizar
        titleTV.setText(testName);
    }

    private void createTestList() {
        // The flag is read once, when the list is built. It is set from the switch in
        // TestListActivity.
        boolean fastTest = AprenvidaPreferences.getFastTest(this);  // Test rápido, solo para pruebas

        // Intent del test Stroop
        Intent intentStroop = new Intent(this, StroopStartActivity.class);
        intentStroop.putExtra("fromAprenvidaApp", true);
        String surname = AprenvidaPreferences.getUserSurname(this);
        String gender = AprenvidaPreferences.getUserGender(this);
        String birthDate = AprenvidaUtils.getDate(AprenvidaPreferences.getUserBirthDate(this), "dd/MM/yyyy");
        intentStroop.putExtra("surname", surname.replace(" ", "-")); // Cuidado con los apellidos que contienen espacios
        intentStroop.putExtra("gender", gender);
        intentStroop.putExtra("birthDate", birthDate);
        intentStroop.putExtra("testSeconds", fastTest ? 10 : 45); // Tiempo de test
        intentStroop.putExtra("waitSeconds", fastTest ? 5 : 25); // Tiempo de espera
        intentStroop.putExtra("testID", ID_STROOP);

        // Intent del test de Tiempo de Reacción Simple
        Intent intentReaction = new Intent(this, TiempoReaccion_Instrucciones_Activity.class);
        intentReaction.putExtra("testID", ID_REACTIONTIME);

        // Intent del test de Memoria Visual
        Intent intentVisual = new Intent(this, MemoriaVisualActivity.class);
        intentVisual.putExtra("testID", ID_VISUALMEMORY);   // Identificador del test

        // Intent del test de Bienestar Agudo
        Intent intentWellBeingA = new Intent(this, BienestarActivity.class);
        intentWellBeingA.putExtra("acute", true);
        intentWellBeingA.putExtra("testID", ID_ACUTEWELLBEING);

        // Intent del test de Bienestar Crónico
        Intent intentWellBeingC = new Intent(this, BienestarActivity.class);
        intentWellBeingC.putExtra("acute", false);
        intentWellBeingC.putExtra("testID", ID_CHRONICWELLBEING);

        // Intent del test de Bienestar de Fatiga
        Intent intentFatigue = new Intent(this, BienestarActivity.class);
        intentFatigue.putExtra("fatigue", true);
        intentFatigue.putExtra("testID", ID_FATIGUE);

        // Conjunto de palabras para la prueba de memoria verbal
        int verbalMemoryWordSet = getIntent().getIntExtra("verbalMemoryWordSet", -1);
        // -1 means no list was chosen, which is what TestListActivity passes for PRETEST.
        // nextInt(4) gives 0 to 3, so the random set is 1 to 4, matching "Lista 1" to "Lista 4".
        if (verbalMemoryWordSet == -1) {
            // Obtener una lista aleatoria
            verbalMemoryWordSet = new Random().nextInt(4) + 1;  // Lista aleatoria
            AprenvidaPreferences.saveVerbalMemoryWordSet(this, verbalMemoryWordSet);
        }

        // Intents del test de Memoria Verbal
        ArrayList<Intent> intentVerbalList = new ArrayList<Intent>();
        // This builds eight verbal memory intents with experimentStep 1 to 8, so the list index is
        // step - 1. Step 8 is the one addResultToExcel treats as the last.
        for (int i=1; i<9; i++) {
            Intent intentVerbalReproducir = new Intent(this, MemoriaVerbalReproducirActivity.class);
            switch (i) {    // Seleccionar las columnas de los test
                case 6: // El sexto paso usa la segunda columna
                    intentVerbalReproducir.putExtra("listColumn", 2);
                    break;
                default:    // El resto cogen la primera columna
                    intentVerbalReproducir.putExtra("listColumn", 1);
            }
            intentVerbalReproducir.putExtra("experimentStep", i);
            intentVerbalReproducir.putExtra("listNumber", verbalMemoryWordSet);
            intentVerbalReproducir.putExtra("testID", ID_VERBALMEMORY);
            intentVerbalList.add(intentVerbalReproducir);
        }

        // Lista de intent de los tests, la que se usará desde el resto de métodos
        testIntents = new ArrayList<Intent>();
        // The order of each list defines the step indices saved as progress, so reordering changes
        // what a resumed test runs. The sizes are PRETEST 3, POSTTEST 12 and TESTCRONICO 11.
        // Verbal steps 1 to 7 come first and step 8 comes last. Any other testType leaves the list
        // empty, with no step 0 to run.
        if (testType == AprenvidaUtils.PRETEST) {    // TEST AGUDO
            testIntents.add(intentWellBeingA);
            testIntents.add(intentReaction);
            testIntents.add(intentVisual);
        } else if (testType == AprenvidaUtils.POSTTEST) { // TEST COMPLETO (tipo 2)
            testIntents.add(intentVerbalList.get(0));
            testIntents.add(intentVerbalList.get(1));
            testIntents.add(intentVerbalList.get(2));
            testIntents.add(intentVerbalList.get(3));
            testIntents.add(intentVerbalList.get(4));
            testIntents.add(intentVerbalList.get(5));
            testIntents.add(intentVerbalList.get(6));
            testIntents.add(intentFatigue);
            testIntents.add(intentWellBeingA);
            testIntents.add(intentReaction);
            testIntents.add(intentVisual);
            testIntents.add(intentVerbalList.get(7));
        } else if (testType == AprenvidaUtils.TESTCRONICO) { // TEST COMPLETO (tipo 3)
            testIntents.add(intentVerbalList.get(0));
            testIntents.add(intentVerbalList.get(1));
            testIntents.add(intentVerbalList.get(2));
            testIntents.add(intentVerbalList.get(3));
            testIntents.add(intentVerbalList.get(4));
            testIntents.add(intentVerbalList.get(5));
            testIntents.add(intentVerbalList.get(6));
            testIntents.add(intentWellBeingC);
            testIntents.add(intentReaction);
            testIntents.add(intentVisual);
            testIntents.add(intentVerbalList.get(7));
        }
    }

    /**
     * Records the current test, the last completed step and the total number of steps, so progress
     * can be resumed later.
     */
    private void startTests(int initialStep) {
        AprenvidaPreferences.saveCurrentTest(this, testType);  // Salvar el test que se esta realizando
        AprenvidaPreferences.saveStepCompleted(this, initialStep - 1);  // Salvar el último paso completado
        AprenvidaPreferences.saveTotalSteps(this, testIntents.size());  // Salvar el total de pasos a realizar

        // En función del paso inicial actualizar los resultados completados previamente
        if (initialStep == 0) { // Test nuevo, borrar todos los resultados anteriores.
            AprenvidaPreferences.clearAllTestResults(this);
        } else {    // Test continuar, actualizar resultados con los salvados
            fillVerbalMemoryResults();  // Rellenar los resultados de las pruebas de memoria verbal
            excel.fillExcelWithStoredData();    // Rellenar con todos los resultados anteriores
        }

        // Iniciar el test por el step inicial definido
        testStep = initialStep;
        runNewTest();
    }

    /**
     * This appends rather than replaces, so it relies on verbalMemoryResults still being empty.
     * Call it at most once per instance.
     */
    private void fillVerbalMemoryResults() {
        ArrayList<Integer> storedResults = AprenvidaPreferences.getVerbalMemoryResults(this);
        this.verbalMemoryResults.addAll(storedResults);
    }

    private void showNewTestScreen() {
        // Rellenar los textos para la siguiente prueba
        textTV.setText("Gracias. Pulse CONTINUAR para ir a la siguiente prueba");
        sendButton.setText("CONTINUAR");

        // Mostrar el botón para lanzar la siguiente prueba
        sendButton.setVisibility(View.VISIBLE);

    }

    private void showSameTestScreen() {
        // Rellenar los textos del interfaz gráfico
        textTV.setText("Pulse CONTINUAR para volver a la prueba");
        sendButton.setText("CONTINUAR");

        // Mostrar el botón para volver a lanzar la prueba
        sendButton.setVisibility(View.VISIBLE);


    }

    private void runNewTest() {
        // Lanzar un nuevo test
        Intent testIntent = testIntents.get(testStep); // Obtener el intent correspondiente

        // This tells the launched test that it runs inside this sequence. The reaction time
        // activity then hands its results back with setResult instead of emailing them itself.
        testIntent.putExtra("fromTestList", true); // Indicar que viene de la lista
        startActivityForResult(testIntent, REQUEST_TEST);
    }


    private void sendFinalResult() {
        // Cambiar el texto del botón
        textTV.setText("Ha terminado las pruebas, por favor envíe los resultados");
        sendButton.setText("ENVIAR");

        // Mostrar el botón para lanzar el email
        sendButton.setVisibility(View.VISIBLE);

    }

    /**
     * Each branch puts the returned lists into the Excel and also saves them to preferences, which
     * is what fillExcelWithStoredData reloads on resume or recreation. The extra keys must match
     * the ones each test activity sets.
     */
    private void addResultToExcel(Intent data, int testID) {
        // Según el tipo de test seleccionar los resultados a copiar
        if (testID == ID_STROOP) {
            // Rellenar los resultados de la prueba Stroop
            excel.setStroopResults(data.getIntegerArrayListExtra("stroopTestResults"));
            AprenvidaPreferences.saveStroopResults(this, excel.getStroopResults());
        } else if (testID == ID_REACTIONTIME) {
            // Rellenar los resultados de la prueba TIEMPO DE REACCIÓN
            excel.setReactionTimes(data.getIntegerArrayListExtra("reactionTestTimes"));
            excel.setReactionResults(data.getIntegerArrayListExtra("reactionTestResults"));
            AprenvidaPreferences.saveReactionTimeResults(this, excel.getReactionTimes());
            AprenvidaPreferences.saveReactionOkResults(this, excel.getReactionResults());
        } else if (testID == ID_VISUALMEMORY) {
            // Rellenar los resultados de la prueba MEMORIA VISUAL
            excel.setVisualMemoryResults(data.getIntegerArrayListExtra("visualTestResults"));
            AprenvidaPreferences.saveVisualMemoryResults(this, excel.getVisualMemoryResults());
            excel.setVisualMemoryLevelResults(data.getIntegerArrayListExtra("visualTestLevelResults"));
            AprenvidaPreferences.saveVisualMemoryLevelResults(this, excel.getVisualMemoryLevelResults());
        } else if (testID == ID_ACUTEWELLBEING) {
            // Rellenar los resultados de la prueba de BIENESTAR AGUDO
            excel.setWellBeingAcuteResults(data.getIntegerArrayListExtra("ratingResults"));
            AprenvidaPreferences.saveAcuteWellBeingResults(this, excel.getWellBeingAcuteResults());
        } else if (testID == ID_CHRONICWELLBEING) {
            // Rellenar los resultados de la prueba de BIENESTAR CRÓNICO
            excel.setWellBeingChronicResults(data.getIntegerArrayListExtra("ratingResults"));
            AprenvidaPreferences.saveChronicWellBeingResults(this, excel.getWellBeingChronicResults());
        } else if (testID == ID_FATIGUE) {
            // Rellenar los resultados de la prueba de FATIGA
            excel.setFatigueResults(data.getIntegerArrayListExtra("ratingResults"));
            AprenvidaPreferences.saveFatigueResults(this, excel.getFatigueResults());

        } else if (testID == ID_VERBALMEMORY) {
            // Obtener los resultados de la prueba MEMORIA VERBAL
            int currentStep = testIntents.get(testStep).getIntExtra("experimentStep", 1); // Obtener el paso de la prueba de memoria verbal
            // A verbal step may return no list; in that case nothing is added for that step.
            if (data.getIntegerArrayListExtra("verbalResults") != null) {
                verbalMemoryResults.addAll(data.getIntegerArrayListExtra("verbalResults"));  // Añadir los resultados a la lista
                AprenvidaPreferences.saveVerbalMemoryResults(this, verbalMemoryResults);
            }

            // Verbal results from every step accumulate in order. Only after step 8 is the full
            // list handed to the Excel; earlier steps only persist it so a resumed test can
            // rebuild it.
            if (currentStep == 8) { // Si se ha realizado el último test de la prueba MEMORIA VERBAL
                // Rellenar al final de la lista de resultados los resultados totales del test de memoria verbal
                excel.setVerbalMemoryResults(verbalMemoryResults);
                AprenvidaPreferences.saveVerbalMemoryResults(this, verbalMemoryResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is left only after the user confirms with "Sí".
        AprenvidaUtils.doOrCancelDialog(this, null, "¿Realmente desea abandonar el test?", "Sí", "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TestLauncherActivity.super.onBackPressed();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TEST) {
            // Comprobar que se ha realizado el test
            if (resultCode == RESULT_OK) {
                // Rellenar los resultados en el fichero Excel
                int currentTestID = testIntents.get(testStep).getIntExtra("testID", 0);
                addResultToExcel(data, currentTestID);

                // Actualizar el paso completado
                AprenvidaPreferences.saveStepCompleted(this, testStep);

                // Test realizado, pasar al siguiente si lo hay
                testStep++;

                // Comprobar que aún quedan pruebas a realizar
                if (testStep < testIntents.size()) {
                    showNewTestScreen();
                } else {
                    sendFinalResult();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Volver a repetir la prueba mostrando en pantalla el botón
                showSameTestScreen();
            }
        } else if (requestCode ==  REQUEST_EMAIL) {
            // Any result from the email app ends the activity, whether or not the mail was sent.
            Toast.makeText(this, "Gracias!!!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * One button both continues and sends. While steps remain it launches testStep; once all are
     * done it opens the email with the results.
     */
    public void sendClicked(View view) {
        // Comprobar que aún quedan pruebas a realizar
        if (testStep < testIntents.size()) {
            runNewTest();
        } else {
            // Obtener el nombre del test realizado para mandarlo por mail
            String subject = AprenvidaUtils.testName(testType, true);
            Intent sendEmail = excel.prepareGmailEmail(subject);
            startActivityForResult(sendEmail, REQUEST_EMAIL);
        }
    }
}
