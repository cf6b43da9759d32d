/*
 * Signs a user in, either from data already stored on the device or by downloading it from a
 * server, then opens the Main screen with that user's profile passed as intent extras. The login
 * button first validates the three input fields and then asks SQLiteDataBaseHelper whether the
 * credentials exist locally. If they do, a row from the Figuras table fills the extras. If not,
 * dialogInfo offers a download, which runs only after a network check (VerifyConnectivity) and a
 * background ping (isOnline) both pass. getData then POSTs the credentials with Volley, opens Main
 * from the JSON reply and stores the user, students, profile and contact through the helper.
 */
package com.daldato.app5sjc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daldato.app5sjc.CheckNetwork.NetworkStateChecker;
import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;
import com.daldato.app5sjc.Volley.VolleySingleton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-screen activity that owns the login form, the local lookup, the remote download and the
 * dialogs that connect them.
 */
public class Login extends AppCompatActivity {

    // Guardará los campos de texto del archivo activity_login.xml
    private TextInputLayout etControl, etCurp, etContrasena;

    /**
     * Clickable texts that act as links: etCreate opens Register and etForget opens Recover, and
     * both clear the form first.
     */
    private TextView etCreate, etForget;
    private Button btnLogin;

    // Guardará el objeto de tipo ProgressDialog
    private ProgressDialog progressDialog;

    /**
     * Database helper created in onCreate and used for both the local credential check and every
     * save after a download, so it must exist before any click handler runs.
     */
    private SQLiteDataBaseHelper admin;

    /**
     * Time of the last back press that only showed the exit toast; it starts at 0, so the first
     * press never closes the screen.
     */
    private long timeClick; //Guardará el tiempo al hacer click
    private static final int INTERVALO = 2000; //2000 milisegundos, 2 segundos

    /**
     * Registered in onCreate with the DATA_SAVED_BROADCAST action as its filter.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy; the two calls
     * must stay paired.
     */
    private NetworkStateChecker networkStateChecker = new NetworkStateChecker();
    /**
     * Broadcast action string, public so other classes can send or filter the same action.
     */
    public static final String DATA_SAVED_BROADCAST = "com.daldato.datasaved";

    /**
     * Endpoint that getData POSTs the credentials to; the reply is the JSON object parsed in
     * onResponse.
     */
    private String GET_DATA = "https://server.example/AppFigurasEducativas/getData.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Portrait is forced, so a rotation does not recreate the activity and reset the form and
        // dialogs.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Se guarda el objeto SQLiteDataBaseHelper
        admin = new SQLiteDataBaseHelper(this);

