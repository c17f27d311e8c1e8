/*
 * Shows the image found at the "path" extra and collects a target language, then passes the path,
 * name and code to ViewTranslation. A tap on select_language opens a LanguageDialog with this
 * activity as its listener. Its selectedLanguage callback closes that dialog, stores the name and
 * code, and puts the name on the label. The translate tap reads the stored fields, so it refuses
 * with a toast until a language has been chosen.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.handler.LanguageDialog;

/**
 * Shows the picked photo and lets the user choose the target language before translating it.
 */
public class ShowImage extends AppCompatActivity implements View.OnClickListener, LanguageDialog.LanguageSelected {

    /**
     * File path received from the caller and forwarded unchanged to ViewTranslation.
     */
    private String path;
    private String language;
    /**
     * Stays null until selectedLanguage runs; the translate tap treats null as "no language chosen
     * yet".
     */
    private String code;
    private TextView selectLanguage;
    /**
     * Kept so that selectedLanguage can dismiss the dialog that called it back.
     */
    private LanguageDialog languageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        path = getIntent().getStringExtra("path");

        ImageView image = findViewById(R.id.image_preview);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
        // the preview empty instead of failing.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        selectLanguage = findViewById(R.id.select_language);
        selectLanguage.setOnClickListener(this);
        findViewById(R.id.translate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_language:
                // A new dialog is built on every tap, and the field is set before show, so the
                // callback always finds the dialog it came from here.
                languageDialog = new LanguageDialog(this);
                languageDialog.setCancelable(true);
                languageDialog.setLanguageSelected(this);
                languageDialog.show();
                break;
            case R.id.translate:
                if (code == null) {
                    Toast.makeText(this, "Please select a language", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Sends both the display name and the service code, under the extras language and
                // code, beside the unchanged path.
                Intent intent = new Intent(this, ViewTranslation.class);
                intent.putExtra("path", path);
                intent.putExtra("language", language);
                intent.putExtra("code", code);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void selectedLanguage(String language, String code) {
        // Closes the dialog before storing the choice; a later choice simply overwrites both
        // fields and the label.
        languageDialog.dismiss();
        this.language = language;
        this.code = code;
        selectLanguage.setText(language);
    }
}
