/*
 * Shows an original text and its translation, both passed in as Intent extras, and lets the user
 * copy, share or retranslate them. onCreate reads the extras into fields and uses the "type" extra
 * to hide one pane or keep both. Picking a language in LanguageDialog calls selectedLanguage,
 * which runs the Translation task. That task calls callUrlAndParseResult off the main thread,
 * which escapes the text, sends a GET request, hands the JSON to parseResult and maps the markers
 * back. The result replaces translatedTextString, so later copy and share actions on the
 * translation use the new text.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.handler.LanguageDialog;
import com.gartenia.screenreader.translate.liveimage.utils.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles its own clicks and receives the language chosen in LanguageDialog through
 * selectedLanguage.
 */
public class TranslatedMultiText extends AppCompatActivity implements View.OnClickListener, LanguageDialog.LanguageSelected {

    /**
     * The translation on screen, which the white copy and share icons act on; it starts as the
     * "translatedText" extra and is replaced, with a leading newline, after each retranslation.
     */
    private String translatedTextString;
    /**
     * Source code sent as sl in every request; it comes only from the Intent and is not changed
     * here.
     */
    private String detectedLanguageCode;
    /**
     * Each retranslation sends this text, so choosing several languages in a row translates the
     * original each time rather than the previous result.
     */
    private String originalText;

