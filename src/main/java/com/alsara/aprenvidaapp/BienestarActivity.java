/*
 * Runs one questionnaire screen whose mode comes from the launching intent: either a single 1 to
 * 10 fatigue rating, or a two-page wellbeing test with nine items scored 1 to 5 and then seven
 * items scored 1 to 7, worded for acute or chronic use. fillData builds one row of numbered radio
 * buttons per question and gives each button an id derived from the question and option index.
 * allDataFilled and fillAnswers find the buttons again by rebuilding those same ids. okClicked
 * moves through the steps: it checks that every row has a choice, stores the values, and then
 * either rebuilds the screen for the second page or calls sendResults. sendResults joins both
 * answer lists and either returns them to the caller or stores them and opens an email, finishing
 * once the email activity comes back.
 */
package com.alsara.aprenvidaapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

public class BienestarActivity extends AppCompatActivity
{
    private TextView titleTV;
    private TextView instructionsTV;

    private ScrollView scrollView;
    private LinearLayout questionsLayout;
    private Button okButton;

    /**
     * Number of options per question on the current page; fillData sets it, and the id loops in
     * allDataFilled and fillAnswers rely on it matching the buttons currently on screen.
     */
    private int maxRating;
    private ArrayList<String> questions;
    private boolean acute;
    private boolean fatigue;

    /**
     * Both lists hold 1-based option numbers in question order; the first holds page one (or the
     * single fatigue value) and the second holds the 1 to 7 page.
     */
    private ArrayList<Integer> answersFirstSet;
    private ArrayList<Integer> answersSecondSet;
    private int testStep;      // current set of questions within the test

    /**
     * Lets onActivityResult recognise the return from the email activity.
     */
    private final static int REQUEST_EMAIL = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        questionsLayout = findViewById(R.id.questions_layout);
        titleTV = findViewById(R.id.titleTV);
        instructionsTV = findViewById(R.id.instructionsTV);
        okButton = findViewById(R.id.okButton);
        scrollView = findViewById(R.id.scrollView);

        // load values
        acute = getIntent().getBooleanExtra("acute", true);
        // With neither extra present, acute defaults to true and fatigue to false, so a bare
        // launch runs the acute wellbeing test; fatigue is checked before acute everywhere, so it
        // wins when both are set.
        fatigue = getIntent().getBooleanExtra("fatigue", false);

        answersFirstSet = new ArrayList<>();
        answersSecondSet = new ArrayList<>();
        testStep = 0;

