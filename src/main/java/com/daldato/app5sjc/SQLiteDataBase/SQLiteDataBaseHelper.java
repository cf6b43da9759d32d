/*
 * Owns the local SQLite database. SQLiteOpenHelper creates the file on first access, onCreate
 * builds six tables from the ContractFiguras names, and onOpen turns on foreign-key enforcement
 * for writable connections. Each public method opens the database, runs one insert, delete or
 * counting query, and closes it again before returning. Callers therefore need no open or close
 * sequence, but two calls never share one transaction. Raising DATABASE_VERSION runs onUpgrade,
 * which drops and recreates every table and erases all stored rows.
 */
package com.daldato.app5sjc.SQLiteDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class SQLiteDataBaseHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper; changing it makes the app open a new, empty database
     * instead of the existing file.
     */
    public static final String DATABASE_NAME = "5SJC";//Nombre de la base de datos local
    /**
     * Compared with the version stored in the file when it opens; any increase runs onUpgrade,
     * which wipes all tables.
     */
    private static final int DATABASE_VERSION = 1;

    /**Definición de las diferentes tablas en la base de datos*/
    interface Tablas {
        /**
         * Table names are concatenated unescaped into both DDL and query calls, so they must stay
         * plain SQL identifiers.
         */
        String FIGURAS  = "Figuras";
        String ALUMNOS  = "Alumnos";
        String FOTOS    = "Fotos";
        String PERFIL   = "Perfil";
        String CONTACTO = "Contacto";
        String USUARIOS = "Usuarios";
    }

    /**
     * A null CursorFactory gives the default cursor; the file and its tables are only created on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public SQLiteDataBaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Enable foreign key constraints
        if (!db.isReadOnly()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                db.setForeignKeyConstraintsEnabled(true);
            } else {
                db.execSQL("PRAGMA foreign_keys = ON");
            }
        }
    }

    //Creación de las tablas
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Creación de la de datos (tabla)
        String CREAR_TABLA_USUARIOS = ("CREATE TABLE " +  Tablas.USUARIOS + "("
                + ContractFiguras.ColumnasUsuarios.NUMERO_CONTROL           + " TEXT PRIMARY KEY,"
                + ContractFiguras.ColumnasUsuarios.CURP                     + " TEXT, "
                + ContractFiguras.ColumnasUsuarios.CORREO_ELECTRONICO       + " TEXT, "
                + ContractFiguras.ColumnasUsuarios.CONTRASENA               + " TEXT );");
        // SQLiteOpenHelper wraps onCreate in a transaction, so if any CREATE below fails, none of
        // the six tables remain. Usuarios is keyed by numero_control, which is why addUser fails
        // for a number that already exists.
        db.execSQL(CREAR_TABLA_USUARIOS);


        // Figuras has 29 TEXT columns keyed by numero_control; ids, postal code and address
        // numbers are all stored as text, so comparisons on them are string comparisons.
        String CREAR_TABLA_FIGURAS = ("CREATE TABLE " +  Tablas.FIGURAS + "("
                + ContractFiguras.ColumnasFiguras.NUMERO_CONTROL            + " TEXT PRIMARY KEY, "
                + ContractFiguras.ColumnasFiguras.CURP                      + " TEXT, "
                + ContractFiguras.ColumnasFiguras.NOMBRE                    + " TEXT, "
                + ContractFiguras.ColumnasFiguras.APELLIDO_PATERNO          + " TEXT, "
                + ContractFiguras.ColumnasFiguras.APELLIDO_MATERNO          + " TEXT, "
                + ContractFiguras.ColumnasFiguras.CICLO_ESCOLAR             + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ID_FIGURA                 + " TEXT, "
                + ContractFiguras.ColumnasFiguras.NOMBRE_FIGURA             + " TEXT, "
                + ContractFiguras.ColumnasFiguras.PROGRAMA                  + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ID_SERVICIO               + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ID_ESTADO_SERVICIO        + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ESTADO_SERVICIO           + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ID_MUNICIPIO_SERVICIO     + " TEXT, "
                + ContractFiguras.ColumnasFiguras.MUNICIPIO_SERVICIO        + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ID_LOCALIDAD_SERVICIO     + " TEXT, "
                + ContractFiguras.ColumnasFiguras.LOCALIDAD_SERVICIO        + " TEXT, "
                + ContractFiguras.ColumnasFiguras.CALLE_DOMICILIO           + " TEXT, "
                + ContractFiguras.ColumnasFiguras.NUMERO_EXTERIOR           + " TEXT, "
                + ContractFiguras.ColumnasFiguras.NUMERO_INTERIOR           + " TEXT, "
                + ContractFiguras.ColumnasFiguras.COLONIA_DOMICILIO         + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ID_LOCALIDAD_DOMICILIO    + " TEXT, "
                + ContractFiguras.ColumnasFiguras.LOCALIDAD_DOMICILIO       + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ID_MUNICIPIO_DOMICILIO    + " TEXT, "
                + ContractFiguras.ColumnasFiguras.MUNICIPIO_DOMICILIO       + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ID_ESTADO_DOMICILIO       + " TEXT, "
                + ContractFiguras.ColumnasFiguras.ESTADO_DOMICILIO          + " TEXT, "
                + ContractFiguras.ColumnasFiguras.CODIGO_DOMICILIO          + " TEXT, "
                + ContractFiguras.ColumnasFiguras.NIVEL_EDUCATIVO           + " TEXT, "
                + ContractFiguras.ColumnasFiguras.SUBNIVEL_EDUCATIVO        + " TEXT );");
        db.execSQL(CREAR_TABLA_FIGURAS);


        // Alumnos is keyed by id_control; id_centro has no constraint, so many rows can share one
        // centro.
        String CREAR_TABLA_ALUMNOS = ("CREATE TABLE " +  Tablas.ALUMNOS + "("
                + ContractFiguras.ColumnasAlumnos.ID_CENTRO                 + " TEXT, "
                + ContractFiguras.ColumnasAlumnos.ID_CONTROL                + " TEXT PRIMARY KEY, "
                + ContractFiguras.ColumnasAlumnos.CURP_ALUMNO               + " TEXT, "
                + ContractFiguras.ColumnasAlumnos.NOMBRE_ALUMNO             + " TEXT, "
                + ContractFiguras.ColumnasAlumnos.APELLIDO_PATERNO_ALUMNO   + " TEXT, "
                + ContractFiguras.ColumnasAlumnos.APELLIDO_MATERNO_ALUMNO   + " TEXT, "
                + ContractFiguras.ColumnasAlumnos.NIVEL                     +" TEXT, "
                + ContractFiguras.ColumnasAlumnos.CICLOS                    +" TEXT );");
        db.execSQL(CREAR_TABLA_ALUMNOS);

        // Fotos is keyed by nombre_foto, not numero_control: one control number may have many
        // photos, but each photo name appears once. Latitude and longitude are stored as TEXT
        // exactly as passed.
        String CREAR_TABLA_FOTOS = ("CREATE TABLE " +  Tablas.FOTOS + "("
                + ContractFiguras.ColumnasFotos.NUMERO_CONTROL              + " TEXT,"
                + ContractFiguras.ColumnasFotos.NOMBRE_FOTO                 + " TEXT PRIMARY KEY, "
                + ContractFiguras.ColumnasFotos.LATITUD                     + " TEXT, "
                + ContractFiguras.ColumnasFotos.LONGITUD                    + " TEXT, "
                + ContractFiguras.ColumnasFotos.CICLO_ESCOLAR               + " TEXT, "
                + ContractFiguras.ColumnasFotos.CARGA                       + " TEXT );");
        db.execSQL(CREAR_TABLA_FOTOS);

        // Perfil holds at most one row per numero_control because of its primary key.
        String CREAR_TABLA_PERFIL = ("CREATE TABLE " +  Tablas.PERFIL + "("
                + ContractFiguras.ColumnasPerfil.NUMERO_CONTROL             + " TEXT PRIMARY KEY,"
                + ContractFiguras.ColumnasPerfil.CORREO_ELECTRONICO         + " TEXT, "
                + ContractFiguras.ColumnasPerfil.CONTRASENA                 + " TEXT );");
        db.execSQL(CREAR_TABLA_PERFIL);


        // Contacto's single column has no key, so repeated addContacto calls store duplicate rows.
        String CREAR_TABLA_CONTACTO = ("CREATE TABLE " +  Tablas.CONTACTO + "("
                + ContractFiguras.ColumnasContacto.NUMERO + " TEXT ) ");
        db.execSQL(CREAR_TABLA_CONTACTO);


    }

    //Borramos todas las tablas cada vez que se actualiza la versión (DATABASE_VERSION) de la bd
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop order is irrelevant because no table declares a foreign key. onCreate then rebuilds
        // all six tables empty, so any version change loses every user, profile, photo and contact
        // row.
        db.execSQL("DROP TABLE IF EXISTS " + Tablas.USUARIOS);
        db.execSQL("DROP TABLE IF EXISTS " + Tablas.FIGURAS);
        db.execSQL("DROP TABLE IF EXISTS " + Tablas.ALUMNOS);
        db.execSQL("DROP TABLE IF EXISTS " + Tablas.FOTOS);
        db.execSQL("DROP TABLE IF EXISTS " + Tablas.PERFIL);
        db.execSQL("DROP TABLE IF EXISTS " + Tablas.CONTACTO);
        onCreate(db);
    }

    /**
     * Returns true when a Usuarios row has exactly this control, curp and contra. Matching uses
     * SQLite '=' on TEXT, so case and whitespace matter. Only the key column is fetched because
     * the result depends solely on the row count. Since numero_control is the primary key, the
     * count is 0 or 1. The values are bound to the ? placeholders rather than spliced into the
     * SQL, and a null argument makes query throw before any count is taken.
     */
    public boolean checkUser(String control,String curp,String contra) {
        // array of columns to fetch
        String[] columns = {
                ContractFiguras.ColumnasUsuarios.NUMERO_CONTROL
        };
        // On a fresh install this call creates the tables first, so a check made before any insert
        // returns false instead of failing.
        SQLiteDatabase db = this.getReadableDatabase();
        // selection criteria
        String selection = ContractFiguras.ColumnasUsuarios.NUMERO_CONTROL
                + " = ?"
                +" and "
                + ContractFiguras.ColumnasUsuarios.CURP
                + " = ?"
                + " and "
                + ContractFiguras.ColumnasUsuarios.CONTRASENA
                + " = ?";
        // selection arguments
        String[] selectionArgs = {control,curp,contra};
        // query user table with conditions
        Cursor cursor = db.query(Tablas.USUARIOS, //Table to query
                columns,                          //columns to return
                selection,                        //columns for the WHERE clause
                selectionArgs,                    //values for the WHERE clause
                null,                             //group the rows
                null,                             //filter by row groups
                null);                            //The sort order
        // The count is read before the cursor is closed; the helper's close() then shuts the
        // connection, so the next method call reopens it.
        int cursorCount = cursor.getCount();
        cursor.close();
        close();
        // Example: control "A1" and the right curp with a wrong contra match no row, so the count
        // is 0 and the result is false.
        if (cursorCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same lookup as checkUser without the password: true when the control and curp pair exists,
     * whatever the stored correo or contrasena.
     */
    public boolean checkAccount(String control,String curp) {
        // array of columns to fetch
        String[] columns = {
                ContractFiguras.ColumnasUsuarios.NUMERO_CONTROL
        };
        SQLiteDatabase db = this.getReadableDatabase();
        // selection criteria
        String selection = ContractFiguras.ColumnasUsuarios.NUMERO_CONTROL
                + " = ?"
                +" and "
                + ContractFiguras.ColumnasUsuarios.CURP
                + " = ?";
        // selection arguments
        String[] selectionArgs = {control,curp};
        // query user table with conditions
        Cursor cursor = db.query(Tablas.USUARIOS, //Table to query
                columns,                          //columns to return
                selection,                        //columns for the WHERE clause
                selectionArgs,                    //values for the WHERE clause
                null,                             //group the rows
                null,                             //filter by row groups
                null);                            //The sort order
        // Count is 0 or 1 here as well, because numero_control is the primary key.
        int cursorCount = cursor.getCount();
        cursor.close();
        close();
        if (cursorCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when at least one Contacto row equals numero. Duplicates are allowed, so the
     * count can exceed 1, but the > 0 test treats any count as present.
     */
    public boolean checkContacto(String numero) {
        // array of columns to fetch
        String[] column = {
                ContractFiguras.ColumnasContacto.NUMERO
        };
        SQLiteDatabase db = this.getReadableDatabase();
        // selection criteria
        String selection = ContractFiguras.ColumnasContacto.NUMERO
                + " = ?";
        // selection arguments
        String[] selectionArgs = {numero};
        // query contacto table with conditions
        Cursor cursor = db.query(Tablas.CONTACTO, //Table to query
                column,                          //columns to return
                selection,                        //columns for the WHERE clause
                selectionArgs,                    //values for the WHERE clause
                null,                             //group the rows
                null,                             //filter by row groups
                null);                            //The sort order
        int cursorCount = cursor.getCount();
        cursor.close();
        close();
        if (cursorCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other add methods, this one reports the insert result. SQLiteDatabase.insert
     * catches constraint errors and returns -1, so a numero_control already in Usuarios yields
     * false instead of an exception.
     */
    public boolean addUser(String control, String curp, String correo, String contrasena) {

        SQLiteDatabase db = this.getWritableDatabase();// Obtenemos base de datos en modo escritura

        ContentValues values = new ContentValues();// Ahora creación de los parametros a insertar.

        values.put(ContractFiguras.ColumnasUsuarios.NUMERO_CONTROL,control);
        values.put(ContractFiguras.ColumnasUsuarios.CURP,curp);
        values.put(ContractFiguras.ColumnasUsuarios.CORREO_ELECTRONICO,correo);
        values.put(ContractFiguras.ColumnasUsuarios.CONTRASENA,contrasena);

        long id = db.insert(Tablas.USUARIOS,null, values);   //Insertamos el registro (datos) a la base de datos (sqlite)

        // Closes the connection shared by every method of this helper; the next call reopens it
        // through getReadableDatabase or getWritableDatabase.
        db.close();
        // Example: the first addUser for control "A1" gets a rowid, so it returns true; a second
        // call with "A1" gets -1, so it returns false.
        return id != -1;
    }

    /**
     * Maps 29 positional strings one-to-one onto the ColumnasFiguras columns; CODIGO, NIVEL and
     * SUBNIVEL go to codigo_domicilio, nivel_educativo and subnivel_educativo. Keep this parameter
     * order in step with the put calls below, because any swap compiles silently.
     */
    public boolean addInfo(String NUMERO_CONTROL, String CURP, String NOMBRE, String APELLIDO_PATERNO, String APELLIDO_MATERNO,
                           String CICLO_ESCOLAR, String ID_FIGURA, String NOMBRE_FIGURA, String PROGRAMA, String ID_SERVICIO, String ID_ESTADO_SERVICIO
            , String ESTADO_SERVICIO, String ID_MUNICIPIO_SERVICIO, String MUNICIPIO_SERVICIO, String ID_LOCALIDAD_SERVICIO, String LOCALIDAD_SERVICIO,
                           String CALLE_DOMICILIO, String NUMERO_EXTERIOR, String NUMERO_INTERIOR, String COLONIA_DOMICILIO,
                           String ID_LOCALIDAD_DOMICILIO, String LOCALIDAD_DOMICILIO, String ID_MUNICIPIO_DOMICILIO, String MUNICIPIO_DOMICILIO,
                           String ID_ESTADO_DOMICILIO, String ESTADO_DOMICILIO,String CODIGO,String NIVEL,String SUBNIVEL){

        SQLiteDatabase db = this.getWritableDatabase();// Obtenemos base de datos en modo escritura

        ContentValues values = new ContentValues();// Ahora creación de los parametros a insertar.

        values.put(ContractFiguras.ColumnasFiguras.NUMERO_CONTROL,NUMERO_CONTROL);
        values.put(ContractFiguras.ColumnasFiguras.CURP,CURP);
        values.put(ContractFiguras.ColumnasFiguras.NOMBRE,NOMBRE);
        values.put(ContractFiguras.ColumnasFiguras.APELLIDO_PATERNO,APELLIDO_PATERNO);
        values.put(ContractFiguras.ColumnasFiguras.APELLIDO_MATERNO,APELLIDO_MATERNO);
        values.put(ContractFiguras.ColumnasFiguras.CICLO_ESCOLAR,CICLO_ESCOLAR);
        values.put(ContractFiguras.ColumnasFiguras.ID_FIGURA,ID_FIGURA);
        values.put(ContractFiguras.ColumnasFiguras.NOMBRE_FIGURA,NOMBRE_FIGURA);
        values.put(ContractFiguras.ColumnasFiguras.PROGRAMA,PROGRAMA);
        values.put(ContractFiguras.ColumnasFiguras.ID_SERVICIO,ID_SERVICIO);
        values.put(ContractFiguras.ColumnasFiguras.ID_ESTADO_SERVICIO,ID_ESTADO_SERVICIO);
        values.put(ContractFiguras.ColumnasFiguras.ESTADO_SERVICIO,ESTADO_SERVICIO);
        values.put(ContractFiguras.ColumnasFiguras.ID_MUNICIPIO_SERVICIO,ID_MUNICIPIO_SERVICIO);
        values.put(ContractFiguras.ColumnasFiguras.MUNICIPIO_SERVICIO,MUNICIPIO_SERVICIO);
        values.put(ContractFiguras.ColumnasFiguras.ID_LOCALIDAD_SERVICIO,ID_LOCALIDAD_SERVICIO);
        values.put(ContractFiguras.ColumnasFiguras.LOCALIDAD_SERVICIO,LOCALIDAD_SERVICIO);
        values.put(ContractFiguras.ColumnasFiguras.CALLE_DOMICILIO,CALLE_DOMICILIO);
        values.put(ContractFiguras.ColumnasFiguras.NUMERO_EXTERIOR,NUMERO_EXTERIOR);
        values.put(ContractFiguras.ColumnasFiguras.NUMERO_INTERIOR,NUMERO_INTERIOR);
        values.put(ContractFiguras.ColumnasFiguras.COLONIA_DOMICILIO,COLONIA_DOMICILIO);
        values.put(ContractFiguras.ColumnasFiguras.ID_LOCALIDAD_DOMICILIO,ID_LOCALIDAD_DOMICILIO);
        values.put(ContractFiguras.ColumnasFiguras.LOCALIDAD_DOMICILIO,LOCALIDAD_DOMICILIO);
        values.put(ContractFiguras.ColumnasFiguras.ID_MUNICIPIO_DOMICILIO,ID_MUNICIPIO_DOMICILIO);
        values.put(ContractFiguras.ColumnasFiguras.MUNICIPIO_DOMICILIO,MUNICIPIO_DOMICILIO);
        values.put(ContractFiguras.ColumnasFiguras.ID_ESTADO_DOMICILIO,ID_ESTADO_DOMICILIO);
        values.put(ContractFiguras.ColumnasFiguras.ESTADO_DOMICILIO,ESTADO_DOMICILIO);
        values.put(ContractFiguras.ColumnasFiguras.CODIGO_DOMICILIO,CODIGO);
        values.put(ContractFiguras.ColumnasFiguras.NIVEL_EDUCATIVO,NIVEL);
        values.put(ContractFiguras.ColumnasFiguras.SUBNIVEL_EDUCATIVO,SUBNIVEL);

        // The rowid or -1 from insert is not kept: a repeated NUMERO_CONTROL leaves the existing
        // row unchanged, and the method still returns true.
        db.insert(Tablas.FIGURAS,null, values);   //Insertamos el registro (datos) a la base de datos (sqlite)

        db.close();
        return true;
    }

    /**
     * Inserts one Alumnos row keyed by Control; the result is true whether or not the insert was
     * accepted.
     */
    public boolean addAlumno(String id_centro,String Control,String Curp, String nombre, String paterno, String materno,
                             String nivel,String ciclos){
        SQLiteDatabase db = this.getWritableDatabase();// Obtenemos base de datos en modo escritura
        ContentValues values = new ContentValues();// Ahora creación de los parametros a insertar.
        values.put(ContractFiguras.ColumnasAlumnos.ID_CENTRO,id_centro);
        values.put(ContractFiguras.ColumnasAlumnos.ID_CONTROL,Control);
        values.put(ContractFiguras.ColumnasAlumnos.CURP_ALUMNO,Curp);
        values.put(ContractFiguras.ColumnasAlumnos.NOMBRE_ALUMNO,nombre);
        values.put(ContractFiguras.ColumnasAlumnos.APELLIDO_PATERNO_ALUMNO,paterno);
        values.put(ContractFiguras.ColumnasAlumnos.APELLIDO_MATERNO_ALUMNO,materno);
        values.put(ContractFiguras.ColumnasAlumnos.NIVEL,nivel);
        values.put(ContractFiguras.ColumnasAlumnos.CICLOS,ciclos);

        // A second row with the same Control is rejected by the primary key, and the old values
        // stay in place.
        db.insert(Tablas.ALUMNOS,null, values);   //Insertamos el registro (datos) a la base de datos (sqlite)

        db.close();
        return true;
    }

    /**
     * Inserts one Fotos row keyed by nombre; latitud and longitud are stored as given, without
     * parsing, and the result is always true.
     */
    public boolean addFoto(String control, String nombre, String latitud, String longitud, String ciclo,String carga){
        SQLiteDatabase db = this.getWritableDatabase();// Obtenemos base de datos en modo escritura

        ContentValues values = new ContentValues();// Ahora creación de los parametros a insertar.
        values.put(ContractFiguras.ColumnasFotos.NUMERO_CONTROL,control);
        values.put(ContractFiguras.ColumnasFotos.NOMBRE_FOTO,nombre);
        values.put(ContractFiguras.ColumnasFotos.LATITUD,latitud);
        values.put(ContractFiguras.ColumnasFotos.LONGITUD,longitud);
        values.put(ContractFiguras.ColumnasFotos.CICLO_ESCOLAR,ciclo);
        values.put(ContractFiguras.ColumnasFotos.CARGA,carga);

        db.insert(Tablas.FOTOS,null, values);   //Insertamos el registro (datos) a la base de datos (sqlite)

        db.close();
        return true;
    }

    /**
     * Appends a Contacto row on every call, even when the number is already stored, because the
     * table has no key.
     */
    public boolean addContacto(String contacto){
        SQLiteDatabase db = this.getWritableDatabase();// Obtenemos base de datos en modo escritura
        ContentValues values = new ContentValues();// Ahora creación de los parametros a insertar.
        values.put(ContractFiguras.ColumnasContacto.NUMERO,contacto);
        db.insert(Tablas.CONTACTO,null, values);   //Insertamos el registro (datos) a la base de datos (sqlite)

        db.close();
        return true;
    }

    /**
     * Deletes the Perfil rows whose numero_control equals control; the primary key allows at most
     * one. The result is true whether or not a row matched. String.valueOf turns a null control
     * into the text "null", so a null argument only matches a row stored with that literal value
     * and does not throw.
     */
    public boolean deletePerfil (String control) {
        SQLiteDatabase db = this.getWritableDatabase();// Obtenemos base de datos en modo escritura
        // Eliminar los registros de Perfil
        db.delete(Tablas.PERFIL ,
                ContractFiguras.ColumnasPerfil.NUMERO_CONTROL+" = ?",new String[]{String.valueOf(control)});


        // Closing here means a caller that obtained the database earlier from this helper must
        // reopen it before using it again.
        db.close();
        return true;
    }

}
