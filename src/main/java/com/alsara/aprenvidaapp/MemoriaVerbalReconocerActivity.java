/*
 * Runs a verbal recall test. After an instructions page, the user speaks words through the
 * platform speech recognizer, and each recognition adds its words to a list on screen; tapping a
 * word lets the user edit or delete it. When the user finishes, checkResults drops repeated words,
 * compares the rest case-insensitively with the word list passed in the intent, and counts hits
 * and misses. The two counts are then either returned to the calling activity or emailed in a
 * spreadsheet. Without a word list, the screen shows a message and closes.
 */
package com.alsara.aprenvidaapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class MemoriaVerbalReconocerActivity extends AppCompatActivity
{
    private ListView listView;
    private LinearLayout layoutInstructions;
    private LinearLayout layoutExperiment;
    private Button buttonStartEnd;
    private TextView messageTV;

    private ArrayAdapter<String> arrayAdapter;
    /**
     * Backs arrayAdapter directly, so every change to it must be followed by notifyDataSetChanged
     * for the list on screen to match.
     */
    private ArrayList<String> words;
    /**
     * True until the first tap on the start/end button; it decides both which layout is visible
     * and what endClicked does.
     */
    private boolean showingInstructions;
    private int currentSelectionStart;
    private int currentSelectionEnd;
    private String currentlyWrittenText;

    /**
     * Two distinct codes let onActivityResult tell a recognizer result apart from the return from
     * email.
     */
    private static final int REQUEST_VOICE = 100;
    private static final int REQUEST_EMAIL = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memoria_verbal_reconocer);

        listView = findViewById(R.id.listview);
        layoutInstructions = findViewById(R.id.layoutInstructions);
        layoutExperiment = findViewById(R.id.layoutExperiment);
        buttonStartEnd = findViewById(R.id.buttonStartEnd);
        messageTV = findViewById(R.id.messageTV);

        words = new ArrayList<String>();
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_word, android.R.id.text1, words);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                wordClicked(position);
            }
        });

        showingInstructions = true;

        updateInterface();
    }


    private void updateInterface()
    {
        if (showingInstructions)
        {
            layoutInstructions.setVisibility(View.VISIBLE);
            layoutExperiment.setVisibility(View.GONE);

            buttonStartEnd.setText("COMENZAR");
        }
        else
        {
            layoutInstructions.setVisibility(View.GONE);
            layoutExperiment.setVisibility(View.VISIBLE);

            buttonStartEnd.setText("HE TERMINADO");
        }

        // Without the extra, the step counts as 1; from step 7 on, a different message resource is
        // shown.
        int step = getIntent().getIntExtra("experimentStep", 1);

        if (step >= 7)
        {
            messageTV.setText(R.string.verbal_memory_repeat_difficult);
        }
        else
        {
            messageTV.setText(R.string.verbal_memory_repeat_normal);
        }
    }


    private void wordClicked(int position)
    {
        confirmDelete(position);
    }


    /**
     * position is final so both listeners can use it; confirming with empty text removes the word,
     * any other text replaces it, and Borrar always removes it.
     */
    private void confirmDelete(final int position)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("He reconocido " + '"' + words.get(position) + '"');
        alertDialog.setMessage("Si le he entendido mal, puede borrar o editar la palabra");

        final EditText input = new EditText(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(layoutParams);
        input.setGravity(Gravity.CENTER_HORIZONTAL);

        input.setText(words.get(position));

        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ya está",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (input.getText().toString().length() > 0)
                        {
                            words.set(position, input.getText().toString());
                        }
                        else
                        {
                            words.remove(position);
                        }
                        arrayAdapter.notifyDataSetChanged();
                    }
                });

        alertDialog.setNegativeButton("Borrar",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        words.remove(position);
                        arrayAdapter.notifyDataSetChanged();
                    }
                });

        alertDialog.create().show();
    }


    private void startVoiceRecognitionActivity()
    {
        // The free-form model is used because the user says arbitrary words rather than commands
        // from a fixed set.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,               RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga una palabra y espere, por favor");
        startActivityForResult(intent, REQUEST_VOICE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_VOICE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // Only the recognizer's first alternative is used, split on single spaces, so
                // hearing "casa perro" adds two separate entries.
                if (results.size() > 0)
                {
                    String heardWords[] = results.get(0).split(" ");

                    for ( int i = 0; i < heardWords.length; i++)
                    {
                        words.add(heardWords[i]);
                    }

                    arrayAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == REQUEST_EMAIL)
        {
            Toast.makeText(this, "Gracias!!!", Toast.LENGTH_LONG).show();

            // Closes after the email returns, whatever its result.
            finish();
        }
    }


    private void checkResults()
    {
        // look if came from other activity passing some word set
        ArrayList<String> configWords = getIntent().getStringArrayListExtra("words");
        // LinkedHashSet drops repeated words while keeping their first-heard order, so saying a
        // word twice counts once, whatever its capitals, as the matching below ignores them.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String word : words)
            set.add(word.toLowerCase());

        // Example: with config words casa, perro and sol, hearing "Casa", "casa" and "luna" leaves
        // casa and luna, giving 1 correct and 1 wrong.
        ArrayList<String> uniqueWords = new ArrayList<>(set);

        if (configWords != null)
        {
            int correct = 0;
            int wrong = 0;

            // Only spoken words are counted, as hits or misses; listed words that were never said
            // add to neither count.
            for (String s : uniqueWords)
            {
                if (isInList(s, configWords))
                {
                    correct++;
                }
                else
                {
                    wrong++;
                }
            }

            createAndSendExcel(correct, wrong);
        }
        else
        {
            Toast.makeText(this, "Prueba rápida, no hay palabras con las que comparar", Toast.LENGTH_LONG).show();

            finish();
        }
    }


    /**
     * Returns true on the first case-insensitive match, and false for an empty list.
     */
    private boolean isInList(String word, ArrayList<String> list)
    {
        for (String s : list)
        {
            if (word.equalsIgnoreCase(s))
            {
                return true;
            }
        }

        return false;
    }


    private void createAndSendExcel(int correct, int wrong)
    {
        ArrayList<Integer> verbalResults = new ArrayList<>();

        // The order is fixed, correct first and then wrong, and the receiver of "verbalResults" or
        // the spreadsheet depends on it.
        verbalResults.add(correct);
        verbalResults.add(wrong);

        // look if came from test list
        boolean fromTestList = getIntent().getBooleanExtra("fromTestList", false);

        // When embedded in a test run, the counts go back to the caller and no email is sent from
        // here.
        if (fromTestList)
        {
            Intent intent = new Intent();
            intent.putExtra("verbalResults", verbalResults);
            setResult(RESULT_OK, intent);

            // return to test activity
            finish();
        }
        else
        {
            AprenvidaExcel excel = new AprenvidaExcel(this, false);
            excel.setVerbalMemoryResults(verbalResults);

            Intent intent = excel.prepareGmailEmail("MEMORIA_VERBAL");

            startActivityForResult(intent, REQUEST_EMAIL);
        }
    }


    //
    // Public methods used by UI
    //


    public void newWordClicked(View view)
    {
        // Each tap opens the recognizer again and appends whatever it hears to the existing list.
        startVoiceRecognitionActivity();
    }


    public void endClicked(View view)
    {
        // The first tap leaves the instructions and opens the recognizer at once; later taps score
        // the collected words.
        if (!showingInstructions)
        {
            checkResults();
        }
        else
        {
            showingInstructions = false;

            updateInterface();

            startVoiceRecognitionActivity();
        }
    }


    @Override
    public void onBackPressed()
    {
        // Only the positive choice calls the inherited back behaviour and leaves the test;
        // choosing No keeps the collected words.
        AprenvidaUtils.doOrCancelDialog(this, null, "¿Realmente desea abandonar esta prueba?", "Sí", "No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                MemoriaVerbalReconocerActivity.super.onBackPressed();
            }
        });
    }
}
