package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/** Trabajo 15: al volver la red se suben las fotos pendientes y se actualizan los datos locales. */
public class SincronizacionTest extends PruebaApp {

    @Test
    public void alVolverLaRedSeSubenLasPendientesYSeActualizanLosDatos() throws Exception {
        String nueva = LEC + "_20261201080000_Inicio.jpg", yaEnServidor = LEC + "_20261201170000_Cierre.jpg";
        cuentaEnServidor(LEC, LEC_CURP, "nueva@correo.mx", "4321");
        alServidor("uploadAssistance.php", "nombre=" + LEC + "_20261201160000_Cierre.jpg&imagen=0");
        // En el teléfono: datos viejos y dos fotos pendientes
        cuentaLocal(LEC, LEC_CURP, "LEC", "Líder para la Educación Comunitaria", "15KJN0001A");
        SQLiteDataBaseHelper admin = new SQLiteDataBaseHelper(RuntimeEnvironment.getApplication());
        admin.addAlumno("15KJN0001A", "A0001", "SAHL200303HMCNRS04", "Luisito", "Sánchez", "Hernández", "Preescolar", "0");
        admin.addAlumno("15KJN0001A", "A0009", "BAJA000000HMCXXX09", "Baja", "De", "Servicio", "Preescolar", "1");
        admin.addFoto(LEC, nueva, "19.5", "-99.75", "2026-2027", "L");
        admin.addFoto(LEC, yaEnServidor, "19.5", "-99.75", "2026-2027", "L");

        login();
        // Los hilos que escriben el estado de la red, que sale después del ping
        Set<Thread> hilos = ConcurrentHashMap.newKeySet();
        PrintStream salida = ShadowLog.stream;
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String linea) {
                if (linea.contains("Status")) {
                    hilos.add(Thread.currentThread());
                }
            }
        };
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        esperar(() -> contar("SELECT * FROM Fotos") == 0
                && contar("SELECT * FROM Alumnos WHERE id_centro = ?", "15KJN0001A") == 2
                && contar("SELECT * FROM Alumnos WHERE nombre_alumno = ?", "Luis") == 1
                && contar("SELECT * FROM Usuarios WHERE correo_electronico = ? AND contrasena = ?", "nueva@correo.mx", "4321") == 1);
        assertEquals(1, contar("SELECT * FROM Contacto WHERE numero = ?", "5512345678"));
        assertEquals(1, contar("SELECT * FROM Figuras WHERE localidad_servicio = ?", "San Juan de los Jarros"));
        assertEquals(1, contar("SELECT * FROM Alumnos WHERE nombre_alumno = ?", "Elena"));
        ShadowLog.stream = salida;
        assertEquals(1, hilos.size());
        assertFalse("el ping corrió en el hilo principal", hilos.contains(Looper.getMainLooper().getThread()));
    }

    @Test
    public void lasFotosSeLeenDondeClaseLasGuardaYUnaDanadaNoDetieneLasDemas() throws Exception {
        String danada = LEC + "_20261201080000_Inicio.jpg", buena = LEC + "_20261201170000_Cierre.jpg";
        ShadowBitmapFactory.setAllowInvalidImageData(false);  // como en un teléfono: lo que no es imagen no se decodifica
        File carpeta = new File(Environment.getExternalStorageDirectory(), "Pictures/Capturas");
        assertTrue(carpeta.mkdirs());
        Files.write(new File(carpeta, danada).toPath(), "no es una imagen".getBytes(StandardCharsets.UTF_8));
        try (FileOutputStream salida = new FileOutputStream(new File(carpeta, buena))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
        SQLiteDataBaseHelper admin = new SQLiteDataBaseHelper(RuntimeEnvironment.getApplication());
        admin.addFoto(LEC, danada, "19.5", "-99.75", "2026-2027", "L");
        admin.addFoto(LEC, buena, "19.5", "-99.75", "2026-2027", "L");

        login();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        esperar(() -> contar("SELECT * FROM Fotos") == 0);
        // La dañada se envía como una que no existe; la buena, con su imagen
        assertEquals(Arrays.asList("no", "si"),
                ShadowLog.getLogsForTag("Foto existe").stream().map(log -> log.msg).collect(Collectors.toList()));
    }
}
