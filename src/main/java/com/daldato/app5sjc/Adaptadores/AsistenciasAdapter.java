/*
 * Lists attendance records in a RecyclerView, one row per entry, with its date and type under bold
 * labels. New rows come from onCreateViewHolder, which inflates the item layout and caches both
 * text views in a holder. onBindViewHolder refills a holder from the record at the given position,
 * and getItemCount reports the list size so positions stay within it.
 */
package com.daldato.app5sjc.Adaptadores;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldato.app5sjc.Modelos.Asistencias;
import com.daldato.app5sjc.R;

import java.util.List;

public class AsistenciasAdapter extends RecyclerView.Adapter<AsistenciasAdapter.AsistenciasViewHolder>  {
    private Context context;
    private List<Asistencias> asistencias;

    public AsistenciasAdapter(Context context, List<Asistencias> asistencias) {
        this.context = context;
        this.asistencias = asistencias;
    }

    @Override
    public AsistenciasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_asistencias,null);
        return new AsistenciasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AsistenciasViewHolder holder, int position) {
        Asistencias asistencia = asistencias.get(position);
        // The values are concatenated into the HTML string, so they are parsed as markup together
        // with the bold label.
        holder.Fecha.setText(Html.fromHtml("<b>Fecha: </b>"+asistencia.getFecha()));
        holder.Tipo.setText(Html.fromHtml("<b>Tipo: </b>"+asistencia.getTipo()));
    }

    @Override
    public int getItemCount() {
        return asistencias.size();
    }


    class AsistenciasViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once per holder; recycled holders reuse them on every bind.
         */
        TextView Fecha, Tipo;

        public AsistenciasViewHolder(View itemView) {
            super(itemView);

            Fecha = itemView.findViewById(R.id.fecha);
            Tipo = itemView.findViewById(R.id.tipo);
        }
    }
}
