/*
 * Gates entry to LoginActivity behind a password check. On each button tap, the typed text is
 * hashed with AprenvidaUtils.hashFromString and compared, ignoring letter case, against the body
 * of a text file fetched with a Volley GET. A match opens LoginActivity with a fade; a mismatch or
 * network failure shows a toast. The progress bar is shown when the check starts and hidden in
 * both Volley callbacks.
 */
package com.alsara.aprenvidaapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AccessActivity extends AppCompatActivity {

    private TextView appVersionTV;
    private EditText password_entrada;
    private Button accessButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        this.password_entrada = findViewById(R.id.text1);
        this.accessButton = findViewById(R.id.access_button);
        this.progressBar = findViewById(R.id.progress_bar);
        this.appVersionTV = findViewById(R.id.appversionTV);
        // The version label is filled once, when the screen is created, with "V" prefixed to the
        // current app version.
        this.appVersionTV.setText("V"+AppVersionUtils.getCurrentVersion(this));
        accessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            checkLogin();
            }
        });


    }

    private void checkLogin(){
        progressBar.setVisibility(View.VISIBLE);
        String pass_txt = password_entrada.getText().toString();
        // The hash is taken before the request is sent and declared final so the response listener
        // can capture it.
        final String hashedPass = AprenvidaUtils.hashFromString(pass_txt);
        final String onlinePassCheckFile_URL = "http://files.example/app/access.txt";
        // A new request queue is built on every tap.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, onlinePassCheckFile_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String hashedOnlinePassFile) {
                        progressBar.setVisibility(View.GONE);
                        // The whole response body must equal the hash apart from letter case, so
                        // any extra character in the file means a mismatch.
                        if(hashedPass.equalsIgnoreCase(hashedOnlinePassFile)){
                            lanzarLoginActivity();
                        }else{
                            Toast.makeText(AccessActivity.this, "Datos de acceso " +
                                            "incorrectos", Toast.LENGTH_LONG)
                                    .show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the bar here too, so it is not left spinning after a failure.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AccessActivity.this, "Error de conexión, inténtelo otra " +
                                "vez.", Toast.LENGTH_LONG)
                        .show();

            }
        });
        // Nothing is sent until the request is added to the queue; the listeners then run on the
        // main thread.
        queue.add(stringRequest);

    }

    private void lanzarLoginActivity(){
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(android.R.anim.fade_in , android.R.anim.fade_out);
    }
}
