/*
 * Checks the attendance history screen against uploads made from Class. Two online saves appear
 * with their date and type, a figure with none sees the empty view, and a stopped server gives the
 * error dialog.
 */
package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Trabajo 9: el historial de asistencias de la figura, desde el menú de Main. */
public class HistorialTest extends PruebaApp {

    /**
     * Opens Historial from Main's menu and builds it with the intent Main started.
     */
    private static Historial historial(Main main) {
        menu(main, R.id.action_historial);
        return siguiente(main, Historial.class);
    }

    @Test
    public void listaLasAsistenciasSubidasDesdeClases() throws Exception {
        // Inicio, then Cierre, are uploaded online; the second dialog is left open, since only its
        // arrival matters.
        Class clase = ClaseTest.clase();
        String inicio = ClaseTest.nombre(ClaseTest.tomarFoto(clase, 0));
        esperarDialogo(() -> clase.findViewById(R.id.guardarFoto).performClick());
        aceptar();
        ClaseTest.tomarFoto(clase, 1);
        esperarDialogo(() -> clase.findViewById(R.id.guardarFoto).performClick());

        Main main = entrar(login(), LEC, LEC_CURP, "1234");
        RecyclerView lista = historial(main).findViewById(R.id.listView);
        // The adapter is set only after the reply is parsed, so waiting for it means the list is
        // filled.
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getItemCount());
        // Measuring and laying out create the view holders that findViewHolderForAdapterPosition
        // returns.
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        View primera = lista.findViewHolderForAdapterPosition(0).itemView;
        // <control>_yyyyMMddHHmmss_Inicio.jpg -> yyyy-MM-dd HH:mm:ss
        String f = inicio.substring(LEC.length() + 1, LEC.length() + 15);
        // For the eight-digit LEC control, f holds characters 9 to 22 of the name: the 14 digits
        // after the first underscore, regrouped here into date and time.
        assertEquals("Fecha: " + f.substring(0, 4) + "-" + f.substring(4, 6) + "-" + f.substring(6, 8) + " "
                + f.substring(8, 10) + ":" + f.substring(10, 12) + ":" + f.substring(12), texto(primera, R.id.fecha));
        assertEquals("Tipo: Inicio", texto(primera, R.id.tipo));
        assertEquals("Tipo: Cierre", texto(lista.findViewHolderForAdapterPosition(1).itemView, R.id.tipo));
    }

    @Test
    public void sinAsistenciasMuestraLaVistaVacia() throws Exception {
        Historial historial = historial(entrarLec());
        esperar(() -> historial.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, historial.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void unErrorDeRedMuestraElDialogoDeError() throws Exception {
        servidor.stop(0);
        Main main = entrarLec();
        String texto = esperarDialogo(() -> historial(main));
        assertTrue(texto, texto.startsWith("Se produjo un error al obtener el historial de asistencias"));
    }
}
