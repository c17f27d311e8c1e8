/*
 * Lists languages as rows showing each LanguageModel's name and reports the tapped row's name and
 * code through OnSelectLanguage. The listener is set after construction through setSelectLanguage
 * and is called without a null check, so it must be set before any row is tapped.
 */
package com.gartenia.screenreader.translate.liveimage.handler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.model.LanguageModel;

import java.util.ArrayList;

public class CustomAdapterLanguage extends RecyclerView.Adapter<CustomAdapterLanguage.MyViewHolder> {

    /**
     * The list is kept by reference, so changes made to it elsewhere show only after the adapter
     * is notified.
     */
    private ArrayList<LanguageModel> languages;
    private OnSelectLanguage selectLanguage;

    void setSelectLanguage(OnSelectLanguage selectLanguage) {
        this.selectLanguage = selectLanguage;
    }

    CustomAdapterLanguage(ArrayList<LanguageModel> languages) {
        this.languages = languages;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.textView.setText(languages.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.language_item);
            // The listener is attached once per holder and reads the position at tap time, so a
            // recycled holder reports the item it shows now.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLanguage.languageSelected(languages.get(getLayoutPosition()).getName(),
                            languages.get(getLayoutPosition()).getCode());
                }
            });
        }
    }

    interface OnSelectLanguage {
        void languageSelected(String language, String code);
    }
}
