/*
 * Records one class attendance as a photo. onCreate shows the teacher's intent extras and reads
 * the last known location into latitud and longitud. The camera menu item asks for Inicio or
 * Cierre, builds nombreImagen from the control number, a timestamp and that type, then launches
 * the camera to write into Pictures/Capturas. onActivityResult decodes the file into bitmap and
 * enables Guardar. Guardar calls Assistance, which checks the network, pings off the UI thread,
 * then either posts the Base64 JPEG with Volley or stores the record through SQLiteDataBaseHelper
 * and sends an SMS. path, nombreImagen, tipoImagen and bitmap carry state between these steps, so
 * they must run in that order.
 */
package com.daldato.app5sjc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.gsm.SmsManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;
import com.daldato.app5sjc.Volley.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Class extends AppCompatActivity
{

    private ImageView imageView;
    private TextView etControl, etNombre, etFigura, etPrograma;
    private Button Guardar;
    private final String CARPETA_RAIZ = "Pictures/";
    /**
     * Relative to the external storage root, giving a folder such as <root>/Pictures/Capturas.
     */
    private final String RUTA = CARPETA_RAIZ+"Capturas";
    /**
     * Set by the dialogs and tomarFotografia, then read again in onActivityResult and in the
     * upload or local save.
     */
    private String path, tipoImagen, nombreImagen;
    /**
     * Holds the last decoded photo. It stays null until a capture decodes, and keeps its old value
     * when a later capture is cancelled.
     */
    private Bitmap bitmap;
    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    final int COD_FOTO = 1;
    private ProgressDialog progressDialog;
    private SQLiteDataBaseHelper admin;
    /**
     * POST endpoint that takes the form fields built in getParams and replies with JSON carrying
     * "success" and "message".
     */
    public static final String UPLOAD_ASSISTANCE = "https://api.example/AppFigurasEducativas/uploadAssistance.php";//Asistencia GPS 

    /**
     * Set once in onCreate and never refreshed, so every save on this screen uses the same fix.
     */
    double latitud, longitud;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        admin = new SQLiteDataBaseHelper(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Registro de clases");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);
        etControl = findViewById(R.id.tvControl);
        etNombre = findViewById(R.id.tvNombre);
        etFigura = findViewById(R.id.tvFigura);
        etPrograma = findViewById(R.id.tvPrograma);
        imageView = findViewById(R.id.imageView);
        Guardar = findViewById(R.id.guardarFoto);
        Intent i = getIntent();
        // Html.fromHtml renders the label in bold. A missing extra is concatenated as the text
        // "null".
        etControl.setText(Html.fromHtml("<b>Número de control: </b>"+i.getStringExtra("control")));
        etNombre.setText(Html.fromHtml("<b>Nombre: </b>"+i.getStringExtra("nombre")));
        etFigura.setText(Html.fromHtml("<b>Figura: </b>"+i.getStringExtra("figura")));
        etPrograma.setText(Html.fromHtml("<b>Programa: </b>"+i.getStringExtra("programa")));
        /*OBTENER LATITUD Y LONGITUD*/
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Without either location permission onCreate stops here. The coordinates then stay 0.0
        // and Guardar gets no click listener.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // With false, getBestProvider may name a disabled provider. getLastKnownLocation only
        // returns a cached fix, which can be null.
        Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
        if (location != null)
        {
            latitud = location.getLatitude();
            longitud = location.getLongitude();
        }
        else
        {
            latitud = 0d;
            longitud = 0d;
        }
        // Disabled until a photo has been captured and decoded.
        Guardar.setEnabled(false);
        Guardar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Assistance();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_class, menu);
        Toolbar actionBar = findViewById(R.id.toolbar);
        // The menu items are inflated into the menu passed in; the return value comes from the
        // superclass called with the toolbar's own menu.
        return super.onCreateOptionsMenu(actionBar.getMenu());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_camera:
                tipoFoto();
                return true;
            case R.id.action_historial:
                Pendientes();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void tipoFoto()
    {
        String control = getIntent().getStringExtra("control");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        // The timestamp is taken when the menu item is chosen, not when the shutter fires.
        // yyyyMMddHHmmss gives 14 digits, so control "A1" yields names like "A1_<14
        // digits>_Inicio.jpg".
        String fecha =  dateFormat.format(date);

        // If the folder neither exists nor can be created, no dialog appears and nothing else
        // happens.
        File fileImagen = new File(Environment.getExternalStorageDirectory(), RUTA);
        boolean isCreada = fileImagen.exists();
        if (isCreada == false)
        {
            isCreada = fileImagen.mkdirs();
        }
        if (isCreada == true)
        {
            final CharSequence[] Options = {"Inicio", "Cierre", "Cancelar"};
            AlertDialog.Builder alertOptions = new AlertDialog.Builder(this, R.style.alertDialogTheme);
            // Not cancellable, so the user must pick one of the three entries; "Cancelar" just
            // closes the dialog.
            alertOptions.setCancelable(false);
            alertOptions.setItems(Options, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int i)
                {
                    if (Options[i].equals("Inicio"))
                    {
                        tipoImagen = "Inicio";
                        nombreImagen = control +"_"+fecha +"_"+ tipoImagen + ".jpg";
                        tomarFoto();
                    }
                    else if (Options[i].equals("Cierre"))
                    {
                        tipoImagen = "Cierre";
                        nombreImagen = control +"_"+fecha +"_"+ tipoImagen + ".jpg";
                        tomarFoto();
                    }
                    else
                    {
                        dialog.dismiss();
                    }
                }
            });
            alertOptions.show();
        }
    }

    private void tomarFoto()
    {
        final CharSequence[] Options = {"Tomar foto", "Cancelar"};
        AlertDialog.Builder alertOptions = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        alertOptions.setTitle(Html.fromHtml("<font color='#610B0B'><b>Seleccionar una opción:</b><font>"));
        alertOptions.setCancelable(false);
        alertOptions.setItems(Options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i)
            {
                if (Options[i].equals("Tomar foto"))
                {
                    // Enabled before the camera opens; onActivityResult sets it again from the
                    // real outcome.
                    Guardar.setEnabled(true);
                    tomarFotografia();
                }
                else
                {
                    dialog.dismiss();
                    Guardar.setEnabled(false);
                }
            }
        });
        alertOptions.show();
    }

    private void tomarFotografia()
    {
        File imagen;
        // Absolute path of the file the camera should write; onActivityResult decodes this same
        // path later.
        path = Environment.getExternalStorageDirectory() + File.separator + RUTA + File.separator + nombreImagen;
        imagen = new File(path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            String authorities = getApplicationContext().getPackageName()+".provider";
            Uri imageUri =  FileProvider.getUriForFile(this, authorities, imagen);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        else
        {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagen));
        }
        startActivityForResult(intent, COD_FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This timestamp is used only when path holds the literal text "null".
        SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String fecha =  formateador.format(date);
        switch (requestCode)
        {
            case COD_FOTO:
                if (resultCode == RESULT_OK)
                {
                    // In that case the name is rebuilt without the control prefix, and path
                    // becomes the bare file name instead of an absolute path.
                    if (path.equals("null"))
                    {
                        nombreImagen = "_" + fecha +"_"+tipoImagen+ ".jpg";
                        path = nombreImagen;
                    }
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    {
                        // Asks the media scanner to index the new file so it shows in the gallery;
                        // the callback only logs the path.
                        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                                new MediaScannerConnection.OnScanCompletedListener()
                                {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri)
                                    {
                                        Log.i("Ruta de almacenamiento", "Path: " + path);
                                    }
                                });
                    }
                    // decodeFile returns null when the file is missing or is not an image, and
                    // that keeps Guardar disabled below.
                    bitmap = BitmapFactory.decodeFile(path);
                    imageView.setImageBitmap(bitmap);
                }
                // A cancelled camera, or a file that doesn't decode, leaves nothing to save.
                Guardar.setEnabled(resultCode == RESULT_OK && bitmap != null);
                break;
        }
    }

    /**
     * Each of the four offline paths (no active mobile or wifi network, a failed ping, a Volley
     * error, a reply that can't be read) saves the record locally and sends the SMS. A server
     * reply of either success or failure does neither.
     */
    public void Assistance()
    {
        // The control number and cycle come from the launching intent. The coordinates become
        // Strings such as "1.5" and "-2.25", or "0.0" when no fix was available.
        Intent i = getIntent();
        final String control = i.getStringExtra("control");
        final String ciclo = i.getStringExtra("ciclo");
        final String lat = String.valueOf(latitud);
        final String lon = String.valueOf(longitud);
        // A cheap local check runs first; the blocking ping runs only when a mobile or wifi
        // network is active.
        if(VerifyConnectivity())
        {
            // The ping runs off the UI thread; Guardar stays disabled until it answers.
            Guardar.setEnabled(false);
            // isOnline waits for an external ping process, so it runs on a worker thread to keep
            // the UI responsive.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final boolean online = isOnline();
                    // Views, dialogs and the Volley queue are touched only on the main thread, so
                    // the outcome is handed back there.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On the offline branch Guardar stays enabled, so the user can save
                            // again. On the online branch it is disabled again right away and
                            // stays disabled after the reply.
                            Guardar.setEnabled(true);
                            if(online)
                            {
                                // Encoded before the request is queued, so the upload carries the
                                // bitmap as it is when the ping answers.
                                final String imagen = convertirImgString(bitmap);
                                Guardar.setEnabled(false);
                                progressDialog = new ProgressDialog(Class.this, R.style.progressDialogTheme);
                                progressDialog.setTitle(Html.fromHtml("<font color='#921531'><b>Subiendo imagen</b></font>"));
                                progressDialog.setMessage(Html.fromHtml("Espere, por favor...</b>"));
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setIndeterminate(true);
                                progressDialog.show();
                                // POST whose body is the form fields from getParams below; both
                                // listeners run on the main thread.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_ASSISTANCE,
                                        new Response.Listener<String>()
                                        {
                                            @Override
                                            public void onResponse(String response)
                                            {
                                                progressDialog.dismiss();
                                                try
                                                {
                                                    // getBoolean and getString throw JSONException when
                                                    // a key is missing or has the wrong type. That sends
                                                    // the reply to the local-save path below.
                                                    JSONObject jsonObject =  new JSONObject(response);
                                                    if(jsonObject.getBoolean("success"))
                                                    {
                                                        // Both server outcomes reset the preview to the
                                                        // camera icon, but bitmap itself is kept.
                                                        imageView.setImageResource(R.mipmap.ic_camera);
                                                        Log.d("True", jsonObject.getString("message"));
                                                        final AlertDialog.Builder builder = new AlertDialog.Builder(Class.this);
                                                        View view = getLayoutInflater().inflate(R.layout.dialog_success, null);
                                                        builder.setView(view);
                                                        final AlertDialog dialog = builder.create();
                                                        dialog.show();
                                                        final TextView message = view.findViewById(R.id.message);
                                                        message.setText(jsonObject.getString("message"));
                                                        final Button btnAceptar = view.findViewById(R.id.btnAceptar);
                                                        btnAceptar.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                    else
                                                    {
                                                        imageView.setImageResource(R.mipmap.ic_camera);
                                                        Log.d("False", jsonObject.getString("message"));
                                                        final AlertDialog.Builder builder = new AlertDialog.Builder(Class.this);
                                                        View view = getLayoutInflater().inflate(R.layout.dialog_error, null);
                                                        builder.setView(view);
                                                        final AlertDialog dialog = builder.create();
                                                        dialog.show();
                                                        final TextView message = view.findViewById(R.id.message);
                                                        message.setText(jsonObject.getString("message"));
                                                        final Button btnAceptar = view.findViewById(R.id.btnAceptar);
                                                        btnAceptar.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                }
                                                catch (final JSONException e)
                                                {
                                                    // A reply that can't be read is kept locally, as on a
                                                    // network error.
                                                    e.printStackTrace();
                                                    dialogLocal();
                                                    saveFoto(control, nombreImagen, lat, lon, ciclo, "L");
                                                    message();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener()
                                        {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError)
                                            {
                                                // Called on a timeout, an HTTP error status or no
                                                // response. The record is stored locally exactly as
                                                // in the offline branch.
                                                progressDialog.dismiss();
                                                dialogLocal();
                                                saveFoto(control, nombreImagen, lat, lon, ciclo, "L");
                                                message();
                                            }
                                        })
                                {
                                    @Override
                                    protected Map<String, String> getParams()throws AuthFailureError
                                    {
                                        // The control number is not a separate field; it reaches
                                        // the server only as the prefix of the file name.
                                        Map<String,String> parametros = new HashMap<>();
                                        parametros.put("nombre", nombreImagen);
                                        parametros.put("latitud", lat);
                                        parametros.put("longitud", lon);
                                        parametros.put("ciclo", ciclo);
                                        parametros.put("carga", "L");
                                        parametros.put("imagen", imagen);
                                        return parametros;
                                    }

                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError
                                    {
                                        return super.getHeaders();
                                    }
                                };
                                // The request goes on the app-wide queue from VolleySingleton,
                                // which sends it asynchronously.
                                VolleySingleton.getInstance(Class.this).addToRequestQueue(stringRequest);
                            }
                            else
                            {
                                dialogLocal();
                                saveFoto(control, nombreImagen, lat, lon, ciclo, "L");
                                message();
                            }
                        }
                    });
                }
            }).start();
        }
        else
        {
            // No active mobile or wifi network, so no request is tried at all.
            dialogLocal();
            saveFoto(control, nombreImagen, lat, lon, ciclo, "L");
            message();
        }
    }

    public void message()
    {
        String ciclo = getIntent().getStringExtra("ciclo");
        SQLiteDatabase baseDatos = admin.getReadableDatabase();
        // Only the first row of Contacto is used. An empty table makes getString throw, and that
        // happens outside the try below.
        String search = "SELECT numero FROM Contacto;";
        Cursor c = baseDatos.rawQuery(search, null);
        c.moveToFirst();
        String phone = c.getString(c.getColumnIndex("numero"));
        c.close();
        baseDatos.close();
        String message = String.valueOf(Html.fromHtml("<b>Clave: RAFE </b>"+"<b>Latitud:"+latitud+" "+"<b>Longitud:</b>"+longitud+" "+"<b>Datos:</b>"+ciclo+" "+nombreImagen));
        try
        {
            SmsManager sms = SmsManager.getDefault();
            // No sent or delivery intents are passed, so the toast only reports that the call did
            // not throw, not that the message arrived.
            sms.sendTextMessage(phone, null, message, null, null);
            Toast.makeText(getApplicationContext(),"Mensaje enviado...",Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),"Mensaje no enviado...", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void saveFoto(String control, String nombre, String latitud, String longitud, String ciclo, String carga)
    {
        // Stores the record with the carga flag given by the caller; every caller passes "L". The
        // photo file itself stays in the capture folder.
        admin.addFoto(control, nombre, latitud, longitud, ciclo, carga);
        imageView.setImageResource(R.mipmap.ic_camera);//IMAGEN PREDETERMINADA
    }

    private String convertirImgString(Bitmap bitmap)
    {
        String imagenString = null;
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        // JPEG quality runs from 0 to 100, so 10 keeps the upload small at the cost of image
        // quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, array);
        byte[] imagenByte = array.toByteArray();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            // Base64.DEFAULT inserts a line break every 76 characters. Below FROYO nothing is
            // encoded and null is returned.
            imagenString = Base64.encodeToString(imagenByte, Base64.DEFAULT);
        }
        return imagenString;
    }

    public void Pendientes()
    {
        Intent i = getIntent();
        Intent intent = new Intent(getApplicationContext(), Pendientes.class);
        // Forwards only the control number, which the pending list needs.
        intent.putExtra("control", i.getStringExtra("control"));
        startActivity(intent);
    }

    public void dialogLocal()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Reuses the success layout and replaces its message with fixed text about later
        // synchronisation.
        View view = getLayoutInflater().inflate(R.layout.dialog_success, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final TextView message = view.findViewById(R.id.message);
        message.setText("La asistencia se ha guardado localmente, cuando tenga conexión wifi o red de datos se sincronizarán automaticamente.");
        final Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    //Método para verificar la conexión a internet
    public Boolean isOnline()
    {
        try
        {
            // Sends one ping to the host named by the "app5sjc.ping" system property, falling back
            // to the default host. waitFor blocks until the process exits, and exit code 0 means a
            // reply came back.
            Process p = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("app5sjc.ping", "www.google.es"));
            int val = p.waitFor();
            p.destroy();
            return (val==0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure to start or wait for the process counts as offline.
            return false;
        }
    }

    //Método para verificar la red móvil o red wifi
    private boolean VerifyConnectivity()
    {
        boolean resultado = false;
        try
        {
            ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so this line throws
            // NullPointerException.
            boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            boolean isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            boolean Conexion = activeNetwork.isConnectedOrConnecting();
            // Only mobile or wifi counts. An active network of any other type, such as ethernet,
            // gives false.
            resultado = (isMobile || isWifi) && Conexion;
        }
        catch(Exception ex)
        {
            throw ex;
        }
        finally
        {
            // A return inside finally discards the exception rethrown above, so having no active
            // network yields false instead of an exception.
            return resultado;
        }
    }
}
