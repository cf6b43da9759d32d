/*
 * Immutable pair of strings, Fecha and Tipo, set by the constructor and exposed only through
 * getters.
 */
package com.daldato.app5sjc.Modelos;

public class Asistencias {

    private String Fecha;
    private String Tipo;

    public Asistencias(String fecha, String tipo) {
        Fecha = fecha;
        Tipo = tipo;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getTipo() {
        return Tipo;
    }

}
