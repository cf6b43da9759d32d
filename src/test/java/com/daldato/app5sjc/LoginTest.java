package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

public class LoginTest extends PruebaApp {

    @Test
    public void unaCuentaLocalAbreMainConLosDatosDeLaFigura() {
        Main main = entrarLec();
        assertEquals("Ana Gómez Martínez", texto(main, R.id.tvNombre));
        assertEquals("LEC - Líder para la Educación Comunitaria", texto(main, R.id.tvFigura));
        assertEquals("- Clave: 15KJN0001A", texto(main, R.id.tvClave));
    }
}
