package com.alsara.aprenvidaapp;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Actividad que muestra en pantalla las instrucciones para la tarea de Tiempo de Reacción Simple previa al test propiamente.
 * Contiene un TextView que muestra las instrucciones del test.
 * Contiene un Button que al pulsarlo realiza una transición a la actividad del test de Tiempo de Reacción Simple.
 */

public class TiempoReaccion_Instrucciones_Activity extends AppCompatActivity {
    private static final int REQUEST_START_TEST = 100;
    private static final int REQUEST_EMAIL = 101;

    private Button boton_start;
    private ImageView mockup;

    private ArrayList<Integer> testTimes, testResults;
    private TextView instructionsTv;
    /**
     * testNumber is the index of the next subtest, 0 to 2. It reaches 3 once all three have
     * returned results.
     */
    private int testNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAnimation();

        setContentView(R.layout.activity_tiempo_reaccion_instrucciones);

        instructionsTv = findViewById(R.id.textPresentacion2);
        mockup = findViewById(R.id.mockup);

        // Inicialización del contador de pruebas y de las listas de resultados
        testNumber = 0;
        testResults = new ArrayList<Integer>();
        testTimes = new ArrayList<Integer>();

        boton_start = findViewById(R.id.buttonStart);
        boton_start.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Realizar la siguiente prueba si la había
                 if (testNumber < 3) { // Quedan pruebas por realizar
                     lanzarTiempoReaccionSimple();
                 } else {
                     // Enviar lo que se tenga almacenado
                     sendEmail();
                 }

             }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return, onActivityResult runs before onResume, so testNumber and the result lists are
        // already updated here.
        fillInstructions();

        // Automatizar la pantalla final para que se mande el email
        if (testNumber == 3) { // Test finalizados, pasar a enviar
            // Inside TestLauncherActivity's sequence, the results go back as soon as the third
            // subtest is done, with no button press. Standalone, the button turns into ENVIAR
            // instead.
            boolean fromTestList = getIntent().getBooleanExtra("fromTestList", false);
            if (fromTestList) {
                backToTestList();
            } else {
                boton_start.setText("ENVIAR");
            }
        }
    }

    private void fillInstructions() {
        mockup.setVisibility(View.VISIBLE);

        // Rellenar las instrucciones en función de en qué test se esté
        String instructions = "";

        // Case 3 is the end screen and hides the mockup.
        switch (testNumber) {
            case 0:
                // Indicar el mockup a mostrar
                mockup.setImageResource(R.drawable.mockup_simple);

                // Indicar las instrucciones a mostrar
                instructions = "Cuando aparezca la luz verde, pulse el botón verde, " +
                        "si aparece la luz roja, no pulse el botón. " +
                        "Sea lo más rápido posible.";
                break;
            case 1:
                // Indicar el mockup a mostrar
                mockup.setImageResource(R.drawable.mockup_doble);

                // Indicar las instrucciones a mostrar
                instructions = "Cuando aparezca la luz verde, pulse el botón verde, " +
                        "cuando aparezca la luz roja, pulse el botón rojo. " +
                        "Sea lo más rápido posible.";
                break;
            case 2:
                // Indicar el mockup a mostrar
                mockup.setImageResource(R.drawable.mockup_doble);

                // Indicar las instrucciones a mostrar
                instructions = "ATENCIÓN: Cuando aparezca la luz verde, pulse el botón ROJO, " +
                        "cuando aparezca la luz roja, pulse el botón VERDE. " +
                        "Sea lo más rápido posible.";
                break;
            case 3:
                // Ocultar el mockup
                mockup.setVisibility(View.GONE);

                // Indicar las instrucciones a mostrar
                instructions = "Gracias, ha terminado. Envíe por favor la información a su evaluador";
                break;
        }

        // Mostrar las instrucciones actualizadas en pantalla
        instructionsTv.setText(instructions);
    }

    public void lanzarTiempoReaccionSimple(){
        //Lanza la actividad real de Tiempo de Reacción
        Intent intent = new Intent(this, TiempoReaccion_Test_Activity.class);
        intent.putExtra("testNumber", testNumber); // Explicar en qué prueba se está
        // SDK_INT > 20 means API 21 or later, where scene transition animations are available.
        if(Build.VERSION.SDK_INT > 20){//Si la versión de Android es Lollipop, Android 5.0 o superior
            startActivityForResult(intent, REQUEST_START_TEST,
                    ActivityOptions.makeSceneTransitionAnimation(TiempoReaccion_Instrucciones_Activity.this).toBundle());
        } else {
            startActivityForResult(intent,REQUEST_START_TEST);
        }
        // The subtest is counted as soon as it is launched, so the instructions shown on return
        // already describe the next one. onActivityResult undoes this when the subtest does not
        // return RESULT_OK.
        ++testNumber;
    }

    /**
     * On the standalone path, results are stored in preferences and mailed in an Excel. Inside the
     * sequence, they are only handed back.
     */
    private void sendEmail() {
        boolean fromTestList = getIntent().getBooleanExtra("fromTestList", false);
        if (fromTestList) {
            backToTestList();
        } else {
            // Guardar en las preferencias los resultados
            AprenvidaPreferences.saveReactionOkResults(this, testResults);
            AprenvidaPreferences.saveReactionTimeResults(this, testTimes);
            AprenvidaPreferences.saveStepCompleted(this, 0);

            // Rellenar el Excel con los datos a enviar
            AprenvidaExcel excel = new AprenvidaExcel(this, false);
            excel.setReactionResults(testResults);
            excel.setReactionTimes(testTimes);

            // Obtener el nombre del test realizado para mandarlo por mail
            String subject = AprenvidaUtils.testName(AprenvidaUtils.TEST_REACTIONTIME, true);

            // Preparar el correo electrónico con el Excel y lanzarlo
            Intent sendEmail = excel.prepareGmailEmail(subject);
            startActivityForResult(sendEmail, REQUEST_EMAIL);
        }
    }

    /**
     * These extra keys match the ones TestLauncherActivity reads for the reaction time step.
     */
    private void backToTestList() {
        Intent intent = new Intent();
        intent.putExtra("reactionTestTimes", this.testTimes);
        intent.putExtra("reactionTestResults", this.testResults);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Transitions are only set on API 21 or later. This is called in onCreate before
     * setContentView.
     */
    private void setAnimation(){
        if(Build.VERSION.SDK_INT > 20) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.RIGHT);
            slide.setDuration(400);
            slide.setInterpolator(new DecelerateInterpolator());
            getWindow().setExitTransition(slide);
            getWindow().setEnterTransition(slide);
        }
    }

    /**
     * Results of the three subtests are appended in order. Any result other than RESULT_OK,
     * including back, sends the user to the same subtest again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_START_TEST) {
            if (resultCode == RESULT_OK) {
                // Actualizar las listas con los resultados nuevos
                testTimes.addAll(data.getIntegerArrayListExtra("times"));
                testResults.addAll(data.getIntegerArrayListExtra("results"));
            } else {
                // Prueba abandonada: volver a ella en lugar de pasar a la siguiente
                --testNumber;
            }
        } else if (requestCode == REQUEST_EMAIL) {
            // Any result from the email app ends the activity.
            Toast.makeText(this, "Gracias!!!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is left only after the user confirms with "Sí".
        AprenvidaUtils.doOrCancelDialog(this, null, "¿Realmente desea abandonar esta prueba?", "Sí", "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TiempoReaccion_Instrucciones_Activity.super.onBackPressed();
                    }
                });
    }

}
