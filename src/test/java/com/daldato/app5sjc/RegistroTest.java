package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Trabajo 3: registrar una cuenta. */
public class RegistroTest extends PruebaApp {

    private Register registro() {
        Login login = login();
        login.findViewById(R.id.etCreate).performClick();
        return siguiente(login, Register.class);
    }

    private static void validar(Register registro, String control, String curp) throws InterruptedException {
        escribir(registro, R.id.tvControl, control);
        escribir(registro, R.id.tvCurp, curp);
        tocarConPing(registro.findViewById(R.id.btnValidate));
        esperar(() -> registro.findViewById(R.id.tvNombre).getVisibility() == View.VISIBLE);
    }

    private static void llenar(Register registro) {
        escribir(registro, R.id.tvCorreo, "ana@correo.mx");
        escribir(registro, R.id.tvContrasena, "1234");
    }

    /** Llena correo y contraseña, toca Registrar, confirma y devuelve el diálogo que queda. */
    private static String registrar(Register registro) throws InterruptedException {
        llenar(registro);
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        tocarConPing(registro.findViewById(R.id.btnRegister));
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
        return esperarDialogo(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void validaRegistraYGuardaTodoEnElTelefono() throws Exception {
        Register registro = registro();
        validar(registro, LEC, LEC_CURP);
        assertEquals("Nombre: Ana Gómez Martínez", texto(registro, R.id.tvNombre));
        assertEquals(View.VISIBLE, registro.findViewById(R.id.tvCorreo).getVisibility());
        assertEquals(View.VISIBLE, registro.findViewById(R.id.tvContrasena).getVisibility());

        assertTrue(registrar(registro).endsWith("Ha sido registrado exitosamente."));
        assertEquals(1, contar("SELECT * FROM Usuarios WHERE numero_control = ? AND correo_electronico = ? AND contrasena = ?",
                LEC, "ana@correo.mx", "1234"));
        assertEquals(1, contar("SELECT * FROM Figuras WHERE numero_control = ? AND nombre_figura = ?",
                LEC, "Líder para la Educación Comunitaria"));
        assertEquals(2, contar("SELECT * FROM Alumnos WHERE id_centro = ?", "15KJN0001A"));
        assertEquals(1, contar("SELECT * FROM Contacto WHERE numero = ?", "5512345678"));
        aceptar();
        assertTrue(registro.isFinishing());
    }

    @Test
    public void unaFiguraQueElServidorNoConoceMuestraSuMensaje() throws Exception {
        Register registro = registro();
        validar(registro, "99999999", LEC_CURP);
        assertEquals("Error: No se encontró una figura educativa con ese número de control y CURP.", texto(registro, R.id.tvNombre));
        assertEquals(View.GONE, registro.findViewById(R.id.btnRegister).getVisibility());
    }

    @Test
    public void unaCuentaQueYaEstaEnElTelefonoMuestraElAviso() throws Exception {
        cuentaLocal(LEC, LEC_CURP, "LEC", "Líder para la Educación Comunitaria", "15KJN0001A");
        Register registro = registro();
        validar(registro, LEC, LEC_CURP);
        llenar(registro);
        registro.findViewById(R.id.btnRegister).performClick();
        assertEquals("Ya existe una cuenta de forma local con el número de control: " + LEC, dialogo());
    }

    @Test
    public void unRechazoDelServidorMuestraSuMensaje() throws Exception {
        cuentaEnServidor(LEC, LEC_CURP, "otra@correo.mx", "5678");
        Register registro = registro();
        validar(registro, LEC, LEC_CURP);
        assertEquals("Error: Ya existe una cuenta con ese número de control.", registrar(registro));
        assertEquals(0, contar("SELECT * FROM Usuarios"));
    }

    @Test
    public void unaRespuestaQueNoEsJsonMuestraElDialogoDeError() throws Exception {
        Register registro = registro();
        validar(registro, LEC, LEC_CURP);
        servidorSinJson();
        String texto = registrar(registro);
        assertTrue(texto, texto.startsWith("Se produjo un error al registrar la figura."));
        aceptar();
        assertEquals(0, contar("SELECT * FROM Usuarios"));
        // El formulario vuelve a la validación, que tampoco se queda esperando
        escribir(registro, R.id.tvControl, LEC);
        escribir(registro, R.id.tvCurp, LEC_CURP);
        texto = esperarDialogo(() -> tocarConPing(registro.findViewById(R.id.btnValidate)));
        assertTrue(texto, texto.startsWith("Se produjo un error al procesar los datos."));
        assertTrue(registro.findViewById(R.id.btnValidate).isEnabled());
    }

    @Test
    public void losCamposSeValidanAntesDeLlamarAlServidor() throws Exception {
        Register registro = registro();
        escribir(registro, R.id.tvCurp, LEC_CURP + "X");
        registro.findViewById(R.id.btnValidate).performClick();
        assertEquals("Este campo no puede estar vacío.", String.valueOf(((TextInputLayout) registro.findViewById(R.id.tvControl)).getError()));
        assertEquals("La curp debe constar de 18 caracteres.", String.valueOf(((TextInputLayout) registro.findViewById(R.id.tvCurp)).getError()));

        validar(registro, LEC, LEC_CURP);
        escribir(registro, R.id.tvCorreo, "Ana@correo");
        escribir(registro, R.id.tvContrasena, "123");
        registro.findViewById(R.id.btnRegister).performClick();
        assertEquals("Formato inválido.", String.valueOf(((TextInputLayout) registro.findViewById(R.id.tvCorreo)).getError()));
        assertEquals("Contraseña demasiado corta.", String.valueOf(((TextInputLayout) registro.findViewById(R.id.tvContrasena)).getError()));
        assertEquals(0, contar("SELECT * FROM Usuarios"));
    }

    @Test
    public void unErrorDeRedAlValidarMuestraElDialogoDeError() throws Exception {
        servidor.stop(0);
        Register registro = registro();
        escribir(registro, R.id.tvControl, LEC);
        escribir(registro, R.id.tvCurp, LEC_CURP);
        String texto = esperarDialogo(() -> registro.findViewById(R.id.btnValidate).performClick());
        assertTrue(texto, texto.startsWith("Se produjo un error al procesar los datos."));
        assertTrue(registro.findViewById(R.id.btnValidate).isEnabled());
    }
}
