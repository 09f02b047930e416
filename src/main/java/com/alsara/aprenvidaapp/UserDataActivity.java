/*
 * Shows a form for the user's name, surname, birth date and gender, backed by
 * AprenvidaPreferences. Saved values are loaded into the form on every resume. The save button
 * validates the fields with checkData, writes them with saveData and closes the screen with a
 * fade. The birth date is held in birthDateMs, which onDateSet sets from a date picker and
 * clearData resets to -1.
 */
package com.alsara.aprenvidaapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//*******************************************************************************************
public class UserDataActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener
{
private EditText nameET, surnameET;
private RadioGroup genderRadioGroup;
/**
 * Birth date in epoch milliseconds; -1 means not set, which checkData rejects.
 */
private long birthDateMs;
private TextView ageTV;
private RadioButton manRB, womanRB;
private Button boton_usuario;


//===========================================================================================
@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setAnimation();
    setContentView(R.layout.activity_userdata);

    nameET = findViewById(R.id.name);
    surnameET = findViewById(R.id.surname);
    ageTV = findViewById(R.id.ageTV);
    genderRadioGroup = findViewById(R.id.genderRadioGroup);
    manRB = findViewById(R.id.manButton);
    womanRB = findViewById(R.id.womanButton);
    boton_usuario = findViewById(R.id.button1);

    // Saves and closes only when every field passes validation; otherwise checkData has already
    // shown the error dialog.
    boton_usuario.setOnClickListener(new View.OnClickListener()
    { public void onClick(View v)
    { if (checkData())
    { saveData();
    onBackPressed();
}
}
});
}


//===========================================================================================
@Override
protected void onResume()
{
    super.onResume();
    // Reloads from preferences on each resume, so edits not yet saved are replaced by the stored
    // values.
    fillData();
}


//===========================================================================================
@Override
public void onBackPressed()
{
    // Applies a fade animation to the transition out of this screen.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    super.onBackPressed();
}


//===========================================================================================
private void fillData()
{
    // Clears the radio selection first so that a stored gender matching neither constant leaves
    // both buttons unchecked.
    genderRadioGroup.clearCheck();
    nameET.setText(AprenvidaPreferences.getUserName(this));
    surnameET.setText(AprenvidaPreferences.getUserSurname(this));
    birthDateMs = AprenvidaPreferences.getUserBirthDate(this);
    String text = "dd/mm/aaaa";
    // -1 means no date saved; any other value, before 1970 too, is shown.
    if (birthDateMs != -1)
    { Date birthDate = new Date(birthDateMs);
      text = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(birthDate);
    }
    ageTV.setText(text);
    String gender = AprenvidaPreferences.getUserGender(this);
    // Comparison ignores case, so a stored value that differs only in letter case from GENDER_MAN
    // still checks manRB.
    manRB.setChecked(gender.equalsIgnoreCase(AprenvidaPreferences.GENDER_MAN));
    womanRB.setChecked(gender.equalsIgnoreCase(AprenvidaPreferences.GENDER_WOMAN));
}


//===========================================================================================
private void clearData()
{
    // Resets only the form; stored preferences stay until the user saves again.
    genderRadioGroup.clearCheck();
    nameET.setText("");
    surnameET.setText("");
    birthDateMs = -1;
    ageTV.setText("dd/mm/aaaa");
}


//===========================================================================================
private boolean checkData()
{
    String sError = "";

    // Checks run in the order name, surname, birth date, gender, and only the first failing
    // message is shown; for example, an empty name with no date reports only the name.
    if (nameET.getText().toString().length() == 0)
        sError = "Por favor, introduzca su nombre";
    else if (surnameET.getText().toString().length() == 0)
        sError = "Por favor, introduzca sus apellidos";
    else if (birthDateMs == -1)
        sError = "Por favor, indique su fecha de nacimiento";
    else if (!manRB.isChecked() && !womanRB.isChecked())
        sError = "Por favor, indique su género";

    boolean bReturn;

    if (sError.length() == 0)
        bReturn = true;

    else
    {
        bReturn = false;
        showMessage("Datos incorrectos", sError);
    }

    return bReturn;
}


//===========================================================================================
private void saveData()
{
    AprenvidaPreferences.saveUserName(this, nameET.getText().toString());
    AprenvidaPreferences.saveUserSurname(this, surnameET.getText().toString());
    AprenvidaPreferences.saveUserBirthDate(this, birthDateMs);
    // Choosing GENDER_WOMAN whenever manRB is unchecked relies on checkData having required one of
    // the two buttons.
    AprenvidaPreferences.saveUserGender(this, manRB.isChecked()? AprenvidaPreferences.GENDER_MAN: AprenvidaPreferences.GENDER_WOMAN);
}


//===========================================================================================
private void showMessage(String sTitle, String sMessage)
{
    AlertDialog.Builder alert = new AlertDialog.Builder(this);

    alert.setTitle(sTitle);
    alert.setMessage(sMessage);
    alert.setNeutralButton("OK", null);
    AlertDialog dialog = alert.create();
    dialog.show();
}


//===========================================================================================
private void setAnimation()
{
    // android.transition.Slide and window transitions need API 21, so older versions keep the
    // default animation.
    if (Build.VERSION.SDK_INT <= 20)
        return;
    Slide animation = new Slide();
    animation.setSlideEdge(Gravity.RIGHT);
    animation.setDuration(400);
    animation.setInterpolator(new DecelerateInterpolator());
    getWindow().setExitTransition(animation);
    getWindow().setEnterTransition(animation);
}


//===========================================================================================
public void changeBirthDate(View view)
{
    // DatePickerDialog months are zero-based, so the picker opens on 1 February 2000.
    DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, 2000, 1, 1);
    datePickerDialog.show();
}


//===========================================================================================
public void deleteAll(View v)
{
    clearData();
}


//===========================================================================================
public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
{
    // month is zero-based, hence +1: year 1985, month 2, day 7 shows "07/03/1985".
    String text = String.format("%02d/%02d/%04d", dayOfMonth, (month+1), year);
    ageTV.setText(text);
    // Starts from the current instant, so the stored milliseconds keep the current time of day and
    // local time zone, with only the date changed.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    birthDateMs = calendar.getTimeInMillis();
}
}
