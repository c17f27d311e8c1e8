/*
 * Untitled dialog that lists the languages from LanguageList.makeList and passes the tapped
 * language's name and code to a LanguageSelected receiver. The adapter callback reads
 * languageSelected at tap time, so setLanguageSelected must be called before the user taps. The
 * dialog never dismisses itself and leaves that to the receiver.
 */
package com.gartenia.screenreader.translate.liveimage.handler;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.utils.LanguageList;

public class LanguageDialog extends Dialog {
    private LanguageSelected languageSelected;

    public LanguageDialog(@NonNull Context context) {
        super(context);
    }

    public void setLanguageSelected(LanguageSelected languageSelected) {
        this.languageSelected = languageSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_list_dialog);

        RecyclerView recyclerView = findViewById(R.id.language_list_recycler_view);

        // The list is built again each time onCreate runs.
        CustomAdapterLanguage adapter = new CustomAdapterLanguage(LanguageList.makeList());
        adapter.setSelectLanguage(new CustomAdapterLanguage.OnSelectLanguage() {
            @Override
            public void languageSelected(String language, String code) {
                languageSelected.selectedLanguage(language, code);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public interface LanguageSelected {
        void selectedLanguage(String language, String code);
    }
}
