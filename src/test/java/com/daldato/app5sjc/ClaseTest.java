/*
 * Drives the photo attendance flow on the Class screen under Robolectric. clase() sets a location
 * and logs in as the LEC figure. tomarFoto answers the two choice dialogs, writes a small JPEG
 * where the camera intent asked and returns the result. Each test then saves or cancels and checks
 * the dialog, the Fotos table, the SMS or the Pendientes list. The local-save cases share
 * guardarLocal and differ only in how the upload is made to fail.
 */
package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Trabajos 11 (tomar la foto), 12 (guardar en línea), 13 (guardar sin conexión) y 14 (pendientes). */
public class ClaseTest extends PruebaApp {

    static final String LOCAL = "La asistencia se ha guardado localmente, cuando tenga conexión wifi o red de datos se sincronizarán automaticamente.";

    /** Del Login a la pantalla de clases de la figura LEC, con permiso de ubicación y una última posición. */
    static Class clase() throws Exception {
        // FileProvider guarda sus raíces por autoridad; cada prueba tiene otro almacenamiento externo
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null).
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Granted so the screen can read the last known position set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
        ubicacion.setLatitude(19.5);
        ubicacion.setLongitude(-99.75);
        // Every provider gets the same fix, so whichever one the screen asks returns latitude 19.5
        // and longitude -99.75, the values guardarLocal later finds in the table and the SMS.
        for (String proveedor : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(proveedor, ubicacion);
        }
        // Logs in with a local LEC account, whose menu shows the classes entry, and opens Class
        // from it.
        Main main = entrarLec();
        menu(main, R.id.action_clases2);
        return siguiente(main, Class.class);
    }

    /** Cámara → Inicio o Cierre → Tomar foto; la cámara escribe una imagen donde se le pidió. Devuelve su Intent. */
    static Intent tomarFoto(Class clase, int tipo) throws Exception {
        menu(clase, R.id.action_camera);
        // The first dialog picks the session type: item 0 gives an Inicio file name and item 1 a
        // Cierre one. Item 0 of the second dialog starts the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(tipo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camara = shadowOf(clase).getNextStartedActivityForResult().intent;
        Uri uri = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI is a content URI, so the test writes the image straight to the matching file
        // under Pictures/Capturas in external storage, named by the URI's last segment.
        File foto = new File(Environment.getExternalStorageDirectory(), "Pictures/Capturas/" + uri.getLastPathSegment());
        try (FileOutputStream salida = new FileOutputStream(foto)) {
            // A 40 by 30 bitmap; the width is what the first test checks on the ImageView.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
        shadowOf(clase).receiveResult(camara, Activity.RESULT_OK, null);
        return camara;
    }

    static String nombre(Intent camara) {
        return ((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
    }

    /**
     * Checks the capture action, the app's FileProvider authority, the control_timestamp_type file
     * name, the preview bitmap, and that saving becomes enabled.
     */
    @Test
    public void laCamaraRecibeUnaUriDelProveedorYLaFotoSeMuestra() throws Exception {
        Class clase = clase();
        Intent camara = tomarFoto(clase, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Uri uri = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", uri.getScheme());
        assertEquals("com.daldato.app5sjc.provider", uri.getAuthority());
        assertTrue(nombre(camara), nombre(camara).matches(LEC + "_\\d{14}_Inicio\\.jpg"));
        ImageView imagen = clase.findViewById(R.id.imageView);
        assertEquals(40, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
        assertTrue(clase.findViewById(R.id.guardarFoto).isEnabled());
    }

    /**
     * Picks Inicio and the camera, then returns RESULT_CANCELED; the save button must stay
     * disabled.
     */
    @Test
    public void siSeCancelaLaCamaraNoHayNadaQueGuardar() throws Exception {
        Class clase = clase();
        menu(clase, R.id.action_camera);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(clase).receiveResult(shadowOf(clase).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(clase.findViewById(R.id.guardarFoto).isEnabled());
    }

    /**
     * The first Cierre upload goes online after a ping, so tocarConPing checks that no dialog
     * opens before the looper runs. A second Cierre is rejected by the server, and online saves
     * leave Fotos empty.
     */
    @Test
    public void guardarEnLineaSubeLaFotoYUnaSegundaDelMismoTipoSeRechaza() throws Exception {
        Class clase = clase();
        tomarFoto(clase, 1);
        assertEquals("La asistencia se ha registrado correctamente.",
                esperarDialogo(() -> tocarConPing(clase.findViewById(R.id.guardarFoto))));
        aceptar();
        tomarFoto(clase, 1);
        assertEquals("Ya existe un registro con esa fecha y tipo de sesión.",
                esperarDialogo(() -> clase.findViewById(R.id.guardarFoto).performClick()));
        assertEquals(0, contar("SELECT * FROM Fotos"));
    }

    /** Guarda la foto sin poder subirla: queda en Fotos con carga L y sale el SMS al contacto. */
    private void guardarLocal(Class clase) throws Exception {
        // The row must hold the control number, the file name, latitude 19.5 as text and carga
        // "L". The SMS goes to the contact stored by cuentaLocal, with the coordinates, the period
        // value and the file name in its text.
        String nombre = nombre(tomarFoto(clase, 0));
        assertEquals(LOCAL, esperarDialogo(() -> clase.findViewById(R.id.guardarFoto).performClick()));
        assertEquals(1, contar("SELECT * FROM Fotos WHERE numero_control = ? AND nombre_foto = ? AND latitud = ? AND carga = ?",
                LEC, nombre, "19.5", "L"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5500000000", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().contains("Latitud:19.5 Longitud:-99.75 Datos:2026-2027 " + nombre));
    }

    /**
     * Without active network info the upload is not attempted.
     */
    @Test
    public void sinRedActivaSeGuardaLocalmente() throws Exception {
        Class clase = clase();
        sinRed();
        guardarLocal(clase);
    }

    /**
     * The network is active and the server is up; only the ping check fails.
     */
    @Test
    public void sinRespuestaAlPingSeGuardaLocalmente() throws Exception {
        Class clase = clase();
        System.setProperty("app5sjc.ping", "");  // ping sin destino: falla
        guardarLocal(clase);
    }

    /**
     * Network and ping succeed, but the request itself cannot connect.
     */
    @Test
    public void conElServidorCaidoSeGuardaLocalmente() throws Exception {
        Class clase = clase();
        servidor.stop(0);
        guardarLocal(clase);
    }

    /**
     * The server answers 200 with an HTML page, so the reply cannot be parsed as JSON.
     */
    @Test
    public void unaRespuestaQueNoEsJsonSeGuardaLocalmente() throws Exception {
        Class clase = clase();
        servidorSinJson();
        guardarLocal(clase);
    }

    /**
     * Pendientes lists only the figure's own local photos, so the ECA photo is left out. Position
     * 0 holds the Inicio file even though it was inserted after the Cierre one, so the order is
     * not insertion order.
     */
    @Test
    public void pendientesListaLasFotosDeLaFiguraOLaVistaVacia() throws Exception {
        Class clase = clase();
        menu(clase, R.id.action_historial);
        Pendientes vacia = siguiente(clase, Pendientes.class);
        assertEquals(View.VISIBLE, vacia.findViewById(R.id.empty).getVisibility());

        SQLiteDataBaseHelper admin = new SQLiteDataBaseHelper(RuntimeEnvironment.getApplication());
        admin.addFoto(LEC, LEC + "_20261202080000_Cierre.jpg", "19.5", "-99.75", "2026-2027", "L");
        admin.addFoto(LEC, LEC + "_20261201080000_Inicio.jpg", "19.5", "-99.75", "2026-2027", "L");
        admin.addFoto(ECA, ECA + "_20261201080000_Inicio.jpg", "19.5", "-99.75", "2026-2027", "L");
        menu(clase, R.id.action_historial);
        RecyclerView lista = siguiente(clase, Pendientes.class).findViewById(R.id.listView);
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Fotografía: " + LEC + "_20261201080000_Inicio.jpg", texto(lista.findViewHolderForAdapterPosition(0).itemView, R.id.nombre));
    }
}
