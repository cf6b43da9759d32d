/*
 * Feeds a RecyclerView with one card per student record from a list, showing control number, CURP,
 * name, level and cycles as bold-labelled lines. RecyclerView asks onCreateViewHolder for new
 * rows, which inflate the item layout and cache its five text views in a holder. onBindViewHolder
 * then fills a recycled holder from the record at that position, and getItemCount bounds the
 * positions to the list size.
 */
package com.daldato.app5sjc.Adaptadores;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldato.app5sjc.Modelos.Alumnos;
import com.daldato.app5sjc.R;

import java.util.List;

public class AlumnosAdapter extends RecyclerView.Adapter<AlumnosAdapter.AlumnosViewHolder>  {
    private Context context;
    /**
     * Stored by reference, so later changes to the caller's list are the same list this adapter
     * reads.
     */
    private List<Alumnos> alumnos;

    public AlumnosAdapter(Context context, List<Alumnos> alumnos) {
        this.context = context;
        this.alumnos = alumnos;

    }

    @Override
    public AlumnosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_alumnos,null);
        return new AlumnosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlumnosViewHolder holder, int position) {

        Alumnos alumno = alumnos.get(position);
        // Each value is appended to its bold label and the whole string is parsed as HTML, so
        // markup characters inside the data are interpreted rather than shown as typed.
        holder.tvControl.setText(Html.fromHtml("<b>Número de control: </b>"+alumno.getControl()));
        holder.tvCurp.setText(Html.fromHtml("<b>CURP: </b>"+alumno.getCurp()));
        holder.tvNombre.setText(Html.fromHtml("<b>Nombre: </b>"+alumno.getNombre()));
        holder.tvNivel.setText(Html.fromHtml("<b>Nivel: </b>"+alumno.getNivel()));
        holder.tvCiclos.setText(Html.fromHtml("<b>Ciclos: </b>"+alumno.getCiclos()));
    }

    @Override
    public int getItemCount() {
        return alumnos.size();
    }


    class AlumnosViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once when the holder is built, so each rebind of a recycled row only sets
         * text.
         */
        TextView tvControl, tvCurp, tvNombre, tvNivel, tvCiclos;

        public AlumnosViewHolder(View itemView) {
            super(itemView);

            tvControl = itemView.findViewById(R.id.etId);
            tvCurp = itemView.findViewById(R.id.etCurp);
            tvNombre = itemView.findViewById(R.id.etNombre);
            tvNivel = itemView.findViewById(R.id.etNivel);
            tvCiclos = itemView.findViewById(R.id.etCiclos);
        }
    }
}
