/*
 * Fetches the attendance history for the figure whose control number arrives in the "control"
 * extra, and lists it. onCreate sets up the toolbar and an empty RecyclerView, then
 * loadAsistencias posts the control number through the shared Volley queue. On a reply with
 * success true, it rebuilds the list from the indexed entries, shows either the list or the empty
 * view, and installs a fresh AsistenciasAdapter. A false success, a JSON error or a network error
 * each end in dialogError instead.
 */
package com.daldato.app5sjc;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daldato.app5sjc.Adaptadores.AsistenciasAdapter;
import com.daldato.app5sjc.Modelos.Asistencias;
import com.daldato.app5sjc.Volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Historial de asistencias (fotografías de Inicio y Cierre) que el servidor tiene de la figura
 * del extra "control".
 */
public class Historial extends AppCompatActivity {

    private List<Asistencias> asistencias;
    private RecyclerView recyclerView;
    private AsistenciasAdapter adapter;
    private TextView empty;

    /**
     * Endpoint for the history request; VolleySingleton can rewrite its host while keeping this
     * path.
     */
    private String GET_ASISTENCIAS = "https://server.example/AppFigurasEducativas/getAsistencias.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Historial de asistencias");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);

        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.listView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        asistencias = new ArrayList<>();

        loadAsistencias();
    }

    private void loadAsistencias() {
        // Read here and captured as final so getParams, which Volley calls later, can send it.
        final String control = getIntent().getStringExtra("control");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_ASISTENCIAS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            if (jsonResponse.getBoolean("success")) {
                                // Cleared before refilling so the list holds only this reply's
                                // entries.
                                asistencias.clear();
                                // With a total of 3 the loop reads three objects. If any index key
                                // is missing, getJSONObject throws, the catch shows the generic
                                // error and no adapter is set.
                                int total = Integer.parseInt(jsonResponse.getString("total"));

                                // Cada asistencia viene bajo la clave de su índice ("0", "1", ...)
                                for (int i = 0; i < total; i++) {
                                    JSONObject asistencia = jsonResponse.getJSONObject(Integer.toString(i));
                                    asistencias.add(new Asistencias(asistencia.getString("Fecha"), asistencia.getString("Tipo")));
                                }

                                // A zero total hides the list and shows the empty view; the
                                // adapter is still installed, with no items.
                                if (total > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);
                                }
                                adapter = new AsistenciasAdapter(Historial.this, asistencias);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // The server's message follows a bold label, which dialogError
                                // renders as HTML.
                                dialogError("<b>Error: </b>" + jsonResponse.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogError("Se produjo un error al obtener el historial de asistencias, vuelva a intentarlo más tarde.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Connection failures and HTTP errors get the same generic message as a
                        // parsing failure.
                        dialogError("Se produjo un error al obtener el historial de asistencias, vuelva a intentarlo más tarde.");
                    }
                }) {
            // Volley sends these pairs as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("control", control);
                return parametros;
            }
        };
        // Queued on the app-wide Volley queue, whose listeners run on the main thread, which is
        // why they can touch views directly.
        VolleySingleton.getInstance(Historial.this).addToRequestQueue(stringRequest);
    }

    /**
     * Inflates dialog_error, shows it, then fills its message and OK button. The views belong to
     * the inflated layout, so they can be set after show. The text goes through Html.fromHtml, so
     * callers may pass simple tags such as <b>.
     */
    public void dialogError(String texto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_error, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView message = view.findViewById(R.id.message);
        message.setText(Html.fromHtml(texto));

        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
