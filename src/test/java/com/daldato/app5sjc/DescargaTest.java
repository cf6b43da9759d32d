/*
 * Covers downloading a figure from the server at login. An account is registered on the server
 * first, then Login offers the download. Each test checks either the stored tables and Main, or
 * the dialog shown when the network, the ping or the request fails.
 */
package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Trabajo 2: descargar la figura del servidor al entrar. */
public class DescargaTest extends PruebaApp {

    /** Entra con datos que no están en el teléfono y acepta descargarlos; devuelve el texto que queda. */
    private String descargar(Login login, String contrasena) throws InterruptedException {
        // Fills the form for the LEC figure, accepts the download offer and returns the text of
        // the next app dialog.
        ingresar(login, LEC, LEC_CURP, contrasena);
        return esperarDialogo(PruebaApp::aceptar);
    }

    /**
     * Uses tocarConPing because the accept button pings first. After the download, Main shows the
     * server's data, and the user, figure, two students and contact rows are in SQLite, which lets
     * the same account enter later without network.
     */
    @Test
    public void laCuentaDelServidorAbreMainYSeGuardaEnElTelefono() throws Exception {
        cuentaEnServidor(LEC, LEC_CURP, "ana@correo.mx", "1234");
        Login login = login();
        ingresar(login, LEC, LEC_CURP, "1234");
        tocarConPing(ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar));
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);

        Main main = siguiente(login, Main.class);
        assertEquals("Ana Gómez Martínez", texto(main, R.id.tvNombre));
        assertEquals("- Localidad: 0023 - San Juan de los Jarros", texto(main, R.id.tvLocalidad));
        assertEquals(1, contar("SELECT * FROM Usuarios WHERE numero_control = ? AND correo_electronico = ?", LEC, "ana@correo.mx"));
        assertEquals(1, contar("SELECT * FROM Figuras WHERE numero_control = ? AND id_servicio = ?", LEC, "15KJN0001A"));
        assertEquals(2, contar("SELECT * FROM Alumnos WHERE id_centro = ?", "15KJN0001A"));
        assertEquals(1, contar("SELECT * FROM Contacto WHERE numero = ?", "5512345678"));
        // Ya guardada, la misma cuenta entra sin red
        sinRed();
        assertEquals("Ana Gómez Martínez", texto(entrar(login(), LEC, LEC_CURP, "1234"), R.id.tvNombre));
    }

    /**
     * A wrong password returns the server's message with its bold label reduced to plain text; no
     * screen opens and nothing is stored.
     */
    @Test
    public void unaContrasenaIncorrectaMuestraElMensajeDelServidor() throws Exception {
        cuentaEnServidor(LEC, LEC_CURP, "ana@correo.mx", "1234");
        Login login = login();
        assertEquals("Error: Número de control, CURP o contraseña incorrectos.", descargar(login, "9999"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, contar("SELECT * FROM Usuarios"));
    }

    /**
     * The server is stopped too, showing that this message comes from the network check rather
     * than a failed request.
     */
    @Test
    public void sinRedActivaNoSeEnviaNada() throws Exception {
        sinRed();
        servidor.stop(0);
        assertEquals("Esta acción requiere una conexión wifi o red de datos.", descargar(login(), "1234"));
    }

    /**
     * The network is active but the ping fails, which gives a different message from the
     * no-network case.
     */
    @Test
    public void sinRespuestaAlPingNoSeEnviaNada() throws Exception {
        System.setProperty("app5sjc.ping", "");  // ping sin destino: falla
        servidor.stop(0);
        assertEquals("Sin conexión a internet, verifique su conexión wifi o red de datos.", descargar(login(), "1234"));
    }

    @Test
    public void unErrorDeRedMuestraElDialogoDeError() throws Exception {
        servidor.stop(0);
        String texto = descargar(login(), "1234");
        assertTrue(texto, texto.startsWith("Se produjo un error al obtener los datos de la figura."));
    }
}
