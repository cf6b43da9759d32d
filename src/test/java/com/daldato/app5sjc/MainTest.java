/*
 * Checks Main and the screens it opens from the toolbar menu, using local accounts stored through
 * SQLiteDataBaseHelper. The first test varies the figure type and service to see which menu
 * entries and labels appear. The others open Datos, Alumnos and Perfil and read their labels. The
 * last covers the about dialog and both ways of logging out.
 */
package com.daldato.app5sjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Trabajos 5 (Main y su menú), 6 (Datos), 7 (Alumnos), 8 (Perfil) y 10 (Acerca de y cerrar sesión). */
public class MainTest extends PruebaApp {

    @Test
    public void alumnosYClasesSoloParaUnLecConServicio() {
        Main lec = entrarLec();
        assertMenu(lec, true);
        assertEquals(View.VISIBLE, lec.findViewById(R.id.tvServicio).getVisibility());

        // The service is stored as the text "null", which hides the student and class entries
        // along with the service and locality labels.
        cuentaLocal(LEC_SIN_SERVICIO, LEC_SIN_SERVICIO_CURP, "LEC", "Líder para la Educación Comunitaria", "null");
        Main sinServicio = entrar(login(), LEC_SIN_SERVICIO, LEC_SIN_SERVICIO_CURP, "1234");
        assertMenu(sinServicio, false);
        assertEquals(View.GONE, sinServicio.findViewById(R.id.tvServicio).getVisibility());
        assertEquals(View.GONE, sinServicio.findViewById(R.id.tvLocalidad).getVisibility());

        // An ECA figure with a service keeps the service label but still loses the LEC-only menu
        // entries.
        cuentaLocal(ECA, ECA_CURP, "ECA", "Educador Comunitario de Acompañamiento", "15KTV0002B");
        Main otra = entrar(login(), ECA, ECA_CURP, "1234");
        assertMenu(otra, false);
        assertEquals(View.VISIBLE, otra.findViewById(R.id.tvServicio).getVisibility());
    }

    /**
     * The four student and class entries must all match visibles; Datos and Historial must show in
     * every case.
     */
    private static void assertMenu(Main main, boolean visibles) {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[]{R.id.action_alumnos1, R.id.action_alumnos2, R.id.action_clases1, R.id.action_clases2}) {
            assertEquals(visibles, menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.action_datos2).isVisible());
        assertTrue(menu.findItem(R.id.action_historial).isVisible());
    }

    @Test
    public void datosMuestraDomicilioYEscolaridad() {
        Main main = entrarLec();
        menu(main, R.id.action_datos2);
        Data data = siguiente(main, Data.class);
        assertEquals("Nombre: Ana Gómez Martínez", texto(data, R.id.txNombre));
        assertEquals("Calle: Hidalgo", texto(data, R.id.txCalle));
        // The account stores the interior number as the text "null", and this screen shows it as
        // an empty value.
        assertEquals("Núm. Interior: ", texto(data, R.id.txInt));
        assertEquals("Localidad: 0001 - Atlacomulco de Fabela", texto(data, R.id.txLocalidad));
        assertEquals("Código postal: 50450", texto(data, R.id.txCodigo));
        assertEquals("Nivel educativo: Bachillerato", texto(data, R.id.txNivel));
    }

    @Test
    public void alumnosMuestraLosDelServicioOLaVistaVacia() {
        Main main = entrarLec();
        // Before any student is stored, the list is hidden and the empty view is shown.
        menu(main, R.id.action_alumnos1);
        Alumnos vacia = siguiente(main, Alumnos.class);
        assertEquals(View.VISIBLE, vacia.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, vacia.findViewById(R.id.list_item).getVisibility());

        // Two students belong to the LEC's service id and one to another, so the count is 2 and
        // position 0 is the first one inserted for that service.
        SQLiteDataBaseHelper admin = new SQLiteDataBaseHelper(RuntimeEnvironment.getApplication());
        admin.addAlumno("15KJN0001A", "A0001", "SAHL200303HMCNRS04", "Luis", "Sánchez", "Hernández", "Preescolar", "1");
        admin.addAlumno("15KJN0001A", "A0002", "TOVE210707MMCRLL05", "Elena", "Torres", "Vela", "Preescolar", "2");
        admin.addAlumno("15KTV0002B", "A0003", "CAPJ100909HMCRRN06", "Juan", "Castro", "Pardo", "Secundaria", "1");
        menu(main, R.id.action_alumnos1);
        Alumnos alumnos = siguiente(main, Alumnos.class);
        assertEquals("Total de alumnos: 2", texto(alumnos, R.id.totalAlumnos));
        assertEquals(View.GONE, alumnos.findViewById(R.id.empty).getVisibility());
        RecyclerView lista = alumnos.findViewById(R.id.list_item);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Nombre: Luis Sánchez Hernández", texto(lista.findViewHolderForAdapterPosition(0).itemView, R.id.etNombre));
    }

    /**
     * Profile shows the name, email and password as stored by cuentaLocal.
     */
    @Test
    public void perfilMuestraNombreCorreoYContrasena() {
        Main main = entrarLec();
        menu(main, R.id.action_perfil);
        Perfil perfil = siguiente(main, Perfil.class);
        assertEquals("Nombre: Ana Gómez Martínez", texto(perfil, R.id.tvNombre));
        assertEquals("ana@correo.mx", texto(perfil, R.id.tvEmail));
        assertEquals("1234", texto(perfil, R.id.tvPassword));
    }

    @Test
    public void acercaDeYCerrarSesion() {
        Main main = entrarLec();
        menu(main, R.id.action_info);
        // The about dialog closes through its accept button.
        Dialog acerca = ShadowDialog.getLatestDialog();
        assertTrue(acerca.isShowing());
        aceptar();
        assertFalse(acerca.isShowing());

        // Back in Main asks for logout confirmation. Cancel keeps the activity, while the menu
        // entry followed by accept finishes it.
        main.onBackPressed();
        assertEquals("¿Esta seguro que quiere cerrar sesión en la aplicación?", dialogo());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelar).performClick();
        assertFalse(main.isFinishing());

        menu(main, R.id.action_cerrar);
        assertEquals("¿Esta seguro que quiere cerrar sesión en la aplicación?", dialogo());
        aceptar();
        assertTrue(main.isFinishing());
    }
}
