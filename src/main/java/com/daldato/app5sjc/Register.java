/*
 * Runs a two-step account registration screen. In the first step it checks the control number and
 * curp on the device, confirms there is an active network and a host that answers a ping, then
 * posts both values to the validate endpoint. A success reply locks those two fields and shows the
 * email, password and register button. In the second step it checks email and password, looks for
 * a matching local account, asks the user to confirm, then posts all four values to the register
 * endpoint. It stores the returned profile, students and contact through the SQLite helper before
 * closing. The progress dialog and the enabled state of both buttons are shared by these
 * callbacks, so each request path ends by dismissing the dialog and re-enabling its button.
 */
package com.daldato.app5sjc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;
import com.daldato.app5sjc.Volley.VolleySingleton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    private TextView tvNombre;
    /**
     * Each value is read through getEditText() and trimmed before it is checked or sent.
     * Validation errors are set on these wrappers with setError and cleared with setError(null).
     */
    private TextInputLayout tvControl,tvCurp, tvCorreo, tvContrasena;
    private Button btnValidate, btnRegister;

    /**
     * Both endpoints take form-encoded POST parameters built in getParams. They answer with JSON
     * that the listeners read for a boolean success and a message string.
     */
    private final String URL_REGISTER = "https://figuras.example/AppFigurasEducativas/register.php";
    private final String URL_VALIDATE = "https://figuras.example/AppFigurasEducativas/validate.php";
    /**
     * A new dialog is created each time Validate or Register runs and is stored here. The matching
     * onValidate or onRegister method dismisses whichever instance is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Local store used to look for an existing account or contact before writing, and to save
     * everything the register reply returns.
     */
    private SQLiteDataBaseHelper admin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Rotation would recreate the activity and lose the step two views that were revealed in
        // code, so the screen stays in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        admin = new SQLiteDataBaseHelper(this);

        // Configurar Toolbar como si fuera la action bar y activar el botón de Up
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just above, so getSupportActionBar returns this toolbar
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Registro de usuarios");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);  // Establecer el icono de flecha

        // widgets id
        tvNombre = findViewById(R.id.tvNombre);
        tvControl = findViewById(R.id.tvControl);
        tvCurp = findViewById(R.id.tvCurp);
        tvCorreo = findViewById(R.id.tvCorreo);
        tvContrasena = findViewById(R.id.tvContrasena);

        btnValidate = findViewById(R.id.btnValidate);
        btnRegister = findViewById(R.id.btnRegister);

        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single | runs both validators even when the first one fails, so both fields
                // show their errors at once. With || a bad control number would hide the curp
                // error.
                if (!validateControl() | !validateCurp()) {
                    return;
                } else {
                    // VerifyConnectivity only looks at the active network type and state. The ping
                    // in isOnline then checks that a host really answers before the request is
                    // sent.
                    if (VerifyConnectivity()) {
                        // The ping runs off the UI thread; btnValidate stays disabled until it answers.
                        btnValidate.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean online = isOnline();
                                // Views may only be touched on the UI thread, so the ping result
                                // is handed back through runOnUiThread before the button is
                                // re-enabled and a step is chosen.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnValidate.setEnabled(true);
                                        if (online) {
                                            // Validate disables btnValidate again right away, so
                                            // the button re-enabled just above stays usable only
                                            // for the moment before the request starts.
                                            Validate();
                                        } else {
                                            dialogOnline();
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        dialogConnectivity();
                    }
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The single | runs both validators, so the email and password errors show
                // together.
                if (!validateCorreo() | !validateContrasena()) {
                    return;
                } else {
                    String control = tvControl.getEditText().getText().toString().trim();
                    String curp = tvCurp.getEditText().getText().toString().trim();
                    // The local database is checked before any network use. If an account for this
                    // control number and curp is already stored, dialogInfo explains this and its
                    // button sends the form back to step one.
                    boolean isExist = admin.checkAccount(control,curp);
                    if (isExist){
                        dialogInfo(control);
                    }else {
                        if(VerifyConnectivity()) {
                            // The ping runs off the UI thread; btnRegister stays disabled until it
                            // answers.
                            btnRegister.setEnabled(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final boolean online = isOnline();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            btnRegister.setEnabled(true);
                                            if (online) {
                                                Account();
                                            } else {
                                               dialogOnline();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }else{
                            dialogConnectivity();
                        }
                    }
                }
            }
        });

        // The screen starts in step one. Name, email, password and the register button appear only
        // after onValidateSuccess.
        tvNombre.setVisibility(View.GONE);
        tvCorreo.setVisibility(View.GONE);
        tvContrasena.setVisibility(View.GONE);
        btnRegister.setVisibility(View.GONE);

    }

    // VALIDACIONES DE FORMULARIO

    private boolean validateControl() {
        // Accepts any trimmed text of 8 or more characters. For example "1234567" fails as too
        // short and "12345678" passes. No check is made on which characters are used.
        String numControl = tvControl.getEditText().getText().toString().trim();

        if (numControl.isEmpty()) {
            tvControl.setError("Este campo no puede estar vacío.");
            return false;
        } else if (numControl.length() < 8 ) {
            tvControl.setError("El número de control es demasiado corta.");
            return false;
        } else {
            tvControl.setError(null);
            return true;
        }
    }

    private boolean validateCurp() {
        String curp = tvCurp.getEditText().getText().toString().trim();

        if (curp.isEmpty()) {
            tvCurp.setError("Este campo no puede estar vacío.");
            return false;
        } else if (curp.length() < 18 || curp.length() > 18) {
            tvCurp.setError("La curp debe constar de 18 caracteres.");
            return false;
        } else {
            tvCurp.setError(null);
            return true;
        }
    }

    private boolean validateCorreo(){

        String EMAIL_PATTERN = "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";
        String correo = tvCorreo.getEditText().getText().toString().trim();

        if (correo.isEmpty()) {
            tvCorreo.setError("Este campo no puede estar vacío.");
            return false;
        }else if (!correo.matches(EMAIL_PATTERN)) {
            tvCorreo.setError("Formato inválido.");
            return false;
        } else {
            tvCorreo.setError(null);
            return true;
        }

    }

    private boolean validateContrasena(){

        // Trimming happens before the length test. For example "  abc " becomes "abc", which is 3
        // characters and is rejected, and the trimmed value is the one later sent and stored.
        String contrasena = tvContrasena.getEditText().getText().toString().trim();

        if (contrasena.isEmpty()) {
            tvContrasena.setError("Este campo no puede estar vacío.");
            return false;
        }else if (contrasena.length() < 4) {
            tvContrasena.setError("Contraseña demasiado corta.");
            return false;
        } else {
            tvContrasena.setError(null);
            return true;
        }

    }

    /**
     * Posts control and curp to the validate endpoint. The reply decides through onValidateSuccess
     * or onValidateFailed whether step two opens.
     */
    public void Validate() {

        final String control = tvControl.getEditText().getText().toString().trim();
        final String curp = tvCurp.getEditText().getText().toString().trim();
        // Kept disabled while the request is in flight. Both onValidateSuccess and
        // onValidateFailed turn it back on.
        btnValidate.setEnabled(false);

        progressDialog = new ProgressDialog(this, R.style.progressDialogTheme);
        progressDialog.setMessage(Html.fromHtml("<b>Validando datos...</b>"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                URL_VALIDATE,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            // A reply that is not JSON, or that lacks success or message, throws
                            // JSONException. It is handled below as a failure with the generic
                            // dialog instead of the server's text.
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                onValidateSuccess();
                                tvNombre.setVisibility(View.VISIBLE);
                                // The same message field holds the name on success and the error
                                // text on rejection. tvNombre therefore becomes visible after
                                // either answer.
                                tvNombre.setText(Html.fromHtml("<b>Nombre: </b>" + jsonObject.getString("message")));
                            } else {
                                onValidateFailed();
                                tvNombre.setVisibility(View.VISIBLE);
                                tvNombre.setText(Html.fromHtml("<b>Error: </b>" + jsonObject.getString("message")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onValidateFailed();
                            dialogValidate();
                        }
                    }
                }, new Response.ErrorListener() {
            // Any Volley failure, such as no response or an error status, dismisses the progress
            // dialog and shows the generic validation error. The typed values stay in place for a
            // retry.
            public void onErrorResponse(VolleyError error) {
                onValidateFailed();
                dialogValidate();
            }
        }) {
            // Volley calls this to build the form body. The values are the final locals read when
            // Validate was called, not the widgets' current text.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("control", control);
                params.put("curp", curp);
                return params;
            }
        };

        VolleySingleton.getInstance(Register.this).addToRequestQueue(stringRequest);

    }

    /**
     * Disabling control and curp keeps the values that Account and Register later read equal to
     * the ones the server just accepted.
     */
    public void onValidateSuccess() {
        progressDialog.dismiss();
        tvControl.setEnabled(false);
        tvCurp.setEnabled(false);
        btnValidate.setEnabled(true);
        // Hiding the button stops step one from running again until onReset shows it.
        btnValidate.setVisibility(View.GONE);

        tvCorreo.setVisibility(View.VISIBLE);
        tvContrasena.setVisibility(View.VISIBLE);
        btnRegister.setVisibility(View.VISIBLE);
    }

    /**
     * The fields stay editable so the user can correct them and try again.
     */
    public void onValidateFailed() {
        progressDialog.dismiss();
        btnValidate.setEnabled(true);

    }

    /**
     * Shows the four values for confirmation before anything is sent. Register reads them again
     * from the fields, which cannot change meanwhile because this dialog is modal and cannot be
     * cancelled.
     */
    public void Account() {

        final String control = tvControl.getEditText().getText().toString().trim();
        final String curp = tvCurp.getEditText().getText().toString().trim();
        final String correo = tvCorreo.getEditText().getText().toString().trim();
        final String contrasena = tvContrasena.getEditText().getText().toString().trim();

        // Stays disabled while the confirmation is open. Cancel and every outcome of Register lead
        // to onRegisterFailed or onRegisterSuccess, which re-enable it.
        btnRegister.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(Register.this, R.style.alertDialogTheme);
        builder.setTitle(Html.fromHtml("<font color='#921531'><b>Creación de nuevo usuario</b></font>"));
        builder.setMessage(Html.fromHtml("<font color='#000000'><b><h5>Datos de usuario</h5></b>"
                + "<b>Número de control: </b>" + control
                + "<br><b>CURP: </b></br>" + curp
                + "<br><b>Correo electrónico: </b></br>" + correo
                + "<br><b>Contraseña: </b></br>" + contrasena + "</font>"));
        builder.setIcon(R.drawable.ic_shield);

        // Without cancel the user must choose Accept or Cancel. Dismissing by back press or
        // outside touch would leave btnRegister disabled.
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Register();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel re-enables the register button and returns the form to step one with
                // every field cleared.
                onRegisterFailed();
                onReset();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void Register() {

        // These finals are what getParams posts and what saveUser stores. They stay valid after
        // onRegisterSuccess clears the text fields.
        final String control = tvControl.getEditText().getText().toString().trim();
        final String curp = tvCurp.getEditText().getText().toString().trim();
        final String correo = tvCorreo.getEditText().getText().toString().trim();
        final String contrasena = tvContrasena.getEditText().getText().toString().trim();

        progressDialog = new ProgressDialog(this, R.style.progressDialogTheme);
        progressDialog.setMessage(Html.fromHtml("<b>Creando cuenta...</b>"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                URL_REGISTER,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // Modular para los datos del servicio
                            String idServicio, idFigura, idestadoServicio=null,
                                    nomestadoServicio=null, idmunicipioServicio=null,
                                    nommunicipioServicio=null, idlocalidadServicio=null,
                                    nomlocalidadServicio=null,
                                    idControl_alumnos[]=null, curp_alumnos[]=null ,nombre_alumnos[]=null,
                                    paterno_alumnos[]=null, materno_alumnos[]=null, nivel_alumnos[]=null,
                                    ciclos_alumnos[]=null;
                            if (success) {
                                // The text fields are cleared here, before the data is stored. The
                                // saves below use the captured locals, so clearing does not affect
                                // them.
                                onRegisterSuccess();
                                String numero, nombre, apellidoPaterno, apellidoMaterno, ciclo,
                                        Figura, nomModalidad, nomestadoResidencia,
                                        calle, noext, noint, colonia, nomlocalidadResidencia,
                                        nommunicipioResidencia,
                                        codigo, nivel, subnivel, idestadoResidencia, idmunicipioResidencia,idlocalidadResidencia;

                                // Recuperamos los datos de la figura educativa
                                numero = jsonObject.getString("numero");
                                nombre = jsonObject.getString("nombre");
                                apellidoPaterno = jsonObject.getString("apellidoPaterno");
                                apellidoMaterno = jsonObject.getString("apellidoMaterno");
                                ciclo = jsonObject.getString("ciclo");
                                idFigura = jsonObject.getString("idFigura");
                                Figura = jsonObject.getString("Figura");
                                nomModalidad = jsonObject.getString("nomModalidad");
                                calle = jsonObject.getString("calle");
                                noext = jsonObject.getString("noext");
                                noint = jsonObject.getString("noint");
                                colonia = jsonObject.getString("colonia");
                                idServicio = jsonObject.getString("idServicio");
                                idestadoResidencia = jsonObject.getString("idestadoResidencia");
                                nomestadoResidencia = jsonObject.getString("nomestadoResidencia");
                                idmunicipioResidencia = jsonObject.getString("idmunicipioResidencia");
                                nommunicipioResidencia = jsonObject.getString("nommunicipioResidencia");
                                idlocalidadResidencia = jsonObject.getString("idlocalidadResidencia");
                                nomlocalidadResidencia = jsonObject.getString("nomlocalidadResidencia");
                                // Recuperamos los datos del servicio
                                codigo = jsonObject.getString("codigo");
                                nivel = jsonObject.getString("nivel");
                                subnivel = jsonObject.getString("subnivel");
                                // Recuperamos el número de alumnos con servicio
                                int totalAlumnos = Integer.parseInt(jsonObject.getString("totalAlumnos"));
                                if(idServicio != null){
                                    idestadoServicio = jsonObject.getString("idestadoServicio");
                                    nomestadoServicio = jsonObject.getString("nomestadoServicio");
                                    idmunicipioServicio = jsonObject.getString("idmunicipioServicio");
                                    nommunicipioServicio = jsonObject.getString("nommunicipioServicio");
                                    idlocalidadServicio = jsonObject.getString("idlocalidadServicio");
                                    nomlocalidadServicio = jsonObject.getString("nomlocalidadServicio");
                                    if (totalAlumnos > 0){
                                        // Inicializamos arreglos de acuerdo a la cantidad de alumnos
                                        idControl_alumnos = new String[totalAlumnos];
                                        curp_alumnos = new String[totalAlumnos];
                                        nombre_alumnos = new String[totalAlumnos];
                                        paterno_alumnos = new String[totalAlumnos];
                                        materno_alumnos = new String[totalAlumnos];
                                        nivel_alumnos= new String[totalAlumnos];
                                        ciclos_alumnos= new String[totalAlumnos];
                                        for (int x = 0; x < totalAlumnos; x++) {
                                            JSONObject object = jsonObject.getJSONObject(Integer.toString(x));
                                            idControl_alumnos[x] = object.getString("idAlumno");
                                            curp_alumnos[x] = object.getString("curpAlumno");
                                            nombre_alumnos[x] = object.getString("nombreAlumno");
                                            paterno_alumnos[x] = object.getString("apellidoPaternoAlumno");
                                            materno_alumnos[x] = object.getString("apellidoMaternoAlumno");
                                            nivel_alumnos[x] = object.getString("nivelAlumno");
                                            ciclos_alumnos[x] = object.getString("ciclosAlumno");
                                        }
                                    }
                                }

                                // Saves run in a fixed order: user credentials, then students,
                                // then the profile and service info, then the contact number.
                                saveUser(control, curp, correo, contrasena);
                                // The guard matches the one that allocates the arrays. With a
                                // count of 0 the arrays are still null, and saveAlumno would fail
                                // on idControl.length.
                                if (totalAlumnos > 0) {
                                    saveAlumno(idServicio,idControl_alumnos,curp_alumnos,nombre_alumnos,
                                            paterno_alumnos,materno_alumnos,nivel_alumnos,ciclos_alumnos);
                                }
                                saveInfo(control, curp, nombre, apellidoPaterno, apellidoMaterno,
                                        ciclo, idFigura, Figura, nomModalidad, idServicio,
                                        idestadoServicio, nomestadoServicio, idmunicipioServicio,
                                        nommunicipioServicio, idlocalidadServicio, nomlocalidadServicio,
                                        calle, noext, noint, colonia, idlocalidadResidencia,
                                        nomlocalidadResidencia, idmunicipioResidencia,nommunicipioResidencia,
                                        idestadoResidencia, nomestadoResidencia,codigo, nivel, subnivel );

                                // The contact number is stored only when checkContacto does not
                                // already find it, so registering another account with the same
                                // number does not add it twice.
                                if(admin.checkContacto(numero)){
                                    Log.d("TAG", "Contacto ya existe");
                                }else{
                                    Log.d("TAG", "Contacto aún no existe");
                                    saveContacto(numero);
                                }

                                // The success dialog is built from a custom layout. Its Accept
                                // button both dismisses it and finishes the activity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.dialog_success, null);
                                builder.setView(view);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                TextView message = view.findViewById(R.id.message);
                                message.setText(Html.fromHtml("<b>Estimado usuario con número de control: </b>" + control + "<br><br>Ha sido registrado exitosamente."));
                                Button btnAceptar = view.findViewById(R.id.btnAceptar);
                                btnAceptar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // Closing the screen is the only exit from a successful
                                        // registration. The form is not reset, because it will not
                                        // be shown again.
                                        finish();
                                    }
                                });

                            } else {
                                // A rejection sends the form back to step one and shows the
                                // server's message in the error dialog.
                                onRegisterFailed();
                                onReset();

                                AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
                                View view = getLayoutInflater().inflate(R.layout.dialog_error,null);
                                builder.setView(view);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                TextView message = view.findViewById(R.id.message);
                                message.setText(Html.fromHtml("<b>Error: </b>" + jsonObject.getString("message")));
                                Button btn = view.findViewById(R.id.btnAceptar);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            // A reply that can't be read goes back to the validation step, as a
                            // rejection does, since onRegisterSuccess may already have cleared the
                            // form.
                            e.printStackTrace();
                            // onRegisterFailed re-enables the button, and onReset returns the form
                            // to step one.
                            onRegisterFailed();
                            onReset();
                            dialogRegister();
                        }
                    }
                }, new Response.ErrorListener() {
            // Unlike a rejection, a network failure does not call onReset. Step two stays on
            // screen with the typed values for a retry.
            public void onErrorResponse(VolleyError error) {
                onRegisterFailed();
                dialogRegister();
            }
        }) {
            // Posts the four trimmed values captured when Register started.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("control", control);
                params.put("curp", curp);
                params.put("correo", correo);
                params.put("contrasena", contrasena);
                return params;
            }
        };
        VolleySingleton.getInstance(Register.this).addToRequestQueue(stringRequest);
    }



    /**
     * Puts the screen back in step one: fields re-enabled and emptied, btnValidate shown, and
     * everything from step two hidden and cleared. Error messages already set on the fields are
     * left as they are.
     */
    public void onReset() {
        tvNombre.setVisibility(View.GONE);
        tvNombre.setText("");
        tvControl.setEnabled(true);
        tvControl.getEditText().getText().clear();
        tvCurp.setEnabled(true);
        tvCurp.getEditText().getText().clear();
        btnValidate.setEnabled(true);
        btnValidate.setVisibility(View.VISIBLE);

        tvCorreo.setVisibility(View.GONE);
        tvCorreo.getEditText().getText().clear();
        tvContrasena.setVisibility(View.GONE);
        tvContrasena.getEditText().getText().clear();
        btnRegister.setVisibility(View.GONE);
    }

    /**
     * Only clears the text and ends the waiting state. The step two views stay visible until the
     * success dialog finishes the activity.
     */
    public void onRegisterSuccess() {
        progressDialog.dismiss();
        tvControl.getEditText().getText().clear();
        tvCurp.getEditText().getText().clear();
        tvCorreo.getEditText().getText().clear();
        tvContrasena.getEditText().getText().clear();
        btnRegister.setEnabled(true);
    }

    /**
     * Shared by cancel, server rejection, a reply that can't be read and network error. It only
     * ends the progress dialog and re-enables the button.
     */
    public void onRegisterFailed() {
        progressDialog.dismiss();
        btnRegister.setEnabled(true);
    }

    // Información del formularios
    public void dialogInfo(String control){
        // Shown when the control number and curp already match a local account. Accept dismisses
        // the dialog and resets the form so other data can be entered.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_info,null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView message = view.findViewById(R.id.info);
        message.setText("Ya existe una cuenta de forma local con el número de control: " + control);
        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onReset();
            }
        });
    }

    /**
     * Used for validate replies that cannot be read and for network errors. It does not reset
     * anything, so the typed values remain.
     */
    public void dialogValidate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_error, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView message = view.findViewById(R.id.message);
        message.setText(Html.fromHtml(
                "Se produjo un error al procesar los datos. Esto puede estar ocurriendo por las siguientes situaciones: <br>" +
                "<br>- Se produjo un fallo en la red. <br>- Hay un error en alguno de sus credenciales. <br>- No esta registrado como figura educativa."));

        Button btn = view.findViewById(R.id.btnAceptar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Used after a register network error or a register reply that cannot be read.
     */
    public void dialogRegister() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_error, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView message = view.findViewById(R.id.message);
        message.setText(Html.fromHtml(
                "Se produjo un error al registrar la figura. Esto puede estar ocurriendo por las siguientes situaciones: <br>" +
                "<br>- Se produjo un fallo en la red. <br>- Hay un error en alguno de sus credenciales."));

        Button btn = view.findViewById(R.id.btnAceptar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when an active network exists but the ping got no answer.
     */
    public void dialogOnline(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_info,null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView message = view.findViewById(R.id.info);
        message.setText("Sin conexión a internet, verifique su conexión wifi o red de datos.");
        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Shown when VerifyConnectivity finds no connected wifi or mobile network.
     */
    public void dialogConnectivity(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_info,null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView message = view.findViewById(R.id.info);
        message.setText("Esta acción requiere una conexión wifi o red de datos.");
        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    private void saveUser(String control, String curp, String correo, String contrasena ){
        // Stores the trimmed credentials exactly as they were posted to the register endpoint.
        admin.addUser(control, curp, correo, contrasena);
    }

    /**
     * The parameter order must match addInfo. The caller maps reply fields by position: Figura
     * goes to nombreFigura, nomModalidad to programa, and the Residencia values to the Domicilio
     * parameters, with locality, municipality and state in that order.
     */
    private void saveInfo(String control, String curp, String nombre, String apellidoPaterno,
                          String apellidoMaterno, String ciclo, String idFigura, String nombreFigura,
                          String programa, String idServicio, String idestadoServicio,
                          String estadoServicio, String idmunicipioServicio, String municipioServicio,
                          String idlocalidadServicio, String localidadServicio, String calle,
                          String numeroExterior, String numeroInterior, String colonia,
                          String idlocalidadDomicilio, String localidadDomicilio,
                          String idmunicipioDomicilio, String  municipioDomicilio, String idestadoDomicilio,
                          String estadoDomicilio, String codigo, String nivel, String subnivel){
        admin.addInfo(control, curp, nombre, apellidoPaterno, apellidoMaterno,
                ciclo, idFigura, nombreFigura, programa, idServicio, idestadoServicio,
                estadoServicio, idmunicipioServicio, municipioServicio,
                idlocalidadServicio, localidadServicio, calle, numeroExterior, numeroInterior,
                colonia, idlocalidadDomicilio, localidadDomicilio, idmunicipioDomicilio,
                municipioDomicilio, idestadoDomicilio, estadoDomicilio,codigo, nivel, subnivel);
    }

    private void saveContacto(String numero){
        admin.addContacto(numero);
    }

    private void saveAlumno(String idCentro, String idControl[], String curpAlumno[],
                            String nombreAlumno[], String paternoAlumno[], String maternoAlumno[],
                            String nivel[], String ciclos[]){
        // The loop bound comes from idControl only. All eight arrays were allocated with the same
        // totalAlumnos length, and each row is tagged with idCentro, which the caller passes as
        // idServicio.
        for (int i = 0; i < idControl.length; i++) {
            admin.addAlumno(idCentro,idControl[i],curpAlumno[i],nombreAlumno[i],
                    paternoAlumno[i],maternoAlumno[i],nivel[i],ciclos[i]);
        }
    }

    // VERIFICA SI ESTÁ CONECTADO A UNA RED
    public Boolean isOnline() {  // Esta función nos devolverá true si hay o false si no hay acceso a internet.
        try {
            // Runs the system ping with -c 1 to send a single echo request, to the host in the
            // app5sjc.ping system property if set, or else to the default host. waitFor blocks
            // until ping exits, which is why callers run this off the UI thread.
            Process p = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("app5sjc.ping", "www.google.es"));
            int returnVal = p.waitFor();
            p.destroy();
            // An exit code of 0 means a reply came back. Any other code counts as offline.
            return (returnVal==0);
        } catch (Exception e) {
            // A failure to start the process or an interrupted wait falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports true only for a wifi or mobile network that is connected or connecting. Other
     * network types return false even when they are connected.
     */
    private boolean VerifyConnectivity(){
        boolean Conexion = false;

        try{
            ConnectivityManager Cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active. The
            // NullPointerException from getType is then caught below and gives false.
            NetworkInfo ActiveNetwork = Cm.getActiveNetworkInfo();

            boolean isMobile = ActiveNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            boolean isWiFi = ActiveNetwork.getType() == ConnectivityManager.TYPE_WIFI;

            // A network that is still connecting already counts. The ping in isOnline is what
            // confirms a host really answers.
            Conexion = ActiveNetwork.isConnectedOrConnecting();
            return (isWiFi || isMobile) && Conexion;

        }catch (Exception ex){
            // Sin red activa
            return false;
        }

    }
}
