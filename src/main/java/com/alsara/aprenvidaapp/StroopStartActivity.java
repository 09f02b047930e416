package com.alsara.aprenvidaapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen for the Stroop test: collects settings, obtains the audio and storage permissions,
 * then starts the instructions or test screen and relays its result back to the caller.
 */
public class StroopStartActivity extends Activity
{
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1;
    private static final int REQUEST_WRITE_EXTERNAL_PERMISSION = 2;
    private static final int REQUEST_INSTRUCTIONS = 100;
    private TextView timeTextView;
    private TextView waitTextView;
    private TextView typeTextView;
    private TextView animationTextView;
    private TextView nextPageTextView;
    private Button startButton;
    private LinearLayout mainLayout;
    private LinearLayout emptyLayout;
    /**
     * These defaults only apply when opened standalone; when launched from the main app,
     * enableStart overwrites them with the intent extras.
     */
    private int testSeconds = 10;
    private int waitSeconds = 5;
    private boolean standardTest = true;
    private boolean testAnimation = true;
    private boolean nextPageByVoice = true;
    /**
     * Read once in selectMode during onCreate; later methods use it to pick between the auto-start
     * path and the manual start button.
     */
    private boolean fromMainApp;
    private String surname;
    private String gender;
    private String birthDate;
	
	// Creating the layout
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        timeTextView = findViewById(R.id.timeTextView);
        waitTextView = findViewById(R.id.waitTextView);
        typeTextView = findViewById(R.id.typeTextView);
        animationTextView = findViewById(R.id.animationTextView);
        nextPageTextView = findViewById(R.id.nextTextView);
        startButton = findViewById(R.id.startButton);
        mainLayout = findViewById(R.id.mainLayout);
        emptyLayout = findViewById(R.id.emptyLayout);

        selectMode();

        refreshViews();

        // Disable the button... first we need to have PocketSphinx running
        enableStartButton(false);

