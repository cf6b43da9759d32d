/*
 * Immutable wrapper of one string, nombre, read only through getNombre.
 */
package com.daldato.app5sjc.Modelos;

public class Photos {

    private String nombre;

    public Photos(String nombre) {
        this.nombre = nombre;

    }

    public String getNombre() {
        return nombre;
    }
}
