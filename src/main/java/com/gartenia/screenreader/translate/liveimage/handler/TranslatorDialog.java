/*
 * Offers three ways to view a text and its translation and opens TranslatedMultiText in the one
 * chosen. The constructor keeps the strings and the context. A tap calls start with "both",
 * "scanned" or "translated", which packs every string into extras and starts the activity, and
 * then the dialog dismisses. The extra keys and type values must match the ones
 * TranslatedMultiText reads in onCreate.
 */
package com.gartenia.screenreader.translate.liveimage.handler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.activities.TranslatedMultiText;

public class TranslatorDialog extends Dialog implements View.OnClickListener {

    /**
     * start launches the activity from this context; since no FLAG_ACTIVITY_NEW_TASK is added, it
     * needs to be an Activity context.
     */
    private Context context;
    private String translatedText;
    private String originalText;
    private String detectedLanguage;
    private String detectedLanguageCode;
    private String translatedLanguage;

    public TranslatorDialog(@NonNull Context context, String translatedText, String originalText, String detectedLanguage, String translatedLanguage, String detectedLanguageCode) {
        super(context);
        this.translatedText = translatedText;
        this.originalText = originalText;
        this.detectedLanguage = detectedLanguage;
        this.translatedLanguage = translatedLanguage;
        this.detectedLanguageCode = detectedLanguageCode;
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.translate_options);
        TextView textToText = findViewById(R.id.text_to_text);
        TextView scannedText = findViewById(R.id.scanned_text);
        // This local view shadows the translatedText string field, and start still reads the
        // field.
        TextView translatedText = findViewById(R.id.translated_text);

        textToText.setOnClickListener(this);
        scannedText.setOnClickListener(this);
        translatedText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_to_text:
                // "both" matches no case in TranslatedMultiText's switch, so that screen keeps
                // both panes.
                start("both");
                dismiss();
                break;
            case R.id.scanned_text:
                start("scanned");
                dismiss();
                break;
            case R.id.translated_text:
                start("translated");
                dismiss();
                break;
        }
    }

    private void start(String type) {
        Intent intent = new Intent(context, TranslatedMultiText.class);
        Log.d("data", translatedText + "\n" + originalText + "\n" + detectedLanguage + "\n" + type + " " + translatedLanguage + ".");
        intent.putExtra("translatedText", translatedText);
        intent.putExtra("originalText", originalText);
        intent.putExtra("detectedLanguage", detectedLanguage);
        intent.putExtra("detectedLanguageCode", detectedLanguageCode);
        intent.putExtra("translatedLanguage", translatedLanguage);
        // TranslatedMultiText switches on this value to choose which pane and icons to hide.
        intent.putExtra("type", type);
        Log.d("translatedLanguage", translatedLanguage);
        context.startActivity(intent);
    }
}
