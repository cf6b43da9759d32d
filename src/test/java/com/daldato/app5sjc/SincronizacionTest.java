package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        esperar(() -> contar("SELECT * FROM Fotos") == 0
                && contar("SELECT * FROM Alumnos WHERE id_centro = ?", "15KJN0001A") == 2
                && contar("SELECT * FROM Alumnos WHERE nombre_alumno = ?", "Luis") == 1
                && contar("SELECT * FROM Usuarios WHERE correo_electronico = ? AND contrasena = ?", "nueva@correo.mx", "4321") == 1);
        assertEquals(1, contar("SELECT * FROM Contacto WHERE numero = ?", "5512345678"));
        assertEquals(1, contar("SELECT * FROM Figuras WHERE localidad_servicio = ?", "San Juan de los Jarros"));
        assertEquals(1, contar("SELECT * FROM Alumnos WHERE nombre_alumno = ?", "Elena"));
    }
}
