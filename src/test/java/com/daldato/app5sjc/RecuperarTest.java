package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

/** Trabajo 4: recuperar la contraseña. */
public class RecuperarTest extends PruebaApp {

    private Recover recuperar(String correo) throws Exception {
        cuentaEnServidor(LEC, LEC_CURP, "ana@correo.mx", "1234");
        Login login = login();
        login.findViewById(R.id.etForget).performClick();
        Recover recover = siguiente(login, Recover.class);
        escribir(recover, R.id.txControl, LEC);
        escribir(recover, R.id.txCorreo, correo);
        return recover;
    }

    @Test
    public void muestraLaContrasenaYCierra() throws Exception {
        Recover recover = recuperar("ana@correo.mx");
        assertEquals("¡Recuperación exitosa! Estimado usuario su contraseña es: 1234",
                esperarDialogo(() -> tocarConPing(recover.findViewById(R.id.btnRecover))));
        aceptar();
        assertTrue(recover.isFinishing());
    }

    @Test
    public void unCorreoQueNoEsDeLaCuentaMuestraElMensajeDelServidor() throws Exception {
        Recover recover = recuperar("otra@correo.mx");
        assertEquals("Error: No existe una cuenta con ese número de control y correo electrónico.",
                esperarDialogo(() -> recover.findViewById(R.id.btnRecover).performClick()));
        aceptar();
        assertFalse(recover.isFinishing());
    }

    @Test
    public void unCorreoConFormatoInvalidoNoLlegaAlServidor() throws Exception {
        Recover recover = recuperar("ana.correo.mx");
        servidor.stop(0);
        recover.findViewById(R.id.btnRecover).performClick();
        assertEquals("Formato inválido.", String.valueOf(((TextInputLayout) recover.findViewById(R.id.txCorreo)).getError()));
        assertTrue(recover.findViewById(R.id.btnRecover).isEnabled());
    }

    @Test
    public void unErrorDeRedMuestraElDialogoDeError() throws Exception {
        Recover recover = recuperar("ana@correo.mx");
        servidor.stop(0);
        String texto = esperarDialogo(() -> recover.findViewById(R.id.btnRecover).performClick());
        assertTrue(texto, texto.startsWith("Se produjo un error al recuperar su contraseña."));
    }
}
