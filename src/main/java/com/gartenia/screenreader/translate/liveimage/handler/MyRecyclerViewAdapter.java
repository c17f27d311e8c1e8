/*
 * Shows gallery thumbnails, each with a selection overlay, and forwards taps and long taps to
 * listeners along with the item's adapter position. A static flag shared by every instance decides
 * whether overlays show: selection(true) sets it at once, while selection(false) clears it after
 * 500 ms. The adapter does not rebind rows when the flag changes, so overlays update only as rows
 * are bound again. Both listeners are called without a null check and must be set before the first
 * tap.
 */
package com.gartenia.screenreader.translate.liveimage.handler;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.model.GalleryData;

import java.util.ArrayList;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private ArrayList<GalleryData> data;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemLongClickListener itemLongClickListener;
    /**
     * Static, so one adapter's call changes what every instance shows on its next bind.
     */
    private static boolean selection;
    /**
     * Holds the last row view inflated by onCreateViewHolder; both listeners receive this view,
     * while the position identifies the item.
     */
    private View view;

    // data is passed into the constructor
    public MyRecyclerViewAdapter(Context context, ArrayList<GalleryData> data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void selection(boolean selection) {
        if (!selection) {
            // new Handler() posts to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    MyRecyclerViewAdapter.selection = false;
                }
            };
            // During the 500 ms, rows bound in that time still show overlays; a selection(true)
            // made in that window is undone when the runnable runs.
            handler.postDelayed(runnable, 500);
        } else {
            MyRecyclerViewAdapter.selection = true;
        }
        // Logs the argument, not the field, which stays true until the delay ends.
        Log.d("selected updated", selection + " ");
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = mInflater.inflate(R.layout.show_gallery, parent, false);
        return new ViewHolder(view);
    }

    // binds the thumbnail to the ImageView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.imageView.setImageBitmap(data.get(position).getThumbnail());
        Log.d("selected", "selection " + selection);
        // Outside selection mode the overlay is hidden, whatever the recycled holder showed last.
        if (selection) {
            // Both branches set visibility because a recycled holder keeps the overlay state of
            // its last item.
            if (data.get(position).isSelected()) {
                holder.selected.setVisibility(View.VISIBLE);
                Log.d("selected", "VISIBLE");
            } else {
                holder.selected.setVisibility(View.GONE);
                Log.d("selected", "GONE");
            }
        } else {
            holder.selected.setVisibility(View.GONE);
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return data.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        ImageView selected;


        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            selected = itemView.findViewById(R.id.selected);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
            // removed or the data changed without a rebind, and that value is passed on as it is.
            mClickListener.onItemClick(MyRecyclerViewAdapter.this.view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            itemLongClickListener.onItemLongClick(MyRecyclerViewAdapter.this.view, getAdapterPosition());
            // Returning true consumes the long press, so no click is delivered for it.
            return true;
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