        // The first build uses testStep 0, so a wellbeing test starts on its 1 to 5 page.
        fillData();
    }


    /**
     * Rebuilds the title, instructions, button label and all question rows from fatigue, acute and
     * testStep; okClicked calls it again after raising testStep to show the second page.
     */
    private void fillData()
    {
        String buttonText = "OK";

        String instructions;

        titleTV.setText(fatigue ? "RPE FATIGA" : acute ? "BIENESTAR Y VITALIDAD AGUDO" : "BIENESTAR Y VITALIDAD CRÓNICO");

        // Scrolls back to the top so a rebuilt page starts at its first question.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // The list is replaced on each call, and allDataFilled and fillAnswers size their loops
        // from it.
        questions = new ArrayList<>();

        // load questions
        boolean fromTestList = getIntent().getBooleanExtra("fromTestList", false);

        if (fatigue)
        {
            // Only a standalone launch sends results by email itself, so only that case gets the
            // ENVIAR label; when launched from the test list, the default OK stays.
            if (!fromTestList)
            {
                buttonText = "ENVIAR";
            }

            instructions = "¿Cómo de cansado te encuentras?\n\n1= Nada en absoluto\n10 = Completamente agotado";
            maxRating = 10;
            questions.add("Indica un valor entre 1 y 10");
        }
        else if (testStep == 0)
        {
            instructions = acute ? "Debes indicar cómo te has sentido al acabar la sesión de actividad física." : "Debes indicar cómo te sueles sentir habitualmente cuando practicas actividad física";
            instructions += "\n\n1= No del todo (el mínimo)\n5 = Extremadamente (el máximo)";

            maxRating = 5;
            questions.add("Alegre");
            questions.add("Feliz");
            questions.add("Contento");
            questions.add("Divertido");
            questions.add("Deprimido");
            questions.add("Preocupado/Ansioso");
            questions.add("Frustrado");
            questions.add("Enojado/Disgustado");
            questions.add("Infeliz");

            // The first wellbeing page always says SIGUIENTE, whatever the origin, because a
            // second page always follows.
            buttonText = "SIGUIENTE";
        }
        else
        {
            if (!fromTestList)
            {
                buttonText = "ENVIAR";
            }

            instructions = acute ? "Ahora, indica cómo te has sentido tras la sesión de actividad física." : "Ahora, indica cómo te sueles sentir habitualmente cuando practicas actividad física.";
            instructions += "\n\n1= Totalmente en desacuerdo\n7 = Totalmente de acuerdo";

            maxRating = 7;
            questions.add("Me siento vivo y vital");
            questions.add("No me siento con mucha energía");
            questions.add("A veces, me siento tan lleno de energía que soy una bomba");
            questions.add("Tengo energía y ánimo");
            questions.add("Me siento con ganas cada vez que empieza un nuevo día");
            questions.add("Casi siempre me siento alegre y despierto");
            questions.add("Me siento a tope de energía");
        }

        instructionsTV.setText(instructions);
        okButton.setText(buttonText);

        // Clears the previous page's rows, so buttons from the old page that share ids with new
        // ones (such as 0 to 4 for the first question) are not left behind for findViewById to
        // find.
        questionsLayout.removeAllViews();
        int i = 0;
        for (String question : questions)
        {
            TextView questionTV = new TextView(this);

            questionTV.setText(question);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 30, 0, 0);
            questionTV.setLayoutParams(layoutParams);

            questionTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            questionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_likert_scales));

            questionsLayout.addView(questionTV);

            RadioButton[] radioButtons = new RadioButton[maxRating];
            // One RadioGroup per question makes the options in a row exclusive, so at most one
            // value per question can be checked.
            RadioGroup coloredLine = new RadioGroup(this);
            coloredLine.setOrientation(RadioGroup.HORIZONTAL);
            coloredLine.setGravity(Gravity.CENTER);

            for (int j = 0; j < maxRating; j++)
            {
                radioButtons[j] = new RadioButton(this);
                radioButtons[j].setText(String.format("%d", j + 1));

                // The id encodes the question and the option: question index 2, option index 3
                // (labelled "4") gets id 203; the lookups rebuild ids the same way, and the scheme
                // keeps ids distinct only while maxRating stays below 100.
                radioButtons[j].setId(i * 100 + j);

                // Removes the side circle; the theme's single-choice indicator is then drawn above
                // the number instead, tinted blue.
                radioButtons[j].setButtonDrawable(null);

                // Set color from style:
                TypedArray a = getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.listChoiceIndicatorSingle});
                // Resolves the resource id of the theme's listChoiceIndicatorSingle drawable;
                // recycle releases the TypedArray once the id has been read.
                int attributeResourceId = a.getResourceId(0, 0);
                a.recycle();
                Drawable drawable = getResources().getDrawable(attributeResourceId);

                // Set color directly:
                DrawableCompat.setTint(drawable, Color.BLUE);

                radioButtons[j].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

                radioButtons[j].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                coloredLine.addView(radioButtons[j]);
            }

            questionsLayout.addView(coloredLine);

            i++;
        }
    }


    private void showAlert()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Respuestas incompletas");
        alert.setMessage("Por favor, conteste a todas las preguntas");
        alert.setNeutralButton("OK", null);
        alert.create().show();
    }


    /**
     * Returns false at the first question whose row has no checked button, and true only when
     * every row has one; with an empty question list it returns true.
     */
    private boolean allDataFilled()
    {
        for (int i = 0; i < questions.size(); i++)
        {
            boolean areAnswersFilledOfQuestion = false;

            for (int j = 0; j < maxRating; j++)
            {
                RadioButton radioButton  = findViewById(i * 100 + j);

                if (radioButton.isChecked())
                {
                    areAnswersFilledOfQuestion = true;
                    break;
                }
            }

            if (!areAnswersFilledOfQuestion)
            {
                return false;
            }
        }

        return true;
    }


    /**
     * Clears the list and appends j + 1 for each question's checked button, so checking the third
     * button stores 3; it runs only after allDataFilled succeeds, so it yields one entry per
     * question.
     */
    private void fillAnswers(ArrayList<Integer> answers)
    {
        answers.clear();

        for (int i = 0; i < questions.size(); i++)
        {
            for (int j = 0; j < maxRating; j++)
            {
                RadioButton radioButton  = findViewById(i * 100 + j);

                if (radioButton.isChecked())
                {
                    answers.add(j + 1);
                    break;
                }
            }
        }
    }


    private void sendResults()
    {
        // A wellbeing test yields 9 + 7 = 16 values here; fatigue yields one, because
        // answersSecondSet stays empty on that path.
        ArrayList<Integer> valuesSum = new ArrayList<>();

        valuesSum.addAll(answersFirstSet);
        valuesSum.addAll(answersSecondSet);

        // look if came from test list
        boolean fromTestList = getIntent().getBooleanExtra("fromTestList", false);

        // When embedded in a test run, the joined values go back to the caller under
        // "ratingResults" and nothing is stored here.
        if (fromTestList)
        {
            Intent intent = new Intent();
            intent.putExtra("ratingResults", valuesSum);
            setResult(RESULT_OK, intent);

            // return to test activity
            finish();
        }
        else
        {
            // LoginActivity reads this stored step through getStepCompleted to decide how to show
            // its last-test button.
            AprenvidaPreferences.saveStepCompleted(this, 0);

            AprenvidaExcel excel = new AprenvidaExcel(this, false);
            String testName;
            // Each branch writes the values to the spreadsheet and to preferences under its own
            // test type, and picks the matching name for the email.
            if (fatigue)
            {
                excel.setFatigueResults(valuesSum);
                AprenvidaPreferences.saveFatigueResults(this, valuesSum);

                testName = AprenvidaUtils.testName(AprenvidaUtils.TEST_FATIGUE, true);
            }
            else if (acute)
            {
                excel.setWellBeingAcuteResults(valuesSum);
                AprenvidaPreferences.saveAcuteWellBeingResults(this, valuesSum);

                testName = AprenvidaUtils.testName(AprenvidaUtils.TEST_ACUTEWELLBEING, true);
            }
            else
            {
                excel.setWellBeingChronicResults(valuesSum);
                AprenvidaPreferences.saveChronicWellBeingResults(this, valuesSum);

                testName = AprenvidaUtils.testName(AprenvidaUtils.TEST_CHRONICWELLBEING, true);
            }

            Intent intent = excel.prepareGmailEmail(testName);

            // Started for a result so that onActivityResult can thank the user and close the
            // screen once the email activity returns.
            startActivityForResult(intent, REQUEST_EMAIL);
        }
    }


    /**
     * Acts on nothing until every question has an answer; fatigue is checked first because it has
     * only one page.
     */
    public void okClicked(View view)
    {
        if (!allDataFilled())
        {
            showAlert();
        }
        else
        {
            if (fatigue)
            {
                fillAnswers(answersFirstSet);

                sendResults();
            }
            else if (testStep == 0)
            {
                fillAnswers(answersFirstSet);

                // testStep must rise before fillData, otherwise the first page would be rebuilt.
                testStep++;

                fillData();
            }
            else
            {
                fillAnswers(answersSecondSet);

                sendResults();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Closes regardless of resultCode, so even a cancelled email ends the test.
        if (requestCode == REQUEST_EMAIL)
        {
            Toast.makeText(this, "Gracias!!!", Toast.LENGTH_LONG).show();

            finish();
        }
    }


    @Override
    public void onBackPressed()
    {
        // Only the positive choice calls the inherited back behaviour and leaves the test;
        // choosing No keeps the screen.
        AprenvidaUtils.doOrCancelDialog(this, null, "¿Realmente desea abandonar esta prueba?", "Sí", "No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                BienestarActivity.super.onBackPressed();
            }
        });
    }
}
