/*
 * Groups the SQLite column names, as string constants, into one nested interface per table.
 * SQLiteDataBaseHelper uses the same constants in its CREATE TABLE statements, as ContentValues
 * keys and in query selections, so a constant changed here changes every one of those places
 * together. Renaming a column only affects databases created afterwards, because onCreate runs
 * once per database file. The interfaces are package-private, so only classes in this package can
 * reference them.
 */
package com.daldato.app5sjc.SQLiteDataBase;

import com.daldato.app5sjc.Main;

public class ContractFiguras {

    /**
     * Receives a Main but keeps nothing; every member is an interface constant, so no instance is
     * needed to use the names.
     */
    public ContractFiguras(Main mainActivity) {}

    /**
     * Columns of the Usuarios table: checkUser matches on NUMERO_CONTROL, CURP and CONTRASENA
     * together, and checkAccount matches on the first two.
     */
    interface ColumnasUsuarios {
        String NUMERO_CONTROL     = "numero_control";
        String CURP               = "curp";
        String CORREO_ELECTRONICO = "correo_electronico";
        String CONTRASENA         = "contrasena";
    }

    /**
     * Declares the 29 Figuras columns in the order onCreate creates them and addInfo fills them;
     * NUMERO_CONTROL is the primary key, so a second row with the same value is rejected.
     */
    interface ColumnasFiguras {
        String NUMERO_CONTROL     = "numero_control";
        String CURP               = "curp";
        String NOMBRE             = "nombre";
        String APELLIDO_PATERNO   = "apellido_paterno";
        String APELLIDO_MATERNO   = "apellido_materno";

        String CICLO_ESCOLAR      = "ciclo_escolar";
        String ID_FIGURA          = "id_figura";
        String NOMBRE_FIGURA      = "nombre_figura";
        String PROGRAMA           = "programa";
        String ID_SERVICIO        = "id_servicio";

        String ID_ESTADO_SERVICIO         = "id_estado_servicio";
        String ESTADO_SERVICIO            = "estado_servicio";
        String ID_MUNICIPIO_SERVICIO      = "id_municipio_servicio";
        String MUNICIPIO_SERVICIO         = "municipio_servicio";
        String ID_LOCALIDAD_SERVICIO      = "id_localidad_servicio";
        String LOCALIDAD_SERVICIO         = "localidad_servicio";

        String CALLE_DOMICILIO            = "calle_domicilio";
        String NUMERO_EXTERIOR            = "numero_exterior";
        String NUMERO_INTERIOR            = "numero_interior";
        String COLONIA_DOMICILIO          = "colonia_domicilio";
        String ID_LOCALIDAD_DOMICILIO     = "id_localidad_domicilio";
        String LOCALIDAD_DOMICILIO        = "localidad_domicilio";
        String ID_MUNICIPIO_DOMICILIO     = "id_municipio_domicilio";
        String MUNICIPIO_DOMICILIO        = "municipio_domicilio";
        String ID_ESTADO_DOMICILIO        = "id_estado_domicilio";
        String ESTADO_DOMICILIO           = "estado_domicilio";
        String CODIGO_DOMICILIO           = "codigo_domicilio";
        String NIVEL_EDUCATIVO            = "nivel_educativo";
        String SUBNIVEL_EDUCATIVO         = "subnivel_educativo";
    }

    /**
     * ID_CONTROL, not ID_CENTRO, is the Alumnos primary key, so many rows may share one ID_CENTRO.
     */
    interface ColumnasAlumnos {
        String ID_CENTRO                  = "id_centro";
        String ID_CONTROL                 = "id_control";
        String CURP_ALUMNO                = "curp_alumno";
        String NOMBRE_ALUMNO              = "nombre_alumno";
        String APELLIDO_PATERNO_ALUMNO    = "apellido_paterno_alumno";
        String APELLIDO_MATERNO_ALUMNO    = "apellido_materno_alumno";
        String NIVEL                      = "nivel";
        String CICLOS                     = "ciclos";
    }

    /**
     * NOMBRE_FOTO is the primary key, so one NUMERO_CONTROL can own many photo rows, but each
     * photo name is stored only once.
     */
    interface ColumnasFotos {
        String NUMERO_CONTROL             = "numero_control";
        String NOMBRE_FOTO                = "nombre_foto";
        String LATITUD                    = "latitud";
        String LONGITUD                   = "longitud";
        String CICLO_ESCOLAR              = "ciclo_escolar";
        String CARGA                      = "carga";
    }

    /**
     * Keyed by NUMERO_CONTROL; in the helper only deletePerfil reads or changes this table.
     */
    interface ColumnasPerfil {
        String NUMERO_CONTROL             = "numero_control";
        String CORREO_ELECTRONICO         = "correo_electronico";
        String CONTRASENA                 = "contrasena";
    }

    /**
     * NUMERO is the only column and has no key or unique constraint, so the same number can be
     * stored more than once.
     */
    interface ColumnasContacto {
        String NUMERO                     = "numero";
    }
}
