/*
 * Screen where a user enters a control number and an email to recover a password from a remote
 * service. On a button press both fields are validated, and then the type of the active network is
 * checked on the UI thread. Only if that check passes does a ping run on a worker thread, and its
 * result decides between sending the request and showing an offline notice. Recover posts both
 * fields through the shared Volley queue while a progress dialog is up and the button is disabled.
 * Both callbacks call onClose before showing a result dialog, so every reply re-enables the
 * button.
 */
package com.daldato.app5sjc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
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

public class Recover extends AppCompatActivity {

    private Button btnRecover;
    private TextInputLayout txControl, txCorreo;

    /**
     * Created anew on each call to Recover and dismissed by onClose.
     */
    private ProgressDialog progressDialog;
    /**
     * Endpoint that receives a POST form with the fields control and correo and answers with JSON
     * holding success and message.
     */
    private String RECOVER_PASSWORD = "https://service.example/AppFigurasEducativas/recover.php";

    private SQLiteDataBaseHelper admin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);

        // Orientacion del activity
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        admin = new SQLiteDataBaseHelper(this);

        //Barra toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only because it was installed as the action bar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Restablecer contraseña");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);

        txControl=findViewById(R.id.txControl);
        txCorreo=findViewById(R.id.txCorreo);

        btnRecover=findViewById(R.id.btnRecover);
        btnRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The non-short-circuit | makes both validators run, so both fields show their
                // errors in one press instead of stopping at the first invalid one.
                if (!validateControl() | !validateCorreo())
                    return;
                else if(VerifyConnectivity()) {
                    // El ping corre fuera del hilo principal; btnRecover queda desactivado hasta su respuesta.
                    btnRecover.setEnabled(false);
                    // The ping blocks until its process exits, so it runs off the main thread and
                    // hands its result back through runOnUiThread, where views may be touched.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean online = isOnline();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-enabled before Recover runs, which disables it again for
                                    // as long as its request is pending.
                                    btnRecover.setEnabled(true);
                                    if(online)
                                        Recover();
                                    else
                                        dialogOnline();
                                }
                            });
                        }
                    }).start();
                } else
                    dialogConnectivity();
            }
        });
    }

    /**
     * Empties both inputs after a successful recovery.
     */
    public void clear(){
        txControl.getEditText().getText().clear();
        txCorreo.getEditText().getText().clear();
    }

    private boolean validateControl(){
        String control = txControl.getEditText().getText().toString().trim();

        // The value is trimmed first, so input made only of spaces counts as empty. Anything
        // shorter than 8 characters, such as "1234567", is rejected, while 8 or more passes.
        if (control.isEmpty()) {
            txControl.setError("Este campo no puede estar vacío.");
            return false;
        }else if (control.length() < 8) {
            txControl.setError("El número de control es demasiado corta.");
            return false;
        }else{
            // Clearing the error removes a message left over from an earlier failed attempt.
            txControl.setError(null);
            return true;
        }
    }

    private boolean validateCorreo(){
        // Only lowercase letters appear in the character classes and matches is case-sensitive, so
        // any uppercase letter makes the input fail. The domain must contain at least one dot,
        // because each label before the last must end in one.
        String EMAIL_PATTERN = "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";
        String correo = txCorreo.getEditText().getText().toString().trim();

        if (correo.isEmpty()) {
            txCorreo.setError("Este campo no puede estar vacío.");
            return false;
        }else if (!correo.matches(EMAIL_PATTERN)) {
            txCorreo.setError("Formato inválido.");
            return false;
        }else {
            txCorreo.setError(null);
            return true;
        }
    }

    public void Recover(){
        // The fields are read again here instead of being passed in. getParams captures these
        // final copies when Volley builds the request body.
        final String control = txControl.getEditText().getText().toString().trim();
        final String correo = txCorreo.getEditText().getText().toString().trim();

        // Disabled while the request is in flight so repeated taps cannot queue duplicate
        // requests; onClose turns it back on.
        btnRecover.setEnabled(false);

        progressDialog = new ProgressDialog(this, R.style.progressDialogTheme);
        progressDialog.setMessage(Html.fromHtml("<b>Procesando datos...</b>"));
        // Only a tap outside the dialog is blocked from closing it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, RECOVER_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs first so the progress dialog closes and the button returns whatever
                        // the body contains.
                        onClose();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The JSONObject constructor throws when the body is not JSON, and
                            // getBoolean or getString throw when a key is missing. Both cases land
                            // in the catch below.
                            if (jsonObject.getBoolean("success")) {
                                clear();
                                AlertDialog.Builder builder = new AlertDialog.Builder(Recover.this);
                                View view=getLayoutInflater().inflate(R.layout.dialog_success,null);

                                builder.setView(view);
                                final AlertDialog dialog = builder.create();

                                dialog.show();

                                TextView message=view.findViewById(R.id.message);
                                // On success the server's message value is shown inside the dialog
                                // text as the password.
                                message.setText(Html.fromHtml("<b>¡Recuperación exitosa!</b> Estimado usuario su contraseña es: "+jsonObject.getString("message")));

                                Button btn=view.findViewById(R.id.btnAceptar);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // Closing the success dialog also ends this activity.
                                        finish();
                                    }
                                });
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(Recover.this);
                                View view=getLayoutInflater().inflate(R.layout.dialog_error,null);

                                builder.setView(view);
                                final AlertDialog dialog = builder.create();

                                dialog.show();

                                TextView message=view.findViewById(R.id.message);
                                // When success is false the server's message is shown and the
                                // screen stays open, so the user can correct the inputs.
                                message.setText(Html.fromHtml("<b>Error: </b>"+jsonObject.getString("message")));

                                Button btn=view.findViewById(R.id.btnAceptar);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley errors such as network failures or error HTTP statuses come here,
                        // and all of them get the same generic message.
                        onClose();
                        dialogError();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("control", control);
                params.put("correo", correo);
                return params;
            }
        };

        // The shared queue sends the request asynchronously. Volley delivers both callbacks on the
        // main thread, so they can update views directly.
        VolleySingleton.getInstance(Recover.this).addToRequestQueue(stringRequest);
    }

    public void onClose(){
        // progressDialog is null until Recover has run once, so calling this earlier would throw.
        progressDialog.dismiss();
        btnRecover.setEnabled(true);
    }

    /**
     * Generic failure dialog, used both for transport errors and for replies that cannot be
     * parsed.
     */
    public void dialogError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Recover.this);
        View view=getLayoutInflater().inflate(R.layout.dialog_error,null);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.show();

        TextView message=view.findViewById(R.id.message);
        message.setText(Html.fromHtml("Se produjo un error al recuperar su contraseña. Esto puede estar ocurriendo por las siguientes situaciones: <br><br>- No esta registrado en la aplicación. <br>- Se produjo un fallo en la red. <br>- Hay un error en alguno de sus credenciales."));

        Button btn=view.findViewById(R.id.btnAceptar);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when the network looks connected but the ping does not succeed.
     */
    public void dialogOnline(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Recover.this);
        View view=getLayoutInflater().inflate(R.layout.dialog_info,null);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.show();

        TextView info=view.findViewById(R.id.info);
        info.setText("Sin conexión a internet, verifique su conexión wifi o red de datos.");

        Button btnAceptar=view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when no mobile or Wi-Fi network is active, before any ping is tried.
     */
    public void dialogConnectivity(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Recover.this);
        View view=getLayoutInflater().inflate(R.layout.dialog_info,null);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.show();

        TextView info=view.findViewById(R.id.info);
        info.setText("Esta acción requiere una conexión wifi o red de datos.");

        Button btnAceptar=view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public Boolean isOnline() {
        try{
            // The host comes from the system property app5sjc.ping when it is set, otherwise from
            // the built-in default. One echo packet is sent, and waitFor blocks until the ping
            // process exits.
            Process p = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("app5sjc.ping", "www.google.es"));
            int returnVal= p.waitFor();
            p.destroy();
            // Exit code 0 means a reply arrived. Any other code, or an exception while starting or
            // waiting on the process, yields false.
            return (returnVal==0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean VerifyConnectivity() {
        boolean Conexion=false;

        try{
            // Obtenemos el manejador de conectividad
            ConnectivityManager conMgr  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean isMobileConn = false;
            boolean isWifiConn = false;

            // Si tenemos conexión de datos
            isMobileConn = conMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;

            // Si tenemos conexión WiFi
            isWifiConn = conMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
            // True only when the active network is mobile or Wi-Fi and is connected or connecting.
            // Other network types count as no connection.
            Conexion = conMgr.getActiveNetworkInfo().isConnectedOrConnecting() && (isMobileConn || isWifiConn);

        } catch (Exception ex){
            // The return in finally discards this rethrown exception, so any failure in the try,
            // including the case of no active network, ends as false.
            throw ex;
        } finally{
            return Conexion;
        }
    }
}
