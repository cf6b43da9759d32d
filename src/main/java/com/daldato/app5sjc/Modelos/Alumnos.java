/*
 * Immutable holder of five strings fixed by the constructor and read through getters; with no
 * setters, changing a value means creating a new instance.
 */
package com.daldato.app5sjc.Modelos;

public class Alumnos {

    private String Control;
    private String Curp;
    private String Nombre;
    private String Nivel;
    private String Ciclos;

    /**
     * Arguments are all positional strings, so swapping two of them still compiles without error.
     */
    public Alumnos(String control, String curp, String nombre, String nivel, String ciclos) {
        Control = control;
        Curp = curp;
        Nombre = nombre;
        Nivel = nivel;
        Ciclos = ciclos;
    }

    public String getControl() {
        return Control;
    }

    public String getCurp() {
        return Curp;
    }

    public String getNombre() {
        return Nombre;
    }

    public String getNivel() {
        return Nivel;
    }

    public String getCiclos() {
        return Ciclos;
    }

}
