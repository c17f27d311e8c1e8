package com.gartenia.screenreader.translate.liveimage.handler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.model.LargeImageData;

import java.util.ArrayList;

/**
 * Adapter that shows one full-size image for each LargeImageData entry.
 */
public class RecyclerViewLarge extends RecyclerView.Adapter<RecyclerViewLarge.ViewHolder> {

    private ArrayList<LargeImageData> bmpArray;
    private LayoutInflater mInflater;


    // data is passed into the constructor
    public RecyclerViewLarge(Context context, ArrayList<LargeImageData> bmpArray) {
        this.mInflater = LayoutInflater.from(context);

        // The list is kept by reference. Change items through this list, then notify the adapter.
        this.bmpArray = bmpArray;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.large_view, parent, false);
        return new ViewHolder(view);
    }

    // binds the image to the ImageView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.imageView.setImageBitmap(bmpArray.get(position).getImage());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return bmpArray.size();
    }


    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.large_image);
        }

    }
}
