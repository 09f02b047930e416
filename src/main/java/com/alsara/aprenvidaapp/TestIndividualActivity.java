/*
 * Shows six buttons, each of which launches one test on its own. Every launcher first writes the
 * same run state to AprenvidaPreferences: the current test, a total of 1 step, cleared results and
 * a completed step of -1. The Stroop test is started for a result and receives the patient's data
 * and its timings. The other tests are started without a result, using a scene transition on API
 * 21 and later. Only a successful Stroop return produces feedback, as a toast.
 */
package com.alsara.aprenvidaapp;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class TestIndividualActivity extends AppCompatActivity
{
	private Button boton_stroop;
	private Button boton_memoriavisual;
	private Button boton_tiemporeaccion;
	private Button boton_bienestar_agudo;
	private Button boton_bienestar_cronico;
	private Button boton_fatiga;
	/**
	 * Read from preferences at the end of onCreate; it chooses between the short Stroop timings
	 * (10 s test, 5 s waits) and the full ones (45 s, 25 s).
	 */
	private boolean fastTest;
	/**
	 * This is the only request code sent with startActivityForResult, so onActivityResult checks
	 * against it alone.
	 */
	private static final int REQUEST_STROOP = 100;
	private static final int REQUEST_EMAIL = 101;
	
	// Layout (6 buttons)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
		// The enter and exit transitions are placed on the window before the content view is
		// inflated.
		setAnimation();
		
		setContentView(R.layout.activity_test_individual);
		
		// The layout ids run in a different order from the field declarations: button2 is reaction
		// time and button3 is visual memory.
		boton_stroop = findViewById(R.id.button1);
		boton_tiemporeaccion = findViewById(R.id.button2);
		boton_memoriavisual = findViewById(R.id.button3);
		boton_bienestar_agudo = findViewById(R.id.button4);
		boton_bienestar_cronico = findViewById(R.id.button5);
		boton_fatiga = findViewById(R.id.button6);
		
		boton_stroop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lanzarStroopActivity();
			}
		});
		
		boton_tiemporeaccion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lanzarTiempoReaccionActivity();
			}
		});
		
		boton_memoriavisual.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lanzarMemoriaVisualActivity();
			}
		});
		
		boton_bienestar_agudo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lanzarBienestarAgudoActivity();
			}
		});
		
		boton_bienestar_cronico.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lanzarBienestarCronicoActivity();
			}
		});
		
		boton_fatiga.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lanzarFatigaActivity();
			}
		});
		
		// Get from preferences if it is fast test or not
		fastTest = AprenvidaPreferences.getFastTest(this);
    }
	
	// Call the StroopStartActivity for result
	public void lanzarStroopActivity()
	{
		// Save values to preferences
		AprenvidaPreferences.saveCurrentTest(this, AprenvidaUtils.TEST_STROOP);
		// All six launchers reset the same preference values, so each run is treated as a
		// single-step session starting from nothing completed.
		AprenvidaPreferences.saveTotalSteps(this, 1);
		AprenvidaPreferences.clearAllTestResults(this);
		AprenvidaPreferences.saveStepCompleted(this, -1);
		
		Intent intent = new Intent(this, StroopStartActivity.class);
		// With this flag StroopStartActivity hides its settings screen. Once permissions are
		// granted it starts the test directly, using the extras below.
		intent.putExtra("fromAprenvidaApp", true);
		
		String surname = AprenvidaPreferences.getUserSurname(this);
		// Spaces become hyphens, so a surname such as "A B" is passed as "A-B".
		surname = surname.replace(" ", "-");
		String gender = AprenvidaPreferences.getUserGender(this);
		// The stored birth date is converted to a dd/MM/yyyy string before it is put in the
		// intent.
		String birthDate = AprenvidaUtils.getDate(AprenvidaPreferences.getUserBirthDate(this), "dd/MM/yyyy");
		
		intent.putExtra("surname", surname);
        intent.putExtra("gender", gender);
        intent.putExtra("birthDate", birthDate);
		
		// Fast mode sends 10 and 5 seconds. Otherwise it sends 45 and 25, the same values
		// StroopStartActivity falls back to when these extras are missing.
		intent.putExtra("testSeconds", fastTest ? 10 : 45);
        intent.putExtra("waitSeconds", fastTest ? 5 : 25);
		
		// Started for a result so that the Stroop outcome comes back to onActivityResult under
		// REQUEST_STROOP.
		startActivityForResult(intent, REQUEST_STROOP);
	}
	
	// Launch the TiempoReaccion instructions activity
	public void lanzarTiempoReaccionActivity()
	{
		// Save values to preferences
		AprenvidaPreferences.saveCurrentTest(this, AprenvidaUtils.TEST_REACTIONTIME);
		AprenvidaPreferences.saveTotalSteps(this, 1);
		AprenvidaPreferences.clearAllTestResults(this);
		AprenvidaPreferences.saveStepCompleted(this, -1);
	
		Intent intent = new Intent(this, TiempoReaccion_Instrucciones_Activity.class);
        // SDK_INT above 20 means API 21 or later, where makeSceneTransitionAnimation is available;
        // older devices start the activity without a transition.
        if(Build.VERSION.SDK_INT > 20)
        {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, options.toBundle());
        }
        else
        {
            startActivity(intent);
        }
	}	
	
	// Launch the VisualMemory activity
	public void lanzarMemoriaVisualActivity()
	{
		// Save values to preferences
		AprenvidaPreferences.saveCurrentTest(this, AprenvidaUtils.TEST_VISUALMEMORY);
		AprenvidaPreferences.saveTotalSteps(this, 1);
		AprenvidaPreferences.clearAllTestResults(this);
		AprenvidaPreferences.saveStepCompleted(this, -1);
	
		Intent intent = new Intent(this, MemoriaVisualActivity.class);
        if(Build.VERSION.SDK_INT > 20)
        {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, options.toBundle());
        }
        else
        {
            startActivity(intent);
        }
	}		
	
	// Launch the Acute wellbeing activity
    private void lanzarBienestarAgudoActivity()
    {
		// Save values to preferences
		AprenvidaPreferences.saveCurrentTest(this, AprenvidaUtils.TEST_ACUTEWELLBEING);
		AprenvidaPreferences.saveTotalSteps(this, 1);
		AprenvidaPreferences.clearAllTestResults(this);
		AprenvidaPreferences.saveStepCompleted(this, -1);
	
        Intent intent = new Intent(this, BienestarActivity.class);
        // Acute wellbeing, chronic wellbeing and fatigue all open BienestarActivity. The acute
        // case sets "acute" to true, the chronic case sets it to false, and the fatigue case sets
        // only "fatigue".
        intent.putExtra("acute", true);
        if(Build.VERSION.SDK_INT > 20)
        {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, options.toBundle());
        }
        else
        {
            startActivity(intent);
        }
    }

    // Launch the Chronic wellbeing activity
    private void lanzarBienestarCronicoActivity()
    {
		// Save values to preferences
		AprenvidaPreferences.saveCurrentTest(this, AprenvidaUtils.TEST_CHRONICWELLBEING);
		AprenvidaPreferences.saveTotalSteps(this, 1);
		AprenvidaPreferences.clearAllTestResults(this);
		AprenvidaPreferences.saveStepCompleted(this, -1);
	
        Intent intent = new Intent(this, BienestarActivity.class);
        intent.putExtra("acute", false);
        if(Build.VERSION.SDK_INT > 20)
        {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, options.toBundle());
        }
        else
        {
            startActivity(intent);
        }
    }

    // Launch the Fatigue activity
    private void lanzarFatigaActivity()
    {
		// Save values to preferences
		AprenvidaPreferences.saveCurrentTest(this, AprenvidaUtils.TEST_FATIGUE);
		AprenvidaPreferences.saveTotalSteps(this, 1);
		AprenvidaPreferences.clearAllTestResults(this);
		AprenvidaPreferences.saveStepCompleted(this, -1);
	
        Intent intent = new Intent(this, BienestarActivity.class);
		intent.putExtra("fatigue", true);
        if(Build.VERSION.SDK_INT > 20)
        {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, options.toBundle());
        }
        else
        {
            startActivity(intent);
        }
    }
	
	// Set the slide transition used when entering and leaving this Activity
    public void setAnimation()
    {
        if(Build.VERSION.SDK_INT > 20)
        {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.RIGHT);
            // A 400 ms decelerating slide from the right edge, used for both entering and leaving
            // this activity.
            slide.setDuration(400L);
            slide.setInterpolator(new DecelerateInterpolator());
            getWindow().setExitTransition(slide);
            getWindow().setEnterTransition(slide);
        }
    }
	
	// On returning from the Stroop test...
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// 100 = Test Stroop
		if (requestCode == REQUEST_STROOP && resultCode == RESULT_OK)
		{
			Toast.makeText(TestIndividualActivity.this, "Gracias!!!", Toast.LENGTH_LONG).show();
		}
	}
}