        // Se solicitan los permisos peligrosos
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        },123);

        // Se guardan los objetos del archivo activity_login.xml
        etControl = findViewById(R.id.etControl);
        etCurp = findViewById(R.id.etCurp);
        etContrasena = findViewById(R.id.etContrasena);
        etCreate = findViewById(R.id.etCreate);
        etForget = findViewById(R.id.etForget);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The non-short-circuit | runs all three validators even after one fails, so every
                // invalid field shows its error at once; with || only the first failing field
                // would be marked.
                if (!validateControl() | !validateCurp() | !validateContrasena()) {
                    return;
                }

                // Values are trimmed here just as the validators trim them, so surrounding spaces
                // neither fail validation nor reach the database query.
                final String control = etControl.getEditText().getText().toString().trim();
                final String curp = etCurp.getEditText().getText().toString().trim();
                String contrasena = etContrasena.getEditText().getText().toString().trim();

                // A true result means these credentials were stored earlier, for example by
                // saveUser after a download, and the screen can open without a network.
                boolean isExist = admin.checkUser(control, curp, contrasena);
                if(isExist) {

                    // Reads the profile with the same number and CURP; the password was already
                    // checked by checkUser and is not part of this query.
                    SQLiteDatabase BaseDeDatos = admin.getReadableDatabase();

                    String SELECT = "SELECT nombre, apellido_paterno, apellido_materno, ciclo_escolar, id_figura, nombre_figura, " +
                                        "programa, id_servicio, id_estado_servicio, estado_servicio, id_municipio_servicio, municipio_servicio, " +
                                        "id_localidad_servicio, localidad_servicio " +
                                        "FROM Figuras WHERE numero_control = ? AND  curp = ?;";

                    Cursor cursor = BaseDeDatos.rawQuery(SELECT, new String[]{control, curp});

                    // A stored user with no profile row ends in the error toast below rather than
                    // opening Main with empty extras.
                    if(cursor.getCount() > 0) {

                        cursor.moveToFirst();

                        // Clearing the form is safe here because control and curp were already
                        // copied into locals.
                        clear();

                        // The extra keys must match those built in getData, because Main is
                        // started from both paths with the same set.
                        Intent i = new Intent(Login.this, Main.class);
                        i.putExtra("control", control);
                        i.putExtra("curp", curp);
                        i.putExtra("ciclo", cursor.getString(cursor.getColumnIndex("ciclo_escolar")));
                        // The full name is the three name columns joined by single spaces, for
                        // example "Ana" "Ruiz" "Paz" becomes "Ana Ruiz Paz".
                        i.putExtra("nombre",
                                (cursor.getString(cursor.getColumnIndex("nombre")) + " " +
                                        cursor.getString(cursor.getColumnIndex("apellido_paterno")) + " " +
                                        cursor.getString(cursor.getColumnIndex("apellido_materno")))
                        );
                        // Id and name are joined with " - ", for example id 3 and name "Tutor"
                        // become "3 - Tutor"; the service state, municipality and locality below
                        // follow the same pattern.
                        i.putExtra("figura",
                                (cursor.getString(cursor.getColumnIndex("id_figura")) + " - " +
                                        cursor.getString(cursor.getColumnIndex("nombre_figura")))
                        );
                        i.putExtra("programa", cursor.getString(cursor.getColumnIndex("programa")));
                        i.putExtra("servClave", cursor.getString(cursor.getColumnIndex("id_servicio")));
                        i.putExtra("servEstado",
                                (cursor.getString(cursor.getColumnIndex("id_estado_servicio")) + " - " +
                                        cursor.getString(cursor.getColumnIndex("estado_servicio")))
                        );
                        i.putExtra("servMunicipio",
                                (cursor.getString(cursor.getColumnIndex("id_municipio_servicio")) + " - " +
                                        cursor.getString(cursor.getColumnIndex("municipio_servicio")))
                        );
                        i.putExtra("servLocalidad",
                                (cursor.getString(cursor.getColumnIndex("id_localidad_servicio")) + " - " +
                                        cursor.getString(cursor.getColumnIndex("localidad_servicio")))
                        );
                        startActivity(i);

                    } else {
                        Toast.makeText(Login.this, "Ocurrio un error al iniciar sesión.", Toast.LENGTH_SHORT).show();
                    }

                    // Cursor and database are closed on both branches, after the extras have been
                    // read.
                    cursor.close();
                    BaseDeDatos.close();

                } else {
                    // No local match: the user is offered a download instead of a plain failure
                    // message.
                    dialogInfo();
                }
            }
        });

        // Both link handlers clear the form before leaving, so returning to this screen shows
        // empty fields.
        etCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                Intent i = new Intent(getApplicationContext(), Register.class);
                startActivity(i);
            }
        });

        etForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                Intent i = new Intent(getApplicationContext(), Recover.class);
                startActivity(i);
            }
        });

        // Both receivers are registered at the end of onCreate, after every view and listener is
        // set up.
        registerReceiver(broadcastReceiver, new IntentFilter(DATA_SAVED_BROADCAST));
        registerReceiver(networkStateChecker, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the connectivity registration made in onCreate.
        unregisterReceiver(networkStateChecker);
    }

    // Es el evento para cerrar la App
    @Override
    public void onBackPressed() {
        // Closes only if this press comes within INTERVALO of the last one: a press at 10000 ms
        // stores 10000, a second at 11500 ms passes because 12000 > 11500, while one at 12500 ms
        // only shows the toast again.
        if (timeClick + INTERVALO > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(this, "Vuelva a presionar para salir", Toast.LENGTH_LONG).show();
        }

        // Reached only when the screen stays open, so the next press is measured against this one.
        timeClick = System.currentTimeMillis();
    }

    /**
     * Empties all three inputs; used after a successful login and before opening Register or
     * Recover.
     */
    public void clear() {
        etControl.getEditText().getText().clear();
        etCurp.getEditText().getText().clear();
        etContrasena.getEditText().getText().clear();
    }

    /**
     * Accepts a trimmed control number of at least 8 characters and sets or clears the field
     * error, which keeps the error shown in sync with the result.
     */
    private boolean validateControl() {
        String control = etControl.getEditText().getText().toString().trim();

        if (control.isEmpty()) {
            etControl.setError("Este campo no puede estar vacío.");
            return false;
        } else if (control.length() < 8) {
            etControl.setError("El número de control es demasiado corta.");
            return false;
        } else {
            etControl.setError(null);
            return true;
        }
    }

    /**
     * Accepts a trimmed CURP of exactly 18 characters and sets or clears the field error.
     */
    private boolean validateCurp() {
        String curp = etCurp.getEditText().getText().toString().trim();

        if (curp.isEmpty()) {
            etCurp.setError("Este campo no puede estar vacío.");
            return false;
        } else if (curp.length() < 18 || curp.length() > 18) {
            etCurp.setError("La curp debe constar de 18 caracteres.");
            return false;
        } else {
            etCurp.setError(null);
            return true;
        }
    }

    /**
     * Accepts a trimmed password of at least 4 characters and sets or clears the field error.
     */
    private boolean validateContrasena() {
        String contrasena = etContrasena.getEditText().getText().toString().trim();

        if (contrasena.isEmpty()) {
            etContrasena.setError("Este campo no puede estar vacío.");
            return false;
        } else if (contrasena.length() < 4) {
            etContrasena.setError("Contraseña demasiado corta.");
            return false;
        } else {
            etContrasena.setError(null);
            return true;
        }
    }

    /**
     * Downloads the user's data from GET_DATA. The fields are read again here, so they must still
     * hold the credentials that failed the local check; nothing clears them on that path.
     */
    public void getData() {
        final String control = etControl.getEditText().getText().toString().trim();
        final String curp = etCurp.getEditText().getText().toString().trim();
        final String contrasena = etContrasena.getEditText().getText().toString().trim();

        // The button stays disabled and the progress dialog stays up until onClose runs from
        // either the success or the error listener.
        btnLogin.setEnabled(false);
        progressDialog = new ProgressDialog(Login.this, R.style.progressDialogTheme);
        progressDialog.setMessage(Html.fromHtml("<b>Autenticando...</b>"));
        // A touch outside the dialog cannot dismiss it, so onClose is the call that normally
        // removes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // The response and error listeners run after the request completes, which Volley by
        // default delivers on the main thread, so they may touch views directly.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                GET_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Called before parsing, so the dialog is closed and the button re-enabled
                        // even when the JSON is invalid and the catch block runs.
                        onClose();
                        try {
                            JSONObject Jobject = new JSONObject(response);
                            // A missing "success" key throws JSONException and leads to
                            // dialogError.
                            boolean success = Jobject.getBoolean("success");

                            // Service location and student arrays stay null unless the service
                            // branch below fills them, and later code passes them on as they are.
                            String idestadoServicio = null;
                            String nomestadoServicio = null;
                            String idmunicipioServicio = null;
                            String nommunicipioServicio = null;
                            String idlocalidadServicio = null;
                            String nomlocalidadServicio = null;

                            String[] idControl_alumnos = null;
                            String[] curp_alumnos = null;
                            String[] nombre_alumnos = null;
                            String[] paterno_alumnos = null;
                            String[] materno_alumnos = null;
                            String[] nivel_alumnos = null;
                            String[] ciclos_alumnos = null;

                            if(success) {

                                // The form is cleared only once the server has accepted the
                                // credentials, after they were captured as finals for this
                                // request.
                                clear();
                                String numero = Jobject.getString("numero");
                                String correo = Jobject.getString("correo");
                                String nombreFigura = Jobject.getString("nombre");
                                String apaternoFigura = Jobject.getString("apellidoPaterno");
                                String amaternoFigura = Jobject.getString("apellidoMaterno");
                                String ciclo = Jobject.getString("ciclo");
                                String idFigura = Jobject.getString("idFigura");
                                String Figura = Jobject.getString("Figura");
                                String nomModalidad = Jobject.getString("nomModalidad");

                                String calle = Jobject.getString("calle");
                                String noext = Jobject.getString("noext");
                                String noint = Jobject.getString("noint");
                                String colonia = Jobject.getString("colonia");

                                // Información del servicio
                                String idServicio = Jobject.getString("idServicio");

                                // Datos de residencia
                                String idestadoResidencia = Jobject.getString("idestadoResidencia");
                                String nomestadoResidencia = Jobject.getString("nomestadoResidencia");
                                String idmunicipioResidencia = Jobject.getString("idmunicipioResidencia");
                                String nommunicipioResidencia = Jobject.getString("nommunicipioResidencia");
                                String idlocalidadResidencia = Jobject.getString("idlocalidadResidencia");
                                String nomlocalidadResidencia = Jobject.getString("nomlocalidadResidencia");

                                String codigo = Jobject.getString("codigo");
                                String nivel = Jobject.getString("nivel");
                                String subnivel = Jobject.getString("subnivel");

                                // The student count arrives as a string and is parsed to size the
                                // arrays and drive the loop.
                                int totalAlumnos = Integer.parseInt(Jobject.getString("totalAlumnos"));

                                if (idServicio != null) {

                                    idestadoServicio = Jobject.getString("idestadoServicio");
                                    nomestadoServicio = Jobject.getString("nomestadoServicio");
                                    idmunicipioServicio = Jobject.getString("idmunicipioServicio");
                                    nommunicipioServicio = Jobject.getString("nommunicipioServicio");
                                    idlocalidadServicio = Jobject.getString("idlocalidadServicio");
                                    nomlocalidadServicio = Jobject.getString("nomlocalidadServicio");

                                    // With 0 students the arrays stay null; the save step below
                                    // uses the same test to avoid iterating them.
                                    if (totalAlumnos > 0) {

                                        idControl_alumnos = new String[totalAlumnos];
                                        curp_alumnos = new String[totalAlumnos];
                                        nombre_alumnos = new String[totalAlumnos];
                                        paterno_alumnos = new String[totalAlumnos];
                                        materno_alumnos = new String[totalAlumnos];
                                        nivel_alumnos = new String[totalAlumnos];
                                        ciclos_alumnos = new String[totalAlumnos];

                                        // Cada alumno viene bajo la clave de su índice ("0", "1", ...)
                                        for (int j = 0; j < totalAlumnos; j++) {

                                            JSONObject params = Jobject.getJSONObject(Integer.toString(j));

                                            idControl_alumnos[j] = params.getString("idAlumno");
                                            curp_alumnos[j] = params.getString("curpAlumno");
                                            nombre_alumnos[j] = params.getString("nombreAlumno");
                                            paterno_alumnos[j] = params.getString("apellidoPaternoAlumno");
                                            materno_alumnos[j] = params.getString("apellidoMaternoAlumno");
                                            nivel_alumnos[j] = params.getString("nivelAlumno");
                                            ciclos_alumnos[j] = params.getString("ciclosAlumno");
                                        }
                                    }
                                }

                                // Builds the same extras as the local path, taken from the JSON
                                // keys, so Main gets the same keys whichever way the user signed
                                // in.
                                Intent i = new Intent(Login.this, Main.class);
                                i.putExtra("control", control);
                                i.putExtra("curp", curp);
                                i.putExtra("ciclo", Jobject.getString("ciclo"));
                                i.putExtra("nombre",
                                        (Jobject.getString("nombre") + " " +
                                                Jobject.getString("apellidoPaterno") + " " +
                                                Jobject.getString("apellidoMaterno"))
                                );
                                i.putExtra("figura",
                                        (Jobject.getString("idFigura") + " - " +
                                                Jobject.getString("Figura"))
                                );
                                i.putExtra("programa", Jobject.getString("nomModalidad"));
                                i.putExtra("servClave", Jobject.getString("idServicio"));
                                i.putExtra("servEstado",
                                        (Jobject.getString("idestadoServicio") + " - " +
                                                Jobject.getString("nomestadoServicio"))
                                );
                                i.putExtra("servMunicipio",
                                        (Jobject.getString("idmunicipioServicio") + " - " +
                                                Jobject.getString("nommunicipioServicio"))
                                );
                                i.putExtra("servLocalidad",
                                        (Jobject.getString("idlocalidadServicio") + " - " +
                                                Jobject.getString("nomlocalidadServicio"))
                                );
                                // Main is started before the local writes below; the writes use
                                // values already held in locals and the captured credentials.
                                startActivity(i);

                                // The typed password is stored with the number, CURP and the
                                // e-mail returned by the server.
                                saveUser(control, curp, correo, contrasena);

                                // Guards against the null arrays left when there are no students.
                                if (totalAlumnos > 0) {
                                    saveAlumno(idServicio, idControl_alumnos, curp_alumnos, nombre_alumnos,
                                            paterno_alumnos, materno_alumnos, nivel_alumnos, ciclos_alumnos);
                                }

                                // Passes service and residence data in the helper's parameter
                                // order; service fields come first, then street data, then
                                // residence locality, municipality and state.
                                saveInfo(control, curp, nombreFigura, apaternoFigura, amaternoFigura,
                                        ciclo, idFigura, Figura, nomModalidad, idServicio,
                                        idestadoServicio, nomestadoServicio, idmunicipioServicio, nommunicipioServicio,
                                        idlocalidadServicio, nomlocalidadServicio, calle, noext, noint, colonia,
                                        idlocalidadResidencia, nomlocalidadResidencia, idmunicipioResidencia, nommunicipioResidencia,
                                        idestadoResidencia, nomestadoResidencia, codigo, nivel, subnivel);

                                // Registrar el contacto si aún no existe
                                boolean isExist = admin.checkContacto(numero);
                                // The contact number is inserted only when the helper reports that
                                // it is not stored yet, so repeated logins do not add it twice.
                                if(isExist) {
                                    Log.d("TAG", "Contacto ya existe");
                                } else {
                                    Log.d("TAG", "Contacto aún no existe");
                                    saveContacto(numero);
                                }

                            } else {

                                // success false: the server's own "message" text is shown after a
                                // bold "Error:" prefix in the error layout.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                View view = getLayoutInflater().inflate(R.layout.dialog_error, null);

                                builder.setView(view);

                                final AlertDialog dialog = builder.create();

                                dialog.show();

                                TextView message = view.findViewById(R.id.message);
                                String texto = "<b>Error: </b>" + Jobject.getString("message");
                                message.setText(Html.fromHtml(texto));

                                Button btn = view.findViewById(R.id.btnAceptar);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // Any missing key or malformed reply ends in the same generic dialog
                            // used for network failures.
                            e.printStackTrace();
                            dialogError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failure: the progress dialog is closed before the
                        // generic error is shown.
                        onClose();
                        dialogError();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("control", control);
                params.put("curp", curp);
                params.put("contrasena", contrasena);
                return params;
            } };
        // The request goes onto the shared Volley queue held by VolleySingleton.
        VolleySingleton.getInstance(Login.this).addToRequestQueue(stringRequest);

    }

    /**
     * Closes the progress dialog and re-enables login; it assumes getData has already created
     * progressDialog.
     */
    public void onClose() {
        progressDialog.dismiss();
        btnLogin.setEnabled(true);
    }

    /**
     * Asks whether to download the user's data, using a layout that has both cancel and accept
     * buttons.
     */
    public void dialogInfo() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_close, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        dialog.show();

        TextView message = view.findViewById(R.id.message);
        String texto = "No hay datos de esta figura de forma local. " +
                "<b>¿Desea descargar la información?</b> <br>" +
                "<b>Nota:</b> Esta acción requiere wifi o red de datos.";
        message.setText(Html.fromHtml(texto));

        Button btnCancelar = view.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks in order: first a cheap test for an active wifi or mobile network,
                // then the blocking ping, which must run off the main thread.
                if (VerifyConnectivity()) {
                    dialog.dismiss();
                    // El ping corre fuera del hilo principal; btnLogin queda desactivado hasta su respuesta.
                    btnLogin.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // isOnline waits for the ping process to finish, which is why it runs
                            // on this worker thread.
                            final boolean online = isOnline();
                            // Views may only be changed on the UI thread, so the result is handed
                            // back here before re-enabling the button and choosing the next step.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnLogin.setEnabled(true);
                                    if(online) {
                                        // getData disables the button again right away while its
                                        // request runs.
                                        getData();
                                    } else {
                                        dialogOnline();
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // No wifi or mobile network at all: a different message from dialogOnline,
                    // which covers a network that is present but cannot reach the host.
                    dialog.dismiss();
                    dialogConnectivity();
                }
            }
        });
    }

    /**
     * Generic failure dialog shared by the Volley error listener and JSON parsing failures.
     */
    public void dialogError() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_error, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        dialog.show();

        TextView message = view.findViewById(R.id.message);
        String text = "Se produjo un error al obtener los datos de la figura. Esto puede estar ocurriendo por las siguientes situaciones: <br><br>" +
                "- Se produjo un fallo en la red. <br>" +
                "- Hay un error en alguno de sus credenciales.";
        message.setText(Html.fromHtml(text));
        Button btn = view.findViewById(R.id.btnAceptar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when a network exists but the ping fails.
     */
    public void dialogOnline() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_info, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView info = view.findViewById(R.id.info);
        info.setText("Sin conexión a internet, verifique su conexión wifi o red de datos.");

        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Shown when VerifyConnectivity finds no connected wifi or mobile network.
     */
    public void dialogConnectivity() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_info, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView info = view.findViewById(R.id.info);
        info.setText("Esta acción requiere una conexión wifi o red de datos.");

        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Thin wrapper that stores the credentials through the helper.
     */
    private void saveUser(String control, String curp, String correo, String contrasena) {
        admin.addUser(control, curp, correo, contrasena);
    }

    /**
     * Forwards the whole profile to the helper unchanged; any of the service fields may be null
     * when the reply had no service data.
     */
    private void saveInfo(String control, String curp, String nombre, String apellidoPaterno, String apellidoMaterno,
                          String ciclo, String idFigura, String nombreFigura, String programa, String idServicio,
                          String idestadoServicio, String estadoServicio, String idmunicipioServicio,
                          String municipioServicio, String idlocalidadServicio, String localidadServicio,
                          String calle, String numeroExterior, String numeroInterior, String colonia,
                          String idlocalidadDomicilio, String localidadDomicilio, String idmunicipioDomicilio,
                          String municipioDomicilio, String idestadoDomicilio, String estadoDomicilio,
                          String codigo, String nivel, String subnivel) {
        admin.addInfo(control, curp, nombre, apellidoPaterno, apellidoMaterno,
                ciclo, idFigura, nombreFigura, programa, idServicio,
                idestadoServicio, estadoServicio, idmunicipioServicio,
                municipioServicio, idlocalidadServicio, localidadServicio,
                calle, numeroExterior, numeroInterior, colonia,
                idlocalidadDomicilio, localidadDomicilio, idmunicipioDomicilio,
                municipioDomicilio, idestadoDomicilio, estadoDomicilio,
                codigo, nivel, subnivel);
    }

    /**
     * Stores the contact number; called only after checkContacto returned false.
     */
    private void saveContacto(String numero) {
        admin.addContacto(numero);
    }

    /**
     * Saves one student per index, so all arrays must have the same length; idControl's length
     * sets the count.
     */
    private void saveAlumno(String idCentro, String[] idControl, String[] curpAlumno, String[] nombreAlumno,
                            String[] paternoAlumno, String[] maternoAlumno, String[] nivel, String[] ciclos) {
        for (int i = 0; i < idControl.length; i++) {
            admin.addAlumno(idCentro, idControl[i], curpAlumno[i], nombreAlumno[i], paternoAlumno[i],
                    maternoAlumno[i], nivel[i], ciclos[i]);
        }
    }

    /**
     * Reports internet reachability by running one ping and treating exit code 0 as success.
     */
    public Boolean isOnline() {
        try {
            // The host comes from the app5sjc.ping system property and falls back to a fixed
            // public host when it is unset.
            Process p = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("app5sjc.ping", "www.google.es"));
            // Blocks until the ping process exits; must not be called on the main thread.
            int returnVal = p.waitFor();
            p.destroy();
            return (returnVal == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Checa si hay conectividad a una red
    private boolean VerifyConnectivity() {
        // Starts false, so any failure before the last assignment leaves the result as no
        // connection.
        boolean Conectado = false;
        try {
            ConnectivityManager Conectividad = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo Informacion = Conectividad.getActiveNetworkInfo();
            // Only mobile and wifi count; any other network type yields false even when connected.
            boolean redMovil = (Informacion.getType() == ConnectivityManager.TYPE_MOBILE);
            boolean redWifi = (Informacion.getType() == ConnectivityManager.TYPE_WIFI);
            Conectado = Informacion.isConnectedOrConnecting();
            // Connected-or-connecting is accepted only for those two network types.
            Conectado = (redMovil || redWifi) && Conectado;
        } catch (Throwable ex) {
            // Sin red activa (u otro fallo): se considera sin conexión
            return Conectado;
        }
        return Conectado;
    }

}
