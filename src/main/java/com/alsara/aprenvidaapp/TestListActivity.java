package com.alsara.aprenvidaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pantalla desde la que se permite lanzar tests independientes o completos.
 */

public class TestListActivity extends AppCompatActivity {
    private Button boton_test_individual,boton_pre_test,boton_post_test,boton_test_cronico;
    private Switch fastSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_list);

        // Obtener los botones para cada uno de los tipos de test
        boton_test_individual = findViewById(R.id.button1);
        boton_pre_test = findViewById(R.id.button2);
        boton_post_test = findViewById(R.id.button3);
        boton_test_cronico = findViewById(R.id.button4);

        // Obtener el interruptor para activar los test rápidos
        fastSwitch = findViewById(R.id.fastSwitch);
        // TestLauncherActivity reads this flag when it builds its step list. The end of onCreate
        // resets it to false.
        fastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AprenvidaPreferences.saveFastTest(TestListActivity.this, isChecked);
            }
        });

        // Permitir lanzar el test independiente
        boton_test_individual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanzarTestIndividualActivity();
            }
        });

        // Permitir lanzar el test completo tipo 1
        boton_pre_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 makes TestLauncherActivity pick and save a random word set.
                lanzarTestCompleto(AprenvidaUtils.PRETEST, -1); // Lanzar test tipo 1 con lista aleatoria
            }
        });

        // Permitir lanzar el test completo tipo 2
        boton_post_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVerbalMemoryWordList(AprenvidaUtils.POSTTEST); // Lanzar test tipo 2
            }
        });

        // Permitir lanzar el test completo tipo 3
        boton_test_cronico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVerbalMemoryWordList(AprenvidaUtils.TESTCRONICO); // Lanzar test tipo 3
            }
        });

        // Establecer por defecto que no se quiere hacer test rápido
        AprenvidaPreferences.saveFastTest(this, false);
    }

    /**
     * Asks which verbal memory word list (1 to 4) to use, then launches the test. The
     * AtomicInteger is only a mutable holder that the anonymous listeners can share; -1 means
     * nothing has been picked yet.
     */
    private void selectVerbalMemoryWordList(final int testNumber) {
        // Seleccionar el número de lista para hacer las tareas de memoria verbal
        final AtomicInteger choice = new AtomicInteger(-1);
        final CharSequence[] items = {"Lista 1", "Lista 2", "Lista 3", "Lista 4"};

        // Crear un diálogo emergente para elegir la lista
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Seleccione una lista para los tests de memoria verbal");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (choice.intValue() != -1) {
                    // Item indices are 0 to 3, so the saved word set is 1 to 4. Passing it on
                    // means TestLauncherActivity does not pick a random one.
                    int verbalIntegerChoice = choice.intValue() + 1;
                    AprenvidaPreferences.saveVerbalMemoryWordSet(TestListActivity.this, verbalIntegerChoice);
                    lanzarTestCompleto(testNumber, verbalIntegerChoice);
                } else {
                    // Without a choice the dialog still closes on OK, and nothing is launched.
                    Toast.makeText(TestListActivity.this, "Debe seleccione una de las listas de memoria verbal para comenzar el test", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancelar", null);
        // -1 leaves no item preselected, so a list must be tapped before OK launches anything.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                choice.set(item);
            }
        });

        // Mostrar el Dialogo con las posibles respuestas
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void lanzarTestIndividualActivity() {
        //Lanza la actividad real de los tests individuales
        Intent intent = new Intent(this,TestIndividualActivity.class);
        startActivity(intent);
        // This must follow startActivity to replace the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //Se pueden configurar animaciones de entrada y de salida
    }

    /**
     * No initialStep is passed, so the launcher starts at step 0 and clears previously stored
     * results.
     */
    public void lanzarTestCompleto(int testType, int wordList) {
        //Lanza la actividad real de los tests completos
        Intent intent = new Intent(this, TestLauncherActivity.class);
        intent.putExtra("testType", testType);
        intent.putExtra("verbalMemoryWordSet", wordList);
        startActivity(intent);
    }
}
