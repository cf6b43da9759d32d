/*
 * Syncs local SQLite data with a remote server whenever a connectivity broadcast reports a Wi-Fi
 * or mobile network. onReceive stores the context and a database helper in fields, confirms real
 * reachability with a ping on a worker thread, then runs Assistance and Users. Assistance uploads
 * each pending Fotos row, with its picture as a Base64 JPEG, and deletes the row once the server
 * accepts it or reports it as a duplicate. Users asks the server for fresh data for each Usuarios
 * row and writes the reply into Contacto, Usuarios, Figuras and Alumnos. Every request is queued
 * through VolleySingleton, so the local writes happen later in the response listeners, not in the
 * loops that queue them.
 */
package com.daldato.app5sjc.CheckNetwork;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;
import com.daldato.app5sjc.Volley.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateChecker extends BroadcastReceiver {

    /**
     * Replaced on every onReceive; every request method hands it to VolleySingleton, so those
     * methods need onReceive to have run first.
     */
    private Context context;
    /**
     * Endpoints posted to by updateData and verifyAlumnos; uploadAssistance names its own URL
     * inline.
     */
    private String UPDATE_DATA = "https://server.example/AppFigurasEducativas/updateData.php";
    private String GET_ALUMNOS = "https://server.example/AppFigurasEducativas/getAlumnos.php";

    /**
     * Created anew in each onReceive; every query and write in this class opens its database
     * through this helper, so no method here works before onReceive has set it.
     */
    private SQLiteOpenHelper admin;

    /**
     * Entry point for each connectivity broadcast: only the context and helper fields are set on
     * the calling thread, and everything that touches the network or storage is handed to a new
     * thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        admin = new SQLiteDataBaseHelper(context);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active, in which case nothing is synced and no thread is
        // started.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if(activeNetwork != null){
            // Only Wi-Fi and mobile networks start a sync; any other active network type is
            // ignored.
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                // El ping y la lectura de las fotos corren fuera del hilo principal
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // isOnline blocks until ping exits; Assistance and Users only queue
                        // requests, so their server replies may arrive in any order relative to
                        // each other.
                        if(isOnline()){
                            Log.d("Status", "Online");
                            Assistance();
                            Users();
                        } else {
                            Log.d("Status", "Offline");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Walks every pending Fotos row in ascending nombre_foto order and queues one upload per row;
     * rows are not deleted here but only later, from the upload's response listener.
     */
    public void Assistance(){
        Cursor c = admin.getReadableDatabase().rawQuery("SELECT numero_control, nombre_foto, latitud, longitud, ciclo_escolar, carga " +
                "FROM Fotos ORDER BY nombre_foto ASC;", null);
        // With zero rows only the count is logged; the cursor is still closed at the end.
        if(c.getCount() > 0) {
            Log.d("TAG", "Pendientes: " + c.getCount());
            c.moveToFirst();
            if(!c.isAfterLast()) {
                do {
                    // La carpeta donde Class guarda las fotos
                    File photo = new File(Environment.getExternalStorageDirectory() + "/Pictures/Capturas/" + c.getString(c.getColumnIndex("nombre_foto")));
                    // Una foto que no se puede leer se envía como una que no existe
                    Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
                    // A missing file also makes decodeFile return null, so both a missing and an
                    // undecodable picture take the else branch.
                    if(photo.exists() && bitmap != null) {

                        Log.d("Foto existe", "si");

                        ByteArrayOutputStream array = new ByteArrayOutputStream();
                        // Quality 10 of 100 keeps the upload small; the picture is re-encoded as
                        // JPEG whatever format it was saved in.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, array);
                        byte[] imagenByte = array.toByteArray();

                        String imagen = null;
                        // Base64 is available from API 8 up; below that imagen stays null and is
                        // sent as such.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            imagen = Base64.encodeToString(imagenByte, Base64.DEFAULT);
                        }
                        // Each value is read from the cursor now because the cursor is closed long
                        // before the server replies.
                        uploadAssistance(c.getString(c.getColumnIndex("nombre_foto")),
                                c.getString(c.getColumnIndex("latitud")), c.getString(c.getColumnIndex("longitud")),
                                c.getString(c.getColumnIndex("ciclo_escolar")), c.getString(c.getColumnIndex("carga")), imagen);
                    } else {
                        Log.d("Foto existe", "no");
                        // With no readable picture the imagen parameter is the string "0"; the row
                        // is still uploaded so its location and other fields reach the server.
                        String imagen = String.valueOf(0);
                        uploadAssistance(c.getString(c.getColumnIndex("nombre_foto")),
                                c.getString(c.getColumnIndex("latitud")), c.getString(c.getColumnIndex("longitud")),
                                c.getString(c.getColumnIndex("ciclo_escolar")), c.getString(c.getColumnIndex("carga")), imagen);
                    }
                } while (c.moveToNext());
            }
        } else {
            Log.d("TAG", "Pendientes: " + c.getCount());
        }
        // Closed after the loop; the queued requests already hold their own copies of the row
        // values.
        c.close();
    }

    /**
     * Queues one updateData request per Usuarios row, in ascending numero_control order; each
     * reply is handled on its own, and an empty table only logs a zero count.
     */
    public void Users(){
        Cursor c = admin.getReadableDatabase().rawQuery(
                "SELECT numero_control FROM Usuarios ORDER BY numero_control ASC;", null);
        if(c.getCount() > 0) {
            Log.d("TAG", "Usuarios: " + c.getCount());
            c.moveToFirst();
            if(!c.isAfterLast()) {
                do {
                    updateData(c.getString(c.getColumnIndex("numero_control")));
                } while (c.moveToNext());
            }
        } else {
            Log.d("TAG", "Usuarios: " + c.getCount());
        }
        c.close();
    }

    /**
     * Posts one pending record and decides from the JSON reply whether the matching Fotos row can
     * be deleted; the row name is the only key used to find it again.
     */
    public void uploadAssistance(final String nombre, final String latitud, final String longitud,
                                 final String ciclo, final String carga, final String imagen) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/AppFigurasEducativas/uploadAssistance.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("success");

                            // Accepted by the server, so the local row is removed and will not be
                            // sent again.
                            if(success == true) {
                                deleteAssistance(nombre);
                            } else {
                                String message = jsonResponse.getString("message");
                                // The server's duplicate message (a record with that date and
                                // session type already exists) means the data is already stored,
                                // so the local row is removed as well; the reply must match this
                                // exact text.
                                if(message.equals("Ya existe un registro con esa fecha y tipo de sesión.")) {
                                    Log.d("False", "Eliminar");
                                    deleteAssistance(nombre);
                                } else {
                                    // Any other rejection keeps the row, so it is sent again on
                                    // the next connectivity broadcast that finds the device
                                    // online.
                                    Log.d("False", message);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks success or message also keeps the
                            // row for the next attempt.
                            e.printStackTrace();
                            Log.d("Exception", "Error en la respuesta.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors keep the row too, so nothing is lost when the
                        // upload fails.
                        Log.d("Exception", "Error al obtener respuesta.");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields posted to the server; the names are the keys the server reads, so
                // renaming one changes the request.
                Map<String, String> parametros = new HashMap<>();
                parametros.put("nombre", nombre);
                parametros.put("latitud", latitud);
                parametros.put("longitud", longitud);
                parametros.put("ciclo", ciclo);
                parametros.put("carga", carga);
                parametros.put("imagen", imagen);
                return parametros;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server for the current data of one user and, on success, refreshes the student list
     * and the Contacto, Usuarios and Figuras tables from the same reply.
     */
    public void updateData(final String control) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPDATE_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("success");

                            // The steps run in order and stop at the first missing key: if correo
                            // were absent, the student request would already be queued and
                            // Contacto updated, but Usuarios and Figuras would be left unchanged.
                            if(success == true) {
                                // idServicio is passed on as the center key; the text "null" makes
                                // verifyAlumnos skip the student refresh.
                                verifyAlumnos(control, jsonResponse.getString("idServicio"));
                                // updateNumber rewrites every Contacto row, so the last user whose
                                // reply arrives sets the number.
                                updateNumber(jsonResponse.getString("numero"));
                                updateUser(control, jsonResponse.getString("curp"),
                                        jsonResponse.getString("correo"),
                                        jsonResponse.getString("contrasena"));
                                // JSON keys map to columns by position: Figura fills nombre_figura
                                // and nomModalidad fills programa, and the server's residence
                                // fields fill the domicilio columns.
                                updateFigura(control, jsonResponse.getString("curp"),
                                        jsonResponse.getString("nombre"),
                                        jsonResponse.getString("apellidoPaterno"),
                                        jsonResponse.getString("apellidoMaterno"),
                                        jsonResponse.getString("ciclo"),
                                        jsonResponse.getString("idFigura"),
                                        jsonResponse.getString("Figura"),
                                        jsonResponse.getString("nomModalidad"),
                                        jsonResponse.getString("idServicio"),
                                        jsonResponse.getString("idestadoServicio"),
                                        jsonResponse.getString("nomestadoServicio"),
                                        jsonResponse.getString("idmunicipioServicio"),
                                        jsonResponse.getString("nommunicipioServicio"),
                                        jsonResponse.getString("idlocalidadServicio"),
                                        jsonResponse.getString("nomlocalidadServicio"),
                                        jsonResponse.getString("calle"),
                                        jsonResponse.getString("noext"),
                                        jsonResponse.getString("noint"),
                                        jsonResponse.getString("colonia"),
                                        jsonResponse.getString("idlocalidadResidencia"),
                                        jsonResponse.getString("nomlocalidadResidencia"),
                                        jsonResponse.getString("idmunicipioResidencia"),
                                        jsonResponse.getString("nommunicipioResidencia"),
                                        jsonResponse.getString("idestadoResidencia"),
                                        jsonResponse.getString("nomestadoResidencia"),
                                        jsonResponse.getString("codigo"),
                                        jsonResponse.getString("nivel"),
                                        jsonResponse.getString("subnivel"));
                            } else {
                                // A rejected user is only logged; the local tables keep their
                                // current values.
                                String message = jsonResponse.getString("message");
                                Log.d("False", message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("Exception", "Error en la respuesta.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Exception", "Error al obtener la respuesta.");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                // The only field posted is the user's control number under the key control.
                parametros.put("control", control);
                return parametros;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Replaces the locally stored students of one center with the list the server returns for it,
     * but only when the server reports success.
     */
    public void verifyAlumnos(String control, final String id_servicio) {
        // Opened before the request and captured by the listener, which writes to it when the
        // reply arrives.
        final SQLiteDatabase db = admin.getWritableDatabase();
        // A center id equal to the text "null" queues no request, leaving that center's Alumnos
        // rows as they are.
        if (!id_servicio.equals("null")) {
            Log.d("Servicio", "Numero de control: " + control + " -> " + id_servicio);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_ALUMNOS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean success = jsonResponse.getBoolean("success");

                                String[] idControl_alumnos = null;
                                String[] curp_alumnos = null;
                                String[] nombre_alumnos = null;
                                String[] paterno_alumnos = null;
                                String[] materno_alumnos = null;
                                String[] nivel_alumnos = null;
                                String[] ciclos_alumnos = null;

                                if(success == true) {

                                    // The old rows are deleted before the list is parsed, so with
                                    // total "0" the center ends up with no students, and a parse
                                    // error inside the loop leaves it empty until the next
                                    // successful sync.
                                    db.execSQL("DELETE FROM Alumnos WHERE id_centro = ?", new Object[]{id_servicio});

                                    Log.d("True", response);

                                    // total arrives as a string; for "2" the loop below reads the
                                    // objects under keys "0" and "1".
                                    int numAlumnos = Integer.parseInt(jsonResponse.getString("total"));

                                    if(numAlumnos > 0) {
                                        idControl_alumnos = new String[numAlumnos];
                                        curp_alumnos = new String[numAlumnos];
                                        nombre_alumnos = new String[numAlumnos];
                                        paterno_alumnos = new String[numAlumnos];
                                        materno_alumnos = new String[numAlumnos];
                                        nivel_alumnos = new String[numAlumnos];
                                        ciclos_alumnos = new String[numAlumnos];

                                        for(int i = 0; i < numAlumnos; i++) {
                                            // Each student is a nested object keyed by its index
                                            // as text, not an element of a JSON array.
                                            JSONObject alumno = jsonResponse.getJSONObject(Integer.toString(i));

                                            idControl_alumnos[i] = alumno.getString("Control");
                                            curp_alumnos[i] = alumno.getString("Curp");
                                            nombre_alumnos[i] = alumno.getString("Nombre");
                                            paterno_alumnos[i] = alumno.getString("Paterno");
                                            materno_alumnos[i] = alumno.getString("Materno");
                                            nivel_alumnos[i] = alumno.getString("Nivel");
                                            ciclos_alumnos[i] = alumno.getString("Ciclos");
                                        }
                                    }

                                    // Inserts only when at least one student was read; the arrays
                                    // stay null otherwise.
                                    if(numAlumnos > 0) {
                                        updateAlumno(id_servicio, idControl_alumnos, curp_alumnos, nombre_alumnos, paterno_alumnos, materno_alumnos, nivel_alumnos, ciclos_alumnos);
                                    }
                                } else {
                                    Log.d("False", response);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("Exception", "Error en la respuesta.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Exception", "Error al obtener respuesta.");
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> parametros = new HashMap<>();
                    // The center id is posted under the key clave.
                    parametros.put("clave", id_servicio);
                    return parametros;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            };
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Removes every Fotos row with this name, so two pending rows sharing a name both go after one
     * accepted upload.
     */
    public void deleteAssistance(String nombre) {
        SQLiteDatabase db = admin.getWritableDatabase();
        db.execSQL("DELETE FROM Fotos WHERE nombre_foto = ?", new Object[]{nombre});
    }

    /**
     * The statement has no WHERE clause, so every row of Contacto gets the same number.
     */
    public void updateNumber(String numero) {
        SQLiteDatabase db = admin.getWritableDatabase();
        db.execSQL("UPDATE Contacto SET numero = ?", new Object[]{numero});
    }

    /**
     * Overwrites the credentials of the Usuarios row with this control number; an unknown number
     * changes no rows.
     */
    public void updateUser(String control, String curp, String correo, String contrasena) {
        SQLiteDatabase db = admin.getWritableDatabase();
        db.execSQL("UPDATE Usuarios SET curp = ?, correo_electronico = ?, " +
                "contrasena = ? WHERE numero_control = ?", new Object[]{curp, correo, contrasena, control});
    }

    /**
     * Writes one user's profile into Figuras; the placeholders are positional, so the argument
     * array must keep the same order as the column list with control last for the WHERE clause.
     */
    public void updateFigura(String control, String curp, String nombre, String paterno, String materno,
                             String ciclo, String id_figura, String nombre_figura, String programa, String id_servicio, String id_estado_servicio,
                             String estado_servicio, String id_municipio_servicio, String municipio_servicio, String id_localidad_servicio,
                             String localidad_servicio, String calle_domicilio, String numero_exterior, String numero_interior,
                             String colonia_domicilio, String id_localidad_domicilio, String localidad_domicilio,
                             String id_municipio_domicilio, String municipio_domicilio, String id_estado_domicilio,
                             String estado_domicilio, String codigo_domicilio, String nivel_educativo, String subnivel_educativo) {
        SQLiteDatabase db = admin.getWritableDatabase();
        db.execSQL("UPDATE Figuras SET curp = ?, nombre = ?, apellido_paterno = ?," +
                " apellido_materno = ?, ciclo_escolar = ?, id_figura = ?," +
                " nombre_figura = ?, programa = ?, id_servicio = ?," +
                " id_estado_servicio = ?, estado_servicio = ?," +
                " id_municipio_servicio = ?, municipio_servicio = ?," +
                " id_localidad_servicio = ?, localidad_servicio = ?," +
                " calle_domicilio = ?, numero_exterior = ?," +
                " numero_interior = ?, colonia_domicilio = ?," +
                " id_localidad_domicilio = ?, localidad_domicilio = ?," +
                " id_municipio_domicilio = ?, municipio_domicilio = ?," +
                " id_estado_domicilio = ?, estado_domicilio = ?," +
                " codigo_domicilio = ?, nivel_educativo = ?," +
                " subnivel_educativo = ? WHERE numero_control = ?",
                new Object[]{curp, nombre, paterno,
                        materno, ciclo, id_figura,
                        nombre_figura, programa, id_servicio,
                        id_estado_servicio, estado_servicio,
                        id_municipio_servicio, municipio_servicio,
                        id_localidad_servicio, localidad_servicio,
                        calle_domicilio, numero_exterior,
                        numero_interior, colonia_domicilio,
                        id_localidad_domicilio, localidad_domicilio,
                        id_municipio_domicilio, municipio_domicilio,
                        id_estado_domicilio, estado_domicilio,
                        codigo_domicilio, nivel_educativo,
                        subnivel_educativo, control});
    }

    /**
     * Inserts one Alumnos row per index of the parallel arrays, all tagged with the same center
     * id; the arrays must be the same length and in the same student order.
     */
    private void updateAlumno(String idCentro, String[] idControl, String[] curpAlumno, String[] nombreAlumno, String[] paternoAlumno,
                              String[] maternoAlumno, String[] nivel, String[] ciclos) {
        SQLiteDatabase db = admin.getWritableDatabase();
        // The count comes from idControl alone, so a shorter array in any other position would
        // throw ArrayIndexOutOfBoundsException.
        for(int i = 0; i < idControl.length; i++) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("id_centro", idCentro);
            initialValues.put("id_control", idControl[i]);
            initialValues.put("curp_alumno", curpAlumno[i]);
            initialValues.put("nombre_alumno", nombreAlumno[i]);
            initialValues.put("apellido_paterno_alumno", paternoAlumno[i]);
            initialValues.put("apellido_materno_alumno", maternoAlumno[i]);
            initialValues.put("nivel", nivel[i]);
            initialValues.put("ciclos", ciclos[i]);
            db.insert("Alumnos", null, initialValues);
        }
    }

    // Comprueba si hay acceso real a internet con un ping
    public Boolean isOnline() {
        try{
            Process p = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("app5sjc.ping", "www.google.es"));
            // Blocks until ping exits, which is why onReceive only calls this from its worker
            // thread; exit status 0 means a reply came back.
            int val = p.waitFor();
            p.destroy();
            return (val == 0);
        } catch(Exception e){
            // Any failure to start or wait for the process counts as offline, so no sync happens
            // on that broadcast.
            e.printStackTrace();
            return false;
        }

   }
}
