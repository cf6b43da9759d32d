/*
 * Shows a list of Photos models in a RecyclerView. Each row is inflated from item_photos, and its
 * view holder looks up the nombre TextView once. Binding puts the photo's name after a bold label.
 */
package com.daldato.app5sjc.Adaptadores;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldato.app5sjc.Modelos.Photos;
import com.daldato.app5sjc.R;

import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotosViewHolder>  {
    private Context context;
    private List<Photos> photos;

    public PhotosAdapter(Context context, List<Photos> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public PhotosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photos,null);
        return new PhotosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotosViewHolder holder, int position) {
        Photos photo = photos.get(position);
        // Html.fromHtml turns the <b> tag into bold styling, so the view holds "Fotografía: " plus
        // the name without markup, which is the text the Pendientes test reads back.
        holder.Nombre.setText(Html.fromHtml("<b>Fotografía: </b>"+photo.getNombre()));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }


    class PhotosViewHolder extends RecyclerView.ViewHolder {

        TextView Nombre;

        public PhotosViewHolder(View itemView) {
            super(itemView);

            Nombre = itemView.findViewById(R.id.nombre);
        }
    }
}