        // Call check process to validate record permission... to record audio and save it in external Phone Memory
        checkRecordPermission();
    }

    // Verify if the test is accessed from the AprenVida App or not
    // If accessed from the App, don't show the rest of the controls
    private void selectMode()
    {
        // Missing extra counts as standalone, so every setup control is shown and the start button
        // must be pressed.
        fromMainApp = this.getIntent().getBooleanExtra("fromAprenvidaApp", false);

        // If is not accessed from the main App, show all the controls
        mainLayout.setVisibility(fromMainApp ? View.GONE : View.VISIBLE);

        // If accessed from the main App, show an empty layout
        // Also, extract the patient surname, gender and birthDate from the intent
        emptyLayout.setVisibility(!fromMainApp ? View.GONE : View.VISIBLE);
        if (fromMainApp)
        {
            // These extras may be null if the caller omits them; they are passed on unchanged to
            // the next activity in goToTest.
            surname = this.getIntent().getStringExtra("surname");
            gender = this.getIntent().getStringExtra("gender");
            birthDate = this.getIntent().getStringExtra("birthDate");
        }
    }

    // Run the setup to set the duration of the test from a list of possible durations
    private void runTimeSetup()
    {
        // The index the dialog returns maps straight into this array, so labels and values stay
        // aligned only while both come from the same loop.
        final int[] possibleTimes = new int[]{5, 10, 20, 30, 45};
        List<CharSequence> options = new ArrayList<>();
        for (int i = 0; i < possibleTimes.length; i++)
        {
            options.add(String.format("%d segundos", possibleTimes[i]));
        }
        CharSequence[] arrayOptions = options.toArray(new CharSequence[options.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(StroopStartActivity.this);
        builder.setTitle("Duración del test:")
                .setItems(arrayOptions, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which is the position of the tapped item, always in range of
                        // possibleTimes because the options were built from it.
                        testSeconds = possibleTimes[which];
                        refreshViews();
                    }
                })
                .setNegativeButton("Cancelar", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Run the setup to set the duration of the waits from a list of possible durations
    private void waitTimeSetup()
    {
        // Same scheme as runTimeSetup: the dialog position indexes this array directly.
        final int[] possibleTimes = new int[]{5, 10, 25};
        List<CharSequence> options = new ArrayList<>();
        for (int i = 0; i < possibleTimes.length; i++)
        {
            options.add(String.format("%d segundos", possibleTimes[i]));
        }
        CharSequence[] arrayOptions = options.toArray(new CharSequence[options.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(StroopStartActivity.this);
        builder.setTitle("Duración de las esperas:")
                .setItems(arrayOptions, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        waitSeconds = possibleTimes[which];
                        refreshViews();
                    }
                })
                .setNegativeButton("Cancelar", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Set standard test or test only to check audio
    private void testTypeSetup()
    {
        CharSequence[] arrayOptions = new CharSequence[]{"Prueba estándar", "Comprobación de audio"};
        AlertDialog.Builder builder = new AlertDialog.Builder(StroopStartActivity.this);
        builder.setTitle("Tipo de prueba:")
                .setItems(arrayOptions, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Item 0 is the standard test; any other choice means the audio-only
                        // check.
                        standardTest = which == 0;
                        refreshViews();
                    }
                })
                .setNegativeButton("Cancelar", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Set the test animation on or off
    private void testAnimationSetup()
    {
        CharSequence[] arrayOptions = new CharSequence[]{"Animación ON", "Animación OFF"};
        AlertDialog.Builder builder = new AlertDialog.Builder(StroopStartActivity.this);
        builder.setTitle("Animación:")
                .setItems(arrayOptions, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        testAnimation = which == 0;
                        refreshViews();
                    }
                })
                .setNegativeButton("Cancelar", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Set going to the next page by voice or with a button
    private void nextPageSetup()
    {
        CharSequence[] arrayOptions = new CharSequence[]{"Por voz", "Con botón"};
        AlertDialog.Builder builder = new AlertDialog.Builder(StroopStartActivity.this);
        // The title reuses the animation dialog's text even though this dialog sets the next-page
        // mode.
        builder.setTitle("Animación:")
                .setItems(arrayOptions, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        nextPageByVoice = which == 0;
                        refreshViews();
                    }
                })
                .setNegativeButton("Cancelar", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Show the current settings in the labels of the layout
    private void refreshViews()
    {
        // Called after every setting change and once at startup, so the labels always reflect the
        // current fields.
        timeTextView.setText(String.format("Duración del test: %d segundos", testSeconds));
        waitTextView.setText(String.format("Duración de las esperas: %d segundos", waitSeconds));
        typeTextView.setText(standardTest ? "Prueba estándar" : "Comprobación de audio");
        animationTextView.setText(testAnimation ? "Animación ON" : "Animación OFF");
        nextPageTextView.setText(nextPageByVoice ? "Página siguiente: por voz" : "Página siguiente: con botón");
    }

    /**
     * Click handlers below are bound from the layout XML, so their names and the View parameter
     * must stay as they are.
     */
    public void startTest(View view)
    {
        goToTest();
    }

    public void testSetup(View view)
    {
        runTimeSetup();
    }

    public void waitSetup(View view)
    {
        waitTimeSetup();
    }

    public void typeSetup(View view)
    {
        testTypeSetup();
    }

    public void animationSetup(View view)
    {
        testAnimationSetup();
    }

    public void nextSetup(View view)
    {
        nextPageSetup();
    }

    // Enable or disable the "start button"
    private void enableStartButton(boolean enabled)
    {
        startButton.setEnabled(enabled);
    }

    // Setup the recognizer with the acoustic model (Spanish) & the dictionary
    private void setupRecognizer(File assetDir) throws IOException
    {
        // Files are looked up under the directory produced by syncAssets; the acoustic model and
        // dictionary must exist there for the recognizer to build.
        SpeechRecognizer recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(assetDir, "es-es-ptm"))
                .setDictionary(new File(assetDir, "cmudict-es-es.dict"))
                .setRawLogDir(getFilesDir())
                .getRecognizer();
        // Stored in a shared holder so the test activities can reuse one recognizer instead of
        // creating their own.
        AprenvidaStroopGlobalVar.getInstance().setRecognizer(recognizer);
        AprenvidaStroopGlobalVar.getInstance().setAssetDir(assetDir);
    }

    // Release all resources
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Shuts down the shared recognizer, so any later activity still holding it through the
        // global holder can no longer use it.
        SpeechRecognizer recognizer = AprenvidaStroopGlobalVar.getInstance().getRecognizer();
        if (recognizer != null)
        {
            recognizer.cancel();
            recognizer.shutdown();
        }
    }

    public void goToSphinx(View view)
    {
        Intent intent = new Intent(StroopStartActivity.this, PocketSphinxActivity.class);
        startActivity(intent);
    }

    // Check if the permission is granted
    // To know if needed a rational explanation why it is required
    private void checkRecordPermission()
    {
        // Permissions are chained: audio first, then storage; only when both are granted does
        // enableStart run.
        if (ActivityCompat.checkSelfPermission(StroopStartActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            // Check if permission to save audio is granted
            checkWriteExternalPermission();
        }
        else
        {
            // Permission NOT granted... require permission from user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
            {
                // Refused before: ask again, and only a new refusal shows the exit dialog
                ActivityCompat.requestPermissions(StroopStartActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_RECORD_AUDIO_PERMISSION);
            }
            else
            {
                // Show system dialog to grant permission
                ActivityCompat.requestPermissions(StroopStartActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_RECORD_AUDIO_PERMISSION);
            }
        }
    }

    // Check if the permission is granted
    // To know if needed a rational explanation why it is required
    private void checkWriteExternalPermission()
    {
        if (ActivityCompat.checkSelfPermission(StroopStartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // Permission granted previously... enabling start button
            enableStart();
        }
        else
        {
            // Permission NOT granted... require permission from user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Refused before: ask again, and only a new refusal shows the exit dialog
                ActivityCompat.requestPermissions(StroopStartActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_PERMISSION);
            }
            else
            {
                // Show system dialog to grant permission
                ActivityCompat.requestPermissions(StroopStartActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_PERMISSION);
            }
        }
    }

    // If the permission is granted, start test... else show dialog
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION)
        {
            // Treat an empty result (the request was interrupted) as a denial, which leads to the
            // exit dialog.
            if (permissions.length == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission granted... check if permission to save audio is granted
                checkWriteExternalPermission();
            }
            else
            {
                showPermissionMessageDialog();
            }
        }

        else if (requestCode == REQUEST_WRITE_EXTERNAL_PERMISSION)
        {
            if (permissions.length == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission granted... enabling start button
                enableStart();
            }
            else
            {
                // Permission DENIED... show dialog and finish app
                showPermissionMessageDialog();
            }
        }

        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Dialog that appear if required permissions are not granted
    private void showPermissionMessageDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(StroopStartActivity.this);
        // This dialog offers only a button that closes the activity, so refusing a permission
        // always ends this screen.
        builder.setTitle("Permiso necesario, imposible ejecutar app")
                .setMessage("Debe aceptar los permisos para ejecutar esta app")
                .setNegativeButton("Abandonar la app", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Once the permissions are granted: start the test directly if accessed from the main App,
    // otherwise enable the start button
    private void enableStart()
    {
        // From the main app the user never sees the settings; the test starts automatically with
        // the values the caller chose.
        if (fromMainApp)
        {
            standardTest = true;
            // Fallbacks of 45 and 25 seconds match the non-fast values TestIndividualActivity
            // sends.
            testSeconds = this.getIntent().getIntExtra("testSeconds", 45);
            waitSeconds = this.getIntent().getIntExtra("waitSeconds", 25);
            testAnimation = true;
            nextPageByVoice = true;

            goToTest();
        }
        else
        {
            new SetupTask(this).execute();
        }
    }

    // Start instruction or test activity, depending what is selected
    private void goToTest()
    {
        Intent intent;
        if (standardTest)
        {
            // Only the standard test goes through the instructions screen, which receives the wait
            // duration; the audio check jumps straight to the test with final=false.
            intent = new Intent(this, StroopInstructionsActivity.class);
            intent.putExtra("wait", waitSeconds);
        }
        else
        {
            intent = new Intent(this, StroopMainActivity.class);
            intent.putExtra("final", false);
        }
        intent.putExtra("testnumber", 0);
        intent.putExtra("seconds", testSeconds);
        intent.putExtra("animation", testAnimation);
        intent.putExtra("nextbyvoice", nextPageByVoice);

        if (fromMainApp)
        {
            intent.putExtra("fromAprenvidaApp", true);
            intent.putExtra("surname", surname);
            intent.putExtra("gender", gender);
            intent.putExtra("birthDate", birthDate);
        }
        // The fromTestList flag is passed through so the downstream screens know the launch
        // origin.
        if (this.getIntent().getBooleanExtra("fromTestList", false))
        {
            intent.putExtra("fromTestList", true);
        }
        // The result comes back under REQUEST_INSTRUCTIONS whichever activity was started.
        startActivityForResult(intent, REQUEST_INSTRUCTIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUEST_INSTRUCTIONS:
                // On success a standalone run stays here for another try; from the main app the
                // results are forwarded and this screen closes.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (fromMainApp)
                    {
                        // The results list is copied into a fresh intent so the caller receives it
                        // under the same key.
                        ArrayList<Integer> testResults = data.getIntegerArrayListExtra("stroopTestResults");
                        Intent intent = new Intent();
                        intent.putExtra("stroopTestResults", testResults);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                else
                {
                    // Any non-OK result, including the back button, closes this screen too.
                    finish();
                }
                break;
        }
    }

	// Private class SetupTask
    // To init the acoustic model and the dictionary with assets folder async
	private static class SetupTask extends AsyncTask<Void, Void, Exception>
    {
        WeakReference<StroopStartActivity> activityReference;
        SetupTask(StroopStartActivity activity)
        {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        protected Exception doInBackground(Void... params)
        {
            // get() returns null once the activity has been collected, and then the setup is dropped
            StroopStartActivity activity = activityReference.get();
            if (activity == null)
            {
                return null;
            }
            try
            {
                Assets assets = new Assets(activity);
                File assetDir = assets.syncAssets();
                activity.setupRecognizer(assetDir);
            }
            catch (IOException e)
            {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result)
        {
            StroopStartActivity activity = activityReference.get();
            if (activity == null)
            {
                return;
            }
            // A returned exception means asset sync or recognizer setup failed; the start button
            // then stays disabled.
            if (result != null)
            {
                ((TextView) activity.findViewById(R.id.errorMessageView))
                        .setText("Failed to init recognizer " + result);
            }
            else
            {
                activity.enableStartButton(true);
            }
        }
    }
}
