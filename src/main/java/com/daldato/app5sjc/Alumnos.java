/*
 * Lists the students of one centre. The centre key arrives as the "clave" intent extra. putAlumnos
 * runs a parameterised query on the local Alumnos table and turns each row into a model item,
 * joining the three name parts with spaces. It then hands the list to AlumnosAdapter. With no rows
 * it hides the list and shows the empty view; with rows it also prints the count.
 */
package com.daldato.app5sjc;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldato.app5sjc.Adaptadores.AlumnosAdapter;
import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Alumnos extends AppCompatActivity {

    private SQLiteDataBaseHelper admin;
    /**
     * Filled only by putAlumnos, which clears it first, so calling it again does not duplicate
     * rows.
     */
    private List<com.daldato.app5sjc.Modelos.Alumnos> itemsList;
    private RecyclerView recyclerView;
    private AlumnosAdapter adapter;
    private TextView empty, totalAlumnos;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alumnos);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        admin = new SQLiteDataBaseHelper(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Lista de alumnos");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);
        totalAlumnos = findViewById(R.id.totalAlumnos);
        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list_item);
        // Row content changes do not resize the RecyclerView itself, so it can skip full
        // relayouts.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemsList = new ArrayList<>();
        putAlumnos();
    }

    private void putAlumnos()
    {
        int total = 0;
        // If the extra is missing, clave is null and String.valueOf turns it into the text "null",
        // so the query then looks for that literal key.
        String clave = getIntent().getStringExtra("clave");
        itemsList.clear();
        SQLiteDatabase baseDatos = admin.getReadableDatabase();
        String search = "SELECT id_centro, id_control, curp_alumno, nombre_alumno, apellido_paterno_alumno, apellido_materno_alumno, nivel, ciclos FROM Alumnos WHERE id_centro = ?;";
        Cursor fila = baseDatos.rawQuery(search, new String[]{String.valueOf(clave)});
        if(fila.getCount() > 0)
        {
            fila.moveToFirst();
            while (!fila.isAfterLast())
            {
                recyclerView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                // Each item copies plain Strings out of the cursor, so it stays valid after the
                // cursor is closed. Names are joined as, for example, "Ana" + "López" + "Ruiz"
                // giving "Ana López Ruiz"; a null part appears as "null".
                itemsList.add(new com.daldato.app5sjc.Modelos.Alumnos(fila.getString(fila.getColumnIndex("id_control")),
                                fila.getString(fila.getColumnIndex("curp_alumno")),
                                fila.getString(fila.getColumnIndex("nombre_alumno"))+" "+
                                fila.getString(fila.getColumnIndex("apellido_paterno_alumno"))+" "+
                                fila.getString(fila.getColumnIndex("apellido_materno_alumno")),
                                fila.getString(fila.getColumnIndex("nivel")),
                                fila.getString(fila.getColumnIndex("ciclos"))));
                total++;
                fila.moveToNext();
            }
            if(total > 0)
            {
                // With three rows this shows "Total de alumnos: 3", with the label in bold. When
                // there are no rows this view is not touched.
                totalAlumnos.setText(Html.fromHtml("<b>Total de alumnos: </b>"+total));
            }
            else
            {
                totalAlumnos.setText(Html.fromHtml("<b>Total de alumnos: 0</b>"));
            }
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
        // The adapter is attached even when the list is empty, so the RecyclerView always has one.
        adapter = new AlumnosAdapter(Alumnos.this, itemsList);
        recyclerView.setAdapter(adapter);
        // Closed only after the list is built, because the loop reads from the cursor up to its
        // last row.
        fila.close();
        baseDatos.close();
    }
}
