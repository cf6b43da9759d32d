/*
 * Shows the profile values received as intent extras: the name with a bold label built through
 * Html.fromHtml, and the email and password as plain text. When launched from Main.Perfil, these
 * values come from the Usuarios row that method queried before starting this screen. Only onCreate
 * does work, reading the extras once.
 */
package com.daldato.app5sjc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;

public class Perfil extends AppCompatActivity {

    ProgressDialog progressDialog;

    Button btnActualizar, btnCancelar;
    EditText etPassword, etEmail;
    TextView tvNombre;
    TextView tvPassword;
    TextView tvEmail;

    private SQLiteDataBaseHelper admin;

    public static final String URL_UPDATE = "https://portal.example/AppFigurasEducativas/updatePerfil.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        admin = new SQLiteDataBaseHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Perfil");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);

        tvNombre = findViewById(R.id.tvNombre);
        tvEmail = findViewById(R.id.tvEmail);
        tvPassword = findViewById(R.id.tvPassword);

        Intent intent = getIntent();
        // Html.fromHtml renders the b tag, so any markup inside the name extra is rendered too. A
        // missing name shows as the text null.
        tvNombre.setText(Html.fromHtml("<b>Nombre: </b>" + intent.getStringExtra("nombre")));
        tvEmail.setText(intent.getStringExtra("email"));
        tvPassword.setText(intent.getStringExtra("password"));

    }

}
