package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;
import com.daldato.app5sjc.Volley.VolleySingleton;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/** Arranca el servidor sustituto en esta máquina y apunta a él las peticiones y el ping de la App. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    // Figuras de stubs/servidor.tsv
    static final String LEC = "12345678", LEC_CURP = "GOMA900101MMCMRN01";
    static final String LEC_SIN_SERVICIO = "23456789", LEC_SIN_SERVICIO_CURP = "LOPJ950505HMCPRS02";
    static final String ECA = "34567890", ECA_CURP = "RUIM880808MMCZRR03";

    protected HttpServer servidor;

    @Before
    public void arrancarServidor() throws Exception {
        servidor = StandInServer.start(0, Paths.get("stubs/servidor.tsv"));
        System.setProperty(VolleySingleton.SERVIDOR, "http://localhost:" + servidor.getAddress().getPort());
        System.setProperty("app5sjc.ping", "localhost");
    }

    @After
    public void pararServidor() {
        servidor.stop(0);
    }

    /** Corre el looper principal hasta que se cumple la condición (las respuestas de Volley llegan por él). */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            assertTrue("tiempo agotado", System.currentTimeMillis() < limite);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void escribir(Activity activity, int id, String texto) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(texto);
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** La pantalla que la actividad pidió abrir, creada con el Intent que le dio. */
    static <T extends Activity> T siguiente(Activity activity, java.lang.Class<T> pantalla) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** El texto de message (o info) del último diálogo mostrado. */
    static String dialogo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.message);
        return (message != null ? message : (TextView) dialog.findViewById(R.id.info)).getText().toString();
    }

    /** Corre la acción y espera un diálogo nuevo de la App (no el de progreso); devuelve su texto. */
    static String esperarDialogo(Runnable accion) throws InterruptedException {
        final Dialog antes = ShadowDialog.getLatestDialog();
        accion.run();
        esperar(() -> ShadowDialog.getLatestDialog() != antes && (ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.info) != null));
        return dialogo();
    }

    /** Toca un botón que hace ping: el ping corre fuera del hilo principal, así que nada se abre antes de que corra el looper. */
    static void tocarConPing(View boton) {
        Dialog antes = ShadowDialog.getLatestDialog();
        boton.performClick();
        assertSame("la pantalla esperó al ping", antes, ShadowDialog.getLatestDialog());
    }

    static void aceptar() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
    }

    /** Toca una opción visible del menú de la Toolbar, como la toca el usuario. */
    static void menu(Activity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    /** La pantalla de inicio, ya pedidos los permisos que pide al abrir. */
    static Login login() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());
        return login;
    }

    /** Llena control, CURP y contraseña y toca "Iniciar sesión". */
    static void ingresar(Login login, String control, String curp, String contrasena) {
        escribir(login, R.id.etControl, control);
        escribir(login, R.id.etCurp, curp);
        escribir(login, R.id.etContrasena, contrasena);
        login.findViewById(R.id.btnLogin).performClick();
    }

    static Main entrar(Login login, String control, String curp, String contrasena) {
        ingresar(login, control, curp, contrasena);
        Main main = siguiente(login, Main.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Una cuenta local, puesta con los métodos de SQLiteDataBaseHelper como la guarda la descarga. */
    static void cuentaLocal(String control, String curp, String idFigura, String figura, String servicio) {
        SQLiteDataBaseHelper admin = new SQLiteDataBaseHelper(RuntimeEnvironment.getApplication());
        admin.addUser(control, curp, "ana@correo.mx", "1234");
        admin.addInfo(control, curp, "Ana", "Gómez", "Martínez", "2026-2027", idFigura, figura,
                "Preescolar comunitario", servicio, "15", "México", "014", "Atlacomulco", "0023", "San Juan",
                "Hidalgo", "12", "null", "Centro", "0001", "Atlacomulco de Fabela", "014", "Atlacomulco",
                "15", "México", "50450", "Bachillerato", "Concluido");
        admin.addContacto("5500000000");
    }

    static Main entrarLec() {
        cuentaLocal(LEC, LEC_CURP, "LEC", "Líder para la Educación Comunitaria", "15KJN0001A");
        return entrar(login(), LEC, LEC_CURP, "1234");
    }

    static int contar(String sql, String... args) {
        Cursor c = new SQLiteDataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Crea una cuenta en el servidor sustituto, como lo haría otro teléfono. */
    void cuentaEnServidor(String control, String curp, String correo, String contrasena) throws Exception {
        alServidor("register.php", "control=" + control + "&curp=" + curp + "&correo=" + URLEncoder.encode(correo, "UTF-8")
                + "&contrasena=" + contrasena);
    }

    void alServidor(String php, String campos) throws Exception {
        HttpURLConnection conexion = (HttpURLConnection) new URL("http://localhost:" + servidor.getAddress().getPort()
                + "/AppFigurasEducativas/" + php).openConnection();
        conexion.setDoOutput(true);
        try (OutputStream salida = conexion.getOutputStream()) {
            salida.write(campos.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(conexion.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true"));
    }

    /** Cambia el servidor sustituto por uno que a todo responde con una página que no es JSON. */
    void servidorSinJson() throws IOException {
        servidor.stop(0);
        servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servidor.createContext("/", intercambio -> {
            byte[] pagina = "<html>Error interno</html>".getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(200, pagina.length);
            intercambio.getResponseBody().write(pagina);
            intercambio.close();
        });
        servidor.start();
        System.setProperty(VolleySingleton.SERVIDOR, "http://localhost:" + servidor.getAddress().getPort());
    }

    static void sinRed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
