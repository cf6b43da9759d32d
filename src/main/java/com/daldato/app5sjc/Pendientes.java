/*
 * Lists the names of photos stored in the local Fotos table for the control number in the
 * launching intent, in ascending name order. onCreate sets up the toolbar and a vertical
 * RecyclerView, then calls loadPhotos. That method fills the shared photos list, switches between
 * the list and the empty-state text, and binds a new PhotosAdapter.
 */
package com.daldato.app5sjc;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldato.app5sjc.Adaptadores.PhotosAdapter;
import com.daldato.app5sjc.Modelos.Photos;
import com.daldato.app5sjc.SQLiteDataBase.SQLiteDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Pendientes extends AppCompatActivity {

    private SQLiteDataBaseHelper admin;
    private PhotosAdapter adapter;
    private TextView empty;
    private RecyclerView listView;
    /**
     * Reused across loads; loadPhotos clears it first, so repeated calls do not duplicate entries.
     */
    private List<Photos> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendientes);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        admin = new SQLiteDataBaseHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Registros pendientes");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);

        empty = findViewById(R.id.empty);
        listView = findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));
        photos = new ArrayList<>();

        loadPhotos();
    }

    /**
     * The adapter is set even when no rows match, so the RecyclerView always has an adapter,
     * possibly over an empty list.
     */
    private void loadPhotos() {
        String control = getIntent().getStringExtra("control");
        photos.clear();
        SQLiteDatabase db = admin.getReadableDatabase();

        Cursor fila = db.rawQuery("SELECT nombre_foto FROM Fotos WHERE numero_control = ? ORDER BY nombre_foto ASC;", new String[]{String.valueOf(control)});

        // With getCount() above zero, moveToFirst puts the cursor on a row. The do-while then
        // reads that row before advancing, so the first photo is not skipped.
        if (fila.getCount() > 0) {
            fila.moveToFirst();
            if (fila.isAfterLast()) {
                listView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);

                do {
                    Photos photo = new Photos(fila.getString(fila.getColumnIndex("nombre_foto")));
                    photos.add(photo);
                } while (fila.moveToNext());
            }

        } else {
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
        adapter = new PhotosAdapter(this, photos);
        listView.setAdapter(adapter);
        fila.close();
        db.close();
    }

}
