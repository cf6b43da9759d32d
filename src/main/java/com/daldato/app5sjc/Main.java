/*
 * Shows the home screen for a signed-in figure and routes menu choices to other screens or
 * dialogs. The header text views are filled from the extras of the launching intent. Those extras
 * act as the shared state: each menu handler reads them again through getIntent() and forwards a
 * subset to the next activity. Data and Perfil also query the local SQLite database through the
 * helper built in onCreate, opening and closing a readable database on each call. Leaving the
 * screen, by back or by the close item, goes through a confirmation dialog that calls finish()
 * only when the user accepts.
 */
package com.daldato.app5sjc;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;

public class Main extends AppCompatActivity {

    /**
     * Header fields are filled once in onCreate. The service group (tvServicio, tvClave, tvEstado,
     * tvMunicipio, tvLocalidad) is later shown or hidden as one block in onCreateOptionsMenu.
     */
    private TextView tvControl, tvCurp, tvNombre, tvCiclo, tvFigura, tvPrograma, tvServicio, tvClave, tvEstado, tvMunicipio, tvLocalidad;

    /**
     * Created in onCreate and reused by Data and Perfil. Each of those opens its own readable
     * database and closes it when done.
     */
    private SQLiteDataBaseHelper admin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        admin = new SQLiteDataBaseHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Inicio");

        tvControl = findViewById(R.id.tvControl);
        tvCurp = findViewById(R.id.tvCurp);
        tvNombre = findViewById(R.id.tvNombre);
        tvCiclo = findViewById(R.id.tvCiclo);
        tvFigura = findViewById(R.id.tvFigura);
        tvPrograma = findViewById(R.id.tvPrograma);
        tvServicio = findViewById(R.id.tvServicio);
        tvClave = findViewById(R.id.tvClave);
        tvEstado = findViewById(R.id.tvEstado);
        tvMunicipio = findViewById(R.id.tvMunicipio);
        tvLocalidad = findViewById(R.id.tvLocalidad);

