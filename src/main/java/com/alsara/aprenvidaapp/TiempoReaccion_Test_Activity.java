/*
 * Runs a reaction-time test in which a green or red light appears after a random delay and the
 * user must answer by pressing, or not pressing, a button. prepareNewLight schedules two timed
 * steps on a Handler: showing the light, then a 2500 ms timeout. A button click cancels both
 * steps. Either path records one answer through saveResult, then newTest either starts the next
 * light or ends the test. At the end the per-light correctness and time lists are padded to 10
 * entries and returned to the calling activity as result extras.
 */
package com.alsara.aprenvidaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Random;

//****************************************************************************************
public class TiempoReaccion_Test_Activity extends AppCompatActivity
{
private TextView text_mensaje;
private Button boton_verde, boton_rojo;
private ImageView imagen_luz;
/**
 * Chooses the scoring rule in saveResult; read from the starting Intent with 0 as default.
 */
private int testNumber;
private ArrayList<Integer> testResults, testTimes;
/**
 * lightNumber counts lights already answered; lightType is 0 for green and 1 for red.
 */
private int lightNumber = 0, totalLights, lightType;
private boolean fastTest;
private Handler handler = null;
/**
 * Set when the light becomes visible, so a click minus startTime is the reaction time in ms.
 */
long startTime;


//=============================================================================
@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tiempo_reaccion_simple);

    boton_verde = findViewById(R.id.button1);
    boton_rojo = findViewById(R.id.button2);
    text_mensaje = findViewById(R.id.textView1);
    imagen_luz = findViewById(R.id.imageView1);

    testNumber = getIntent().getIntExtra("testNumber", 0);
    testResults = new ArrayList<Integer>();
    testTimes = new ArrayList<Integer>();
    imagen_luz.setVisibility(View.INVISIBLE);

    fastTest = AprenvidaPreferences.getFastTest(this);
    totalLights = fastTest? 2: 10;

    // In test 0 a red light is answered by not pressing anything, so the red button is hidden.
    if (testNumber == 0)
    {
        boton_rojo.setVisibility(View.GONE);
    }

    boton_verde.setOnClickListener(new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Cancels the pending timeout so the same light is not recorded a second time.
            disableHandler();
            long resultTime = System.currentTimeMillis() - startTime;
            imagen_luz.setVisibility(View.INVISIBLE);
            saveResult(resultTime, 0);
            newTest();
        }
    });

    boton_rojo.setOnClickListener(new View.OnClickListener()
    {
        public void onClick(View v)
        {
            disableHandler();
            long resultTime = System.currentTimeMillis() - startTime;
            imagen_luz.setVisibility(View.INVISIBLE);
            saveResult(resultTime, 1);
            newTest();
        }
    });

    prepareNewLight();
}


//=============================================================================
private void newTest()
{
    lightNumber++;
    if (lightNumber < totalLights)
        prepareNewLight();
    else
    {
        // En los test rápidos solo se hacen 2 intentos pero en los resultados se
        // completan hasta los 10 porque son 10 en los normales
        for (int f = lightNumber; f < 10; f++)
        {
            testTimes.add(99999);
            testResults.add(99999);
        }

        Intent output = new Intent();
        output.putExtra("times", testTimes);
        output.putExtra("results", testResults);
        setResult(RESULT_OK, output);
        finish();
    }
}


//=============================================================================
private void prepareNewLight()
{
    // Buttons stay disabled until the light shows, so a press during the delay cannot be timed
    // against an old startTime.
    enableButtons(false);
    lightType = new Random().nextInt(2);
    imagen_luz.setImageResource(lightType == 0? R.drawable.luz_verde: R.drawable.luz_roja);
    // Random delay from 1000 to 1499 ms before the light appears.
    int lightDelay = 1000 + new Random().nextInt(500);
    int answerTime = 2500;

    handler = new Handler();
    handler.postDelayed(new Runnable()
    {
        @Override
        public void run()
        {
            enableButtons(true);
            text_mensaje.setText("");
            imagen_luz.setVisibility(View.VISIBLE);
            startTime = System.currentTimeMillis();
        }
    }, lightDelay);

    // Fires 2500 ms after the light if no button was pressed, recording buttonPressed 2 (no press)
    // with time 0.
    handler.postDelayed(new Runnable()
    {
        @Override
        public void run()
        {
            enableButtons(false);
            imagen_luz.setVisibility(View.INVISIBLE);
            saveResult(0, 2);
            newTest();
        }
    }, lightDelay+answerTime);
}


//=============================================================================
private void disableHandler()
{
    if (handler != null)
    {
        // Removes both scheduled runnables of the current light, whichever have not run yet.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}


//=============================================================================
private void enableButtons(boolean enabled)
{
    boton_rojo.setEnabled(enabled);
    boton_verde.setEnabled(enabled);
}


//=============================================================================
private void saveResult(long resultTime, int buttonPressed)
{
    boolean result = false;
    long savedTime = resultTime;

    // Test 0 wants green pressed and red ignored; test 1 wants the matching button; test 2 wants
    // the opposite button. Any other testNumber records 0 with time 0.
    if (testNumber ==0)
    {
        if ((lightType == 0 && buttonPressed == 0) || (lightType == 1 && buttonPressed == 2))
            result = true;
    }
    else if (testNumber ==1)
    {
        if ((lightType == 0 && buttonPressed == 0) || (lightType == 1 && buttonPressed == 1))
            result = true;
    }
    else if (testNumber ==2)
    {
        if ((lightType == 0 && buttonPressed == 1) || (lightType == 1 && buttonPressed == 0))
            result = true;
    }
    else
        savedTime = 0;

    // 1 means a correct answer, 0 a wrong one; the time is cast from long to int.
    testResults.add(result? 1: 0);
    testTimes.add((int)savedTime);

    String mensaje = result? "OK: ": "error: ";
    // Shows resultTime rather than savedTime, so a timeout always shows 0ms.
    mensaje += resultTime+"ms";
    text_mensaje.setText(mensaje);
}


//**********************************************************************
@Override
public void onBackPressed()
{
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
    {
        //--------------------------------------------------------------------------
        public void onClick(DialogInterface dialog, int which)
        {
            // Clears pending timers before leaving so no light or timeout runs after the user
            // confirms.
            disableHandler();
            TiempoReaccion_Test_Activity.super.onBackPressed();
        }
    };

    AprenvidaUtils.doOrCancelDialog(this, null, "¿Realmente desea abandonar esta prueba?",
            "Sí", "No", okListener);
}
};