    private TextView translatedLanguage;
    private LanguageDialog languageDialog;
    /**
     * Target code sent as tl; it is null until a language is picked, and a request is made only
     * after selectedLanguage has set it.
     */
    private String translatedLanguageCode;
    private TextView translatedText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translated_multi_text);
        Intent intent = getIntent();

        ConstraintSet constraintSet = new ConstraintSet();

        translatedText = findViewById(R.id.translate_text);
        TextView originalTextView = findViewById(R.id.original_text);

        TextView detectedLanguage = findViewById(R.id.detected_language);
        translatedLanguage = findViewById(R.id.translated_language);


        ConstraintLayout multiTranslationLayout = findViewById(R.id.multi_translation_layout);
        ConstraintLayout translationLayout = findViewById(R.id.translated_text_layout);
        ConstraintLayout originalTextLayout = findViewById(R.id.original_text_layout);

        ImageView rate = findViewById(R.id.rate_us_bar);
        ImageView home = findViewById(R.id.home_button);

        ImageView dropDownLanguage = findViewById(R.id.drop_down_language);
        ImageView copyWhite = findViewById(R.id.copy_white);
        ImageView copyBlack = findViewById(R.id.copy_black);
        ImageView shareWhite = findViewById(R.id.share_white);
        ImageView shareBlack = findViewById(R.id.share_black);

        rate.setOnClickListener(this);
        home.setOnClickListener(this);
        dropDownLanguage.setOnClickListener(this);
        shareBlack.setOnClickListener(this);
        shareWhite.setOnClickListener(this);
        copyWhite.setOnClickListener(this);
        copyBlack.setOnClickListener(this);
        translatedLanguage.setOnClickListener(this);
        loadAds();
        // The set starts as a copy of the layout's current constraints and is edited and applied
        // below.
        constraintSet.clone(multiTranslationLayout);


        translatedTextString = intent.getStringExtra("translatedText");
        originalText = intent.getStringExtra("originalText");
        detectedLanguageCode = intent.getStringExtra("detectedLanguageCode");

        translatedLanguage.setText(intent.getStringExtra("translatedLanguage"));
        detectedLanguage.setText(intent.getStringExtra("detectedLanguage"));

        translatedText.setMovementMethod(new ScrollingMovementMethod());
        originalTextView.setMovementMethod(new ScrollingMovementMethod());
        translatedText.setText(this.translatedTextString);
        originalTextView.setText(originalText);

        String type = intent.getStringExtra("type");
        // "both" from TranslatorDialog, or any other value, matches no case, so both panes and all
        // four icons stay visible.
        switch (type) {
            case "translated":
                // Bias 0 moves the translation pane to the top edge of its constraints once the
                // original pane is gone.
                constraintSet.setVerticalBias(R.id.translated_text_layout, 0f);
                constraintSet.applyTo(multiTranslationLayout);
                originalTextLayout.setVisibility(View.GONE);
                originalTextView.setVisibility(View.GONE);
                shareBlack.setVisibility(View.GONE);
                copyBlack.setVisibility(View.GONE);
                break;
            case "scanned":
                // In this mode only the original pane and its black icons remain visible.
                constraintSet.setVerticalBias(R.id.translated_text_layout, .9f);
                constraintSet.applyTo(multiTranslationLayout);
                translationLayout.setVisibility(View.GONE);
                translatedText.setVisibility(View.GONE);
                shareWhite.setVisibility(View.GONE);
                copyWhite.setVisibility(View.GONE);
                break;
        }
        AnalyticsHelper.getAnalyticsHelper(this).logTapEvent("ViewTextTranslation");
    }

    private void loadAds() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        // Black icons act on the original text and white icons on the translation; both are
        // trimmed first, so the leading newline added by a retranslation is dropped.
        switch (v.getId()) {
            case R.id.copy_black:
                copiedText(originalText.trim());
                break;

            case R.id.copy_white:
                copiedText(translatedTextString.trim());
                break;

            case R.id.share_black:
                shareText(originalText.trim());
                break;

            case R.id.share_white:
                shareText(translatedTextString.trim());
                break;

            case R.id.home_button:
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so MainScreen starts on a cleared stack and Back does not return
                // here.
                finishAffinity();
                startActivity(new Intent(TranslatedMultiText.this, MainScreen.class));
                finish();
                break;
            case R.id.rate_us_bar:
                // Opens the link stored in the app_play_store string with whatever app handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_play_store))));
                break;
            case R.id.translated_language:
            case R.id.drop_down_language:
                // A new dialog is made on each tap and kept in the field so selectedLanguage can
                // dismiss it.
                languageDialog = new LanguageDialog(this);
                languageDialog.setCancelable(true);
                languageDialog.setLanguageSelected(this);
                languageDialog.show();
                break;
        }
    }

    private void copiedText(String str) {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds plain text; "label" is only the clip's description.
        ClipData clip = ClipData.newPlainText("label", str);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
    }

    private void shareText(String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick the target app each time instead of going to a default.
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    @Override
    public void selectedLanguage(String language, String languageCode) {
        // The dialog does not close itself, so it is dismissed here before the label and code are
        // updated and the request starts.
        languageDialog.dismiss();
        translatedLanguage.setText(language);
        translatedLanguageCode = languageCode;
        // The code is set before execute because the background task reads the field when it
        // builds the URL.
        new Translation().execute();
    }

    /**
     * Takes no input; the result reaches the screen through runOnUiThread inside doInBackground,
     * and the task returns null.
     */
    private class Translation extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The returned text gets a leading newline before it is stored and shown, e.g. "Hola"
            // becomes "\nHola".
            final String data = "\n" + callUrlAndParseResult(originalText);
            translatedTextString = data;
            // Views may only be changed on the main thread, so the new text is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    translatedText.setText(data);
                }
            });
            return null;
        }

    }

    /**
     * Sends a GET request to the translation service from detectedLanguageCode to
     * translatedLanguageCode. Returns the translated text, or "" when the request fails.
     */
    private String callUrlAndParseResult(String word) {
        Log.d("word", word);
        // Some characters are swapped for markers that are mapped back after translation: &
        // becomes ^~^, % becomes !^ and a newline becomes ~~. This happens only when the text has
        // an & or a newline. Example: "a&b\nc" becomes "a^~^b~~c".
        if (word.contains("&") || word.contains("\n")) {
            word = word.trim().replace("&", "^~^").trim().replace("%", "!^").trim().replace("\n", "~~").trim();
        }

        Log.d("text", word);

        // The text is percent-encoded, so %, #, + and the markers reach the service as they are.
        // The system property translate.url points the request at another server.
        String url = System.getProperty("translate.url", "https://translate.googleapis.com/translate_a/single") + "?" +
                "client=gtx&" +
                "sl=" + detectedLanguageCode +
                "&tl=" + translatedLanguageCode +
                "&dt=t&q=" + Uri.encode(word.trim()) +
                "&ie=UTF-8&oe=UTF-8";
        String response = "";
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // optional default is GET
            con.setRequestProperty("User-Agent", "Mozilla/5.0");

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer resp = new StringBuffer();

            // readLine drops the line breaks, so a multi-line response is joined into one line
            // before parsing.
            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            }
            in.close();
            response = resp.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TranslatedMultiText.this, "Oops. There was an error", Toast.LENGTH_LONG).show();
                    // This runs on a background thread, so the screen closes on the main one.
                    onBackPressed();
                }
            });
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TranslatedMultiText.this, "There seems to be a network issue!", Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            });
            return "";
        }
        Log.d("Result", response);

        // parseResult gives the translated segments joined, or "" when the JSON can't be read.
        String result = parseResult(response);
        if (result == null)
            return "";
        Log.d("translations before", result);

        // Maps the markers back and also accepts forms with spaces inside or around them; spaced
        // forms are replaced first so their spaces are consumed, e.g. "a ~ ~ b" becomes "a \nb"
        // and "x ^ ~ ^ y" becomes "x&y".
        String rep = result.replace("~~ ", "\n").replace("~ ~ ", "\n").replace("~ ~", "\n").replace("~~", "\n").replace(" !^ ", "%").replace(" ! ^ ", "%").replace("! ^", "%").replace("!^", "%").replace(" ^ ~ ^ ", "&").replace("^ ~ ^", "&").replace(" ^~^ ", "&").replace("^~^", "&");
        Log.d("translations", rep);
        return rep;
    }

    /**
     * Expects JSON whose first element is an array of segments, each an array with the translated
     * chunk at index 0. Each chunk is trimmed and the chunks are joined with no separator, so
     * [[["Hola ","Hello "],["amigo","friend"]]] gives "Holaamigo".
     */
    public String parseResult(String inputJson) {
        String finalResultString = null;
        Log.d("input", inputJson);
        try {
            JSONArray jsonArray = new JSONArray(inputJson);
            jsonArray = (JSONArray) jsonArray.get(0); // hoping to get the [0] element

            // Set to "" only after the outer arrays parse, so a failure inside the loop returns
            // the segments read so far, while a failure before it returns "".
            finalResultString = "";
            for (int s = 0; s < jsonArray.length(); s++) {
                finalResultString = finalResultString +
                        ((JSONArray) jsonArray.get(s)).get(0).toString().trim();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception o) {
            Log.d("in parsing", o.toString());
        }
        return finalResultString != null ? finalResultString.replace("^~^", "&").trim() : "";
    }

    @Override
    public void onBackPressed() {
        // The error paths in callUrlAndParseResult call this method on the main thread to close
        // the screen.
        super.onBackPressed();
        finish();
    }
}