        Intent intent = getIntent();
        // Extras are copied as given. A missing extra passed straight to setText shows as empty
        // text.
        tvCiclo.setText(intent.getStringExtra("ciclo"));
        tvControl.setText(intent.getStringExtra("control"));
        tvCurp.setText(intent.getStringExtra("curp"));
        tvNombre.setText(intent.getStringExtra("nombre"));
        tvFigura.setText(intent.getStringExtra("figura"));
        tvPrograma.setText(intent.getStringExtra("programa"));
        // String concatenation turns a missing extra into the word null, for example "- Clave:
        // null". These four lines are hidden anyway when servClave equals the text "null".
        tvClave.setText("- Clave: " + intent.getStringExtra("servClave"));
        tvEstado.setText("- Estado: " + intent.getStringExtra("servEstado"));
        tvMunicipio.setText("- Municipio: " + intent.getStringExtra("servMunicipio"));
        tvLocalidad.setText("- Localidad: " + intent.getStringExtra("servLocalidad"));

    }

    /**
     * Back does not close the screen directly; it opens the same confirmation dialog as the close
     * menu item, so the activity ends only when the user accepts.
     */
    @Override
    public void onBackPressed() {
        closeSesion();
    }

    /**
     * Besides inflating the menu, this decides which items and which part of the header are
     * visible, because both depend on the same two extras, figura and servClave. Items are toggled
     * on the toolbar's menu. Only the students and class items are touched; the data, profile,
     * history, info and close items keep their defaults.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Menu mn = toolbar.getMenu();

        Intent intent = getIntent();
        String Figura = intent.getStringExtra("figura");
        String servClave = intent.getStringExtra("servClave");

        // Both LEC figure strings get the same treatment: the students and class items and the
        // service block appear together only when servClave is not the literal text "null".
        // Matching is exact, so any other spelling or accent falls to the final branch.
        if (Figura.equals("LEC - Líder para la Educación Comunitaria en Formacion")){
            if (servClave.equals("null")) {
                mn.findItem(R.id.action_alumnos1).setVisible(false);
                mn.findItem(R.id.action_alumnos2).setVisible(false);
                mn.findItem(R.id.action_clases1).setVisible(false);
                mn.findItem(R.id.action_clases2).setVisible(false);

                tvServicio.setVisibility(View.GONE);
                tvClave.setVisibility(View.GONE);
                tvEstado.setVisibility(View.GONE);
                tvMunicipio.setVisibility(View.GONE);
                tvLocalidad.setVisibility(View.GONE);
            }else {
                mn.findItem(R.id.action_alumnos1).setVisible(true);
                mn.findItem(R.id.action_alumnos2).setVisible(true);
                mn.findItem(R.id.action_clases1).setVisible(true);
                mn.findItem(R.id.action_clases2).setVisible(true);

                tvServicio.setVisibility(View.VISIBLE);
                tvClave.setVisibility(View.VISIBLE);
                tvEstado.setVisibility(View.VISIBLE);
                tvMunicipio.setVisibility(View.VISIBLE);
                tvLocalidad.setVisibility(View.VISIBLE);
            }
        }else if (Figura.equals("LEC - Líder para la Educación Comunitaria")){
            if (servClave.equals("null")) {
                mn.findItem(R.id.action_alumnos1).setVisible(false);
                mn.findItem(R.id.action_alumnos2).setVisible(false);
                mn.findItem(R.id.action_clases1).setVisible(false);
                mn.findItem(R.id.action_clases2).setVisible(false);

                tvServicio.setVisibility(View.GONE);
                tvClave.setVisibility(View.GONE);
                tvEstado.setVisibility(View.GONE);
                tvMunicipio.setVisibility(View.GONE);
                tvLocalidad.setVisibility(View.GONE);
            }else {
                mn.findItem(R.id.action_alumnos1).setVisible(true);
                mn.findItem(R.id.action_alumnos2).setVisible(true);
                mn.findItem(R.id.action_clases1).setVisible(true);
                mn.findItem(R.id.action_clases2).setVisible(true);

                tvServicio.setVisibility(View.VISIBLE);
                tvClave.setVisibility(View.VISIBLE);
                tvEstado.setVisibility(View.VISIBLE);
                tvMunicipio.setVisibility(View.VISIBLE);
                tvLocalidad.setVisibility(View.VISIBLE);
            }
        }else {
            mn.findItem(R.id.action_alumnos1).setVisible(false);
            mn.findItem(R.id.action_alumnos2).setVisible(false);
            mn.findItem(R.id.action_clases1).setVisible(false);
            mn.findItem(R.id.action_clases2).setVisible(false);

            if (servClave.equals("null")) {

                tvServicio.setVisibility(View.GONE);
                tvClave.setVisibility(View.GONE);
                tvEstado.setVisibility(View.GONE);
                tvMunicipio.setVisibility(View.GONE);
                tvLocalidad.setVisibility(View.GONE);
            }else {

                tvServicio.setVisibility(View.VISIBLE);
                tvClave.setVisibility(View.VISIBLE);
                tvEstado.setVisibility(View.VISIBLE);
                tvMunicipio.setVisibility(View.VISIBLE);
                tvLocalidad.setVisibility(View.VISIBLE);
            }
        }

        // Receives the toolbar menu that was just adjusted; super's return value decides whether
        // the menu is shown.
        return super.onCreateOptionsMenu(mn);
    }

    /**
     * Each paired id (the 1 and 2 variants) maps to the same action, so an entry can sit in two
     * places in the menu. Handled ids return true to end dispatch; unknown ids go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_datos1:
            case R.id.action_datos2:
                Data();
                return(true);
            case R.id.action_alumnos1:
            case R.id.action_alumnos2:
                Alumnos();
                return(true);
            case R.id.action_clases1:
            case R.id.action_clases2:
                Class();
                return(true);
            case R.id.action_perfil:
                Perfil();
                return(true);
            case R.id.action_historial:
                Historial();
                return(true);
            case R.id.action_info:
                About();
                return(true);
            case R.id.action_cerrar:
                closeSesion();
                return(true);
        }
        return(super.onOptionsItemSelected(item));
    }

    /**
     * Looks up the figure's address and education level by control number and opens the Data
     * screen with them; if no row matches, only an error dialog appears. Only the first row is
     * read. Location extras join id and name, so an id of 12 with the name Centro gives "12 -
     * Centro".
     */
    public void Data() {
        Intent intent1 = getIntent();
        String control = intent1.getStringExtra("control");
        String curp = intent1.getStringExtra("curp");
        String nombre = intent1.getStringExtra("nombre");
        SQLiteDatabase db = admin.getReadableDatabase();
        // The control number is bound as a query parameter rather than spliced into the SQL.
        // String.valueOf turns a null control into the text "null".
        Cursor fila = db.rawQuery("SELECT calle_domicilio, numero_exterior, numero_interior, colonia_domicilio, id_localidad_domicilio, localidad_domicilio, id_municipio_domicilio, municipio_domicilio, id_estado_domicilio, estado_domicilio, codigo_domicilio, nivel_educativo, subnivel_educativo FROM Figuras WHERE numero_control = ?;", new String[]{String.valueOf(control)});
        if (fila.getCount() > 0) {
            fila.moveToFirst();
            Intent intent = new Intent(Main.this, Data.class);
            intent.putExtra("control", control);
            intent.putExtra("curp", curp);
            intent.putExtra("nombre", nombre);
            intent.putExtra("calle", fila.getString(fila.getColumnIndex("calle_domicilio")));
            intent.putExtra("noext", fila.getString(fila.getColumnIndex("numero_exterior")));
            intent.putExtra("noint", fila.getString(fila.getColumnIndex("numero_interior")));
            intent.putExtra("colonia", fila.getString(fila.getColumnIndex("colonia_domicilio")));
            intent.putExtra("localidad", fila.getString(fila.getColumnIndex("id_localidad_domicilio")) + " - " + fila.getString(fila.getColumnIndex("localidad_domicilio")));
            intent.putExtra("municipio", fila.getString(fila.getColumnIndex("id_municipio_domicilio")) + " - " + fila.getString(fila.getColumnIndex("municipio_domicilio")));
            intent.putExtra("estado", fila.getString(fila.getColumnIndex("id_estado_domicilio")) + " - " + fila.getString(fila.getColumnIndex("estado_domicilio")));
            intent.putExtra("codigo", fila.getString(fila.getColumnIndex("codigo_domicilio")));
            intent.putExtra("nivel", fila.getString(fila.getColumnIndex("nivel_educativo")));
            intent.putExtra("subnivel", fila.getString(fila.getColumnIndex("subnivel_educativo")));
            startActivity(intent);
        } else {
            dialogError();
        }
        // Cursor and database are closed after startActivity returns. The values travel to the new
        // screen as extras, so it needs neither the cursor nor the database.
        fila.close();
        db.close();
    }

    /**
     * Passes only the service key, renamed to "clave". The menu item that leads here is visible
     * only for the two LEC figures when that key is not "null".
     */
    public void Alumnos() {
        Intent pasar = getIntent();
        Intent intent = new Intent(getApplicationContext(), Alumnos.class);
        intent.putExtra("clave", pasar.getStringExtra("servClave"));
        startActivity(intent);
    }

    /**
     * Forwards the header extras the class screen uses: control, ciclo, nombre, figura and
     * programa.
     */
    public void Class() {
        Intent pasar = getIntent();
        Intent intent = new Intent(getApplicationContext(), Class.class);
        intent.putExtra("control", pasar.getStringExtra("control"));
        intent.putExtra("ciclo", pasar.getStringExtra("ciclo"));
        intent.putExtra("nombre", pasar.getStringExtra("nombre"));
        intent.putExtra("figura", pasar.getStringExtra("figura"));
        intent.putExtra("programa", pasar.getStringExtra("programa"));
        startActivity(intent);
    }

    /**
     * Only the control number is forwarded; the history screen is left to look up everything else
     * from it.
     */
    public void Historial() {
        Intent pasar = getIntent();
        Intent intent = new Intent(getApplicationContext(), Historial.class);
        intent.putExtra("control", pasar.getStringExtra("control"));
        startActivity(intent);
    }

    /**
     * Reads the stored email and password for the control number and hands them, along with
     * control and name, to the Perfil screen. With no matching row, the error dialog appears
     * instead.
     */
    public void Perfil() {
        Intent intent1 = getIntent();
        String control = intent1.getStringExtra("control");
        String nombre = intent1.getStringExtra("nombre");
        SQLiteDatabase db = admin.getReadableDatabase();
        Cursor fila = db.rawQuery("SELECT correo_electronico, contrasena FROM Usuarios WHERE numero_control = ?;", new String[]{String.valueOf(control)});
        if (fila.getCount() > 0) {
            fila.moveToFirst();
            Intent intent = new Intent(Main.this, Perfil.class);
            intent.putExtra("control", control);
            intent.putExtra("nombre", nombre);
            intent.putExtra("email", fila.getString(fila.getColumnIndex("correo_electronico")));
            intent.putExtra("password", fila.getString(fila.getColumnIndex("contrasena")));
            startActivity(intent);
        } else {
            dialogError();
        }
        fila.close();
        db.close();
    }

    /**
     * Listeners are attached after show() because the buttons live in the inflated custom view,
     * not among builder-managed buttons.
     */
    public void About() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_about, null);
        builder.setView(mView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button btnAceptar = mView.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Cancel only dismisses the dialog; accept calls finish() on this activity. Both the back key
     * and the close menu item lead here.
     */
    public void closeSesion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_close, null);
        builder.setView(mView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView message = mView.findViewById(R.id.message);
        message.setText("¿Esta seguro que quiere cerrar sesión en la aplicación?");

        Button btnCancelar = mView.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnAceptar = mView.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shared by Data and Perfil when the database has no row for the control number. The message
     * passes through Html.fromHtml, so any markup in it would be rendered.
     */
    public void dialogError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_error, null);
        builder.setView(mView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        final TextView message = mView.findViewById(R.id.message);
        message.setText(Html.fromHtml("Se produjo un error al obtener los datos de la figura, vuelva a intentarlo más tarde."));

        Button btnAceptar = mView.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
