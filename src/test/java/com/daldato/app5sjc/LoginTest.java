/*
 * Checks the Login screen on its own. A local account opens Main, field validation blocks entry,
 * an unknown account offers the download, and two back presses leave.
 */
package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Trabajos 1 (entrar sin red) y 16 (salir de la App). */
public class LoginTest extends PruebaApp {

    @Test
    public void unaCuentaLocalAbreMainConLosDatosDeLaFigura() {
        Main main = entrarLec();
        assertEquals("Ana Gómez Martínez", texto(main, R.id.tvNombre));
        assertEquals("LEC - Líder para la Educación Comunitaria", texto(main, R.id.tvFigura));
        assertEquals("- Clave: 15KJN0001A", texto(main, R.id.tvClave));
    }

    /**
     * A 9-character CURP and a 3-character password fail their length checks, and the empty
     * control fails as empty. A 7-digit control then fails as too short. No activity starts in
     * either pass.
     */
    @Test
    public void camposVaciosOCortosMuestranSusErroresYNoEntra() {
        Login login = login();
        escribir(login, R.id.etCurp, "CURPCORTA");
        escribir(login, R.id.etContrasena, "123");
        login.findViewById(R.id.btnLogin).performClick();

        assertEquals("Este campo no puede estar vacío.", error(login, R.id.etControl));
        assertEquals("La curp debe constar de 18 caracteres.", error(login, R.id.etCurp));
        assertEquals("Contraseña demasiado corta.", error(login, R.id.etContrasena));

        escribir(login, R.id.etControl, "1234567");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("El número de control es demasiado corta.", error(login, R.id.etControl));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Without a local account nothing opens; only the download question is shown.
     */
    @Test
    public void sinCuentaLocalOfreceDescargarLaInformacion() {
        Login login = login();
        ingresar(login, LEC, LEC_CURP, "1234");

        assertTrue(dialogo().contains("¿Desea descargar la información?"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void atrasDosVecesEnDosSegundosSale() {
        Login login = login();
        // The first press only shows the toast; the second, right after, finishes the activity.
        login.onBackPressed();
        assertEquals("Vuelva a presionar para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field with no error fails
     * the comparison.
     */
    private static String error(Login login, int id) {
        return String.valueOf(((TextInputLayout) login.findViewById(id)).getError());
    }
}
