/*
 * Acts as the home screen, showing a greeting and three buttons whose labels and visibility follow
 * stored preferences. On each resume, updateInterface reads the user's name and surname plus the
 * stored test progress. It hides the test list until a surname exists, and it shows the last-test
 * button only when a test and a completed step are recorded. That button opens a confirmation that
 * either re-sends the stored results by email or relaunches the test launcher at the step after
 * the last completed one. The choice between these depends on lastTestEnded, which
 * updateLastTestButton sets.
 */
package com.alsara.aprenvidaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity
{
    private ImageView userIcon;
    private TextView userInfo;

    private Button boton_datos_usuario;
    private Button boton_lista_tests;
    private Button boton_ultimo_test;

    /**
     * Lets onActivityResult recognise the return from the email activity.
     */
    private final static int REQUEST_EMAIL = 100;

    /**
     * Set by updateLastTestButton and read by continueOrSendTest to choose both the dialog text
     * and the action taken on Sí.
     */
    private boolean lastTestEnded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userIcon = findViewById(R.id.zonaIcono);

        userInfo = findViewById(R.id.textPresentacion1);

        boton_datos_usuario = findViewById(R.id.button2);
        boton_lista_tests = findViewById(R.id.button3);
        boton_ultimo_test = findViewById(R.id.button4);

        boton_datos_usuario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lanzarDatosUsuarioActivity();
            }
        });

        boton_lista_tests.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lanzarListaTestsActivity();
            }
        });

        boton_ultimo_test.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                continueOrSendTest();
            }
        });
    }


    @Override
    protected void onResume()
    {
        // Refreshing in onResume rather than onCreate means edits made in UserDataActivity, or
        // progress made in a test, show up on return.
        super.onResume();

        updateInterface();
    }


    private void updateInterface()
    {
        String name = AprenvidaPreferences.getUserName(this);
        String surname = AprenvidaPreferences.getUserSurname(this);
        // An empty surname is taken to mean no user data yet, so the greeting stays generic and
        // the test list is hidden.
        if (surname.length() == 0)
        {
            userInfo.setText(R.string.presentacion_login);

            boton_datos_usuario.setText(R.string.boton_login2);

            boton_lista_tests.setVisibility(View.GONE);
        }
        else
        {
            userInfo.setText("Hola, " + name + " " + surname);

            boton_datos_usuario.setText(R.string.boton_login_change);

            boton_lista_tests.setVisibility(View.VISIBLE);
        }

        updateLastTestButton();
    }


    private void updateLastTestButton()
    {
        int currentTest = AprenvidaPreferences.getCurrentTest(this);
        int stepCompleted = AprenvidaPreferences.getStepCompleted(this);
        int totalSteps = AprenvidaPreferences.getTotalSteps(this);

        // A -1 in either stored value means there is no test to resume or send, so the button is
        // hidden.
        if (currentTest == -1 || stepCompleted == -1)
        {
            boton_ultimo_test.setVisibility(View.GONE);
        }
        else if (stepCompleted >= totalSteps - 1)
        {
            // A test counts as finished once the completed step index reaches the last index,
            // totalSteps - 1; with 5 steps, a stored 4 offers sending and a stored 2 offers
            // continuing.
            boton_ultimo_test.setVisibility(View.VISIBLE);
            boton_ultimo_test.setText(R.string.boton_login4_enviar);

            lastTestEnded = true;
        }
        else
        {
            boton_ultimo_test.setVisibility(View.VISIBLE);
            boton_ultimo_test.setText(R.string.boton_login4_continuar);

            lastTestEnded = false;
        }
    }


    @Override
    public void onBackPressed()
    {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        super.onBackPressed();
    }


    public void lanzarDatosUsuarioActivity()
    {
        Intent intent = new Intent(this, UserDataActivity.class);

        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public void lanzarListaTestsActivity()
    {
        Intent intent = new Intent(this, TestListActivity.class);

        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    private void continueOrSendTest()
    {
        String posBtn = lastTestEnded ? "Enviar email" : "Continuar test";

        // The stored step is a 0-based index, so a stored 2 is reported as 3 tests done.
        int stepsDone = AprenvidaPreferences.getStepCompleted(this) + 1;
        String testName = AprenvidaUtils.testName(AprenvidaPreferences.getCurrentTest(this), false);

        String message =
                "Ha terminado " + stepsDone + " pruebas del test tipo " + testName + ".\n\n" +
                        "Puede continuar realizando el test, si lo desea.";

        String messageSend =
                "Si lo desea, puede volver a enviar por email los resultados del último test realizado, del tipo " + testName + ".";

              // lastTestEnded is read when the button is clicked, so the action follows the state
              // shown after the latest onResume.
              AprenvidaUtils.doOrCancelDialog(this, posBtn, lastTestEnded ? messageSend : message, "Sí", "No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (lastTestEnded)
                {
                    sendResultsAgain();
                }
                else
                {
                    continueTest();
                }
            }
        });
    }


    private void sendResultsAgain()
    {
        int currentTest = AprenvidaPreferences.getCurrentTest(this);

        AprenvidaExcel excel = new AprenvidaExcel(this, false);
        // The spreadsheet is rebuilt from data saved in preferences, because no results exist on
        // this screen.
        excel.fillExcelWithStoredData();

        Intent intent = excel.prepareGmailEmail(AprenvidaUtils.testName(currentTest, true));

        startActivityForResult(intent, REQUEST_EMAIL);
    }


    private void continueTest()
    {
        // Continue last test
        Intent intent = new Intent(this, TestLauncherActivity.class);
        intent.putExtra("testType", AprenvidaPreferences.getCurrentTest(this));
        // Starts one step after the last completed index, so a resumed test skips the steps
        // already done.
        intent.putExtra("initialStep", AprenvidaPreferences.getStepCompleted(this) + 1);
        // Passes the stored word set so a resumed verbal memory step uses the same words as
        // before.
        intent.putExtra("verbalMemoryWordSet", AprenvidaPreferences.getVerbalMemoryWordSet(this));

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Unlike the test screens, this one stays open after the email returns.
        if (requestCode == REQUEST_EMAIL)
        {
            Toast.makeText(this, "Gracias!!!", Toast.LENGTH_LONG).show();
        }
    }


    // Tests

    public void goToSpeechMemory(View view) {
        // Launches the recognition test without extras, so it has no word list and ends in its
        // quick-test branch.
        Intent intent = new Intent(this, MemoriaVerbalReconocerActivity.class);
        startActivity(intent);
    }

    public void goToSpeechMemoryFull(View view) {
        Intent intent = new Intent(this, MemoriaVerbalReproducirActivity.class);
        startActivity(intent);
    }
}
