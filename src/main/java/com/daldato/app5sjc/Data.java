/*
 * Shows a read-only screen of one person's details, taken from string extras on the Intent that
 * started it. onCreate inflates the layout, locks portrait, sets up the toolbar with an up arrow,
 * and binds twelve TextViews. It then fills each view with a bold label followed by that extra's
 * value, rendered as HTML. Name and CURP are shown as received, while the other ten fields show
 * only their label when the extra is the literal text "null".
 */
package com.daldato.app5sjc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Data extends AppCompatActivity {

    /**
     * Each view field is assigned once in onCreate and written only there; nothing reads the views
     * back.
     */
    TextView txNombre;
    TextView txCurp;
    TextView txCodigo;
    TextView txEstado;
    TextView txMunicipio;
    TextView txLocalidad;
    TextView txColonia;
    TextView txCalle;
    TextView txInt;
    TextView txExt;
    TextView txNivel;
    TextView txSubnivel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        // Forces portrait so the screen keeps one layout whatever the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up control in the action bar, and the drawable set below replaces its
        // default arrow icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Datos personales");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);

        txNombre = findViewById(R.id.txNombre);
        txCurp = findViewById(R.id.txCurp);
        txCodigo = findViewById(R.id.txCodigo);
        txEstado = findViewById(R.id.txEstado);
        txMunicipio = findViewById(R.id.txMunicipio);
        txLocalidad = findViewById(R.id.txLocalidad);
        txColonia = findViewById(R.id.txColonia);
        txCalle = findViewById(R.id.txCalle);
        txInt = findViewById(R.id.txInt);
        txExt = findViewById(R.id.txExt);
        txNivel = findViewById(R.id.txNivel);
        txSubnivel = findViewById(R.id.txSubnivel);

        // Every value is read with getStringExtra, so the keys and String types here must match
        // what the launching code puts into the Intent.
        Intent i = getIntent();
        // The value is concatenated into HTML markup, so Html.fromHtml also interprets any tags
        // inside it; for nombre "Ana" the view shows a bold "Nombre: " followed by plain "Ana".
        txNombre.setText(Html.fromHtml("<b>Nombre: </b>"+i.getStringExtra("nombre")));
        txCurp.setText(Html.fromHtml("<b>CURP: </b>"+i.getStringExtra("curp")));

        // Compares against the four-character text "null", which is how an absent value arrives
        // here; in that case the row keeps its label but shows no value.
        if(!i.getStringExtra("calle").equals("null")){
            txCalle.setText(Html.fromHtml("<b>Calle: </b>"+i.getStringExtra("calle")));
        }
        else{
            txCalle.setText(Html.fromHtml("<b>Calle: </b>"));
        }

        if(!i.getStringExtra("noext").equals("null")) {
            txExt.setText(Html.fromHtml("<b>Núm. Exterior: </b>" + i.getStringExtra("noext")));
        }
        else{
            txExt.setText(Html.fromHtml("<b>Núm. Exterior: </b>"));
        }

        if(!i.getStringExtra("noint").equals("null")) {
            txInt.setText(Html.fromHtml("<b>Núm. Interior: </b>" + i.getStringExtra("noint")));
        }
        else{
            txInt.setText(Html.fromHtml("<b>Núm. Interior: </b>"));
        }

        if(!i.getStringExtra("colonia").equals("null")) {
            txColonia.setText(Html.fromHtml("<b>Colonia: </b>" + i.getStringExtra("colonia")));
        }
        else{
            txColonia.setText(Html.fromHtml("<b>Colonia: </b>"));
        }

        if(!i.getStringExtra("localidad").equals("null")) {
            txLocalidad.setText(Html.fromHtml("<b>Localidad: </b>" + i.getStringExtra("localidad")));
        }
        else{
            txLocalidad.setText(Html.fromHtml("<b>Localidad: </b>"));
        }

        if(!i.getStringExtra("municipio").equals("null")) {
            txMunicipio.setText(Html.fromHtml("<b>Municipio: </b>" + i.getStringExtra("municipio")));
        }
        else{
            txMunicipio.setText(Html.fromHtml("<b>Municipio: </b>"));
        }

        if(!i.getStringExtra("estado").equals("null")) {
            txEstado.setText(Html.fromHtml("<b>Estado: </b>" + i.getStringExtra("estado")));
        }
        else{
            txEstado.setText(Html.fromHtml("<b>Estado: </b>"));
        }

        // The postal code stays a String throughout, so a value such as "01000" keeps its leading
        // zero.
        if(!i.getStringExtra("codigo").equals("null")) {
            txCodigo.setText(Html.fromHtml("<b>Código postal: </b>" + i.getStringExtra("codigo")));
        }
        else{
            txCodigo.setText(Html.fromHtml("<b>Código postal: </b>"));
        }
        // The two education fields follow the same "null"-text rule as the address fields above.
        if(!i.getStringExtra("nivel").equals("null")) {
            txNivel.setText(Html.fromHtml("<b>Nivel educativo: </b>" + i.getStringExtra("nivel")));
        }
        else{
            txNivel.setText(Html.fromHtml("<b>Nivel educativo: </b>"));
        }

        if(!i.getStringExtra("subnivel").equals("null")) {
            txSubnivel.setText(Html.fromHtml("<b>Subnivel educativo: </b>" + i.getStringExtra("subnivel")));
        }
        else{
            txSubnivel.setText(Html.fromHtml("<b>Subnivel educativo: </b>"));
        }
    }
}
