/*
 * Recognizes text in a photo, translates it with one HTTP request, and draws each translated line
 * over the photo where the original line was. onCreate reads the photo path and target language
 * from the launching intent. loadImage rounds the photo's corners and starts TranslateImage, which
 * runs recognition, joins all lines into one marked-up request, splits the reply back into lines
 * and hands each line to a Translator. Translators draw onto the shared translatedBitmap through
 * the shared canvas and count receive up against send; the one that makes them equal hides the
 * progress bar and starts SaveImage, which writes the photo plus overlay as a JPEG. Share and the
 * translation dialog read the same shared texts and bitmaps, so both are refused while the
 * progress bar shows.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.handler.TranslatorDialog;
import com.gartenia.screenreader.translate.liveimage.utils.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewTranslation extends AppCompatActivity implements View.OnClickListener {

    /**
     * Every recognized line, each preceded by a newline, so the text starts with one; it is sent
     * for translation as a single request and shown in the translation dialog.
     */
    private String originalText = "";
    /**
     * Translated pieces appended by Translators in the order they run, each preceded by a newline;
     * the translation dialog shows it.
     */
    private String translatedText = "";
    /**
     * Display name and code of the last recognized block's language, or English and "eng" when
     * that block's language is undetermined; the code becomes the request's source language.
     */
    private String detectedLanguage = "";
    /**
     * Target language name and code, from the intent's "language" and "code" extras; the code
     * becomes the request's target language.
     */
    private String translatedLanguage = "";
    private String detectedLanguageCode = "";
    private String translatedLanguageCode = "";
    private ImageView backgroundImage;
    private ImageView translatedImage;
    private ProgressBar progressBar;
    /**
     * The rounded photo. Recognition, the overlay's size, share and save all read it, so it must
     * be set before TranslateImage starts.
     */
    private Bitmap backgroundBitmap;
    /**
     * Overlay of the photo's size that holds the translated lines; it stays null when the reply is
     * empty, which share checks for, and save is started only after it is made.
     */
    private Bitmap translatedBitmap;
    /**
     * Canvas over translatedBitmap that every Translator draws through.
     */
    private Canvas canvas;
    /**
     * Paint of the line that TranslateImage set up most recently.
     */
    private Paint paint;
    private Intent data;
    private InterstitialAd mInterstitialAd;
    private TextView progressWait;
    /**
     * Set when recognition finds no blocks, the reply is empty or the request fails; the translate
     * button then only toasts.
     */
    boolean textNotFound=false;
    /**
     * send counts Translators started and receive counts those that have drawn; when the two are
     * equal, the last line is done.
     */
    private int send = 0, receive = 0;
    private boolean save = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_translation);
        // Kept so onBackPressed can pass the same photo path back.
        data = getIntent();

        backgroundImage = findViewById(R.id.background_image);
        translatedImage =findViewById(R.id.translated_image);
        progressBar = findViewById(R.id.progressBar);
        progressWait = findViewById(R.id.progress_wait);
        ImageView rate = findViewById(R.id.rate_us_bar);
        ImageView back = findViewById(R.id.back_button);
        ImageView shareImage = findViewById(R.id.share);
        ImageView translate = findViewById(R.id.translate);

        translatedLanguage = data.getStringExtra("language");
        translatedLanguageCode = data.getStringExtra("code");

        // loadImage starts TranslateImage before adInitAndLoading sets mInterstitialAd. This works
        // because TranslateImage's onPostExecute runs on the main thread, and so not before
        // onCreate returns.
        progressBar.setIndeterminate(true);
        loadAds();
        loadImage();
        adInitAndLoading();


        rate.setOnClickListener(this);
        back.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        translate.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        translatedImage.setOnClickListener(this);
        AnalyticsHelper.getAnalyticsHelper(this).logTapEvent("imageTranslated");


    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each case below is one button or image.
        switch (v.getId()) {
            case R.id.rate_us_bar:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.app_play_store))));
                break;

            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.share:
                // Sharing composes backgroundBitmap with translatedBitmap, so it waits until the
                // progress bar is gone, that is, until the last line is drawn or recognition or
                // translation ended without text.
                if (progressBar.getVisibility() == View.GONE) {
                    new ShareImage().execute();
                } else {
                    Toast.makeText(ViewTranslation.this, "Please wait Image is translating", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.translate:
                if (textNotFound){
                    Toast.makeText(this, "No Text found in Image", Toast.LENGTH_SHORT).show();
                }else {
                    if (progressBar.getVisibility() == View.GONE) {
                        // The dialog gets the translated lines, the recognized lines with two
                        // newlines appended, both language names and the source code.
                        TranslatorDialog translatorDialog = new TranslatorDialog(ViewTranslation.this,
                                translatedText, originalText + "\n\n", detectedLanguage, translatedLanguage, detectedLanguageCode);
                        translatorDialog.setCancelable(true);
                        translatorDialog.show();
                    } else {
                        Toast.makeText(ViewTranslation.this, "Please wait Image is translating", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.background_image:
                // Tapping the photo only brings back a hidden overlay, while tapping the overlay
                // toggles it, so the user can switch between original and translation.
                if (translatedImage.getVisibility()==View.GONE)
                translatedImage.setVisibility(View.VISIBLE);
                break;
            case R.id.translated_image:
                if (translatedImage.getVisibility()==View.GONE)
                    translatedImage.setVisibility(View.VISIBLE);
                else
                    translatedImage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Requests a banner ad for the layout's ad view.
     */
    private void loadAds() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Builds a rounded-corner copy of the photo. The 15 px rounded rectangle is drawn first, then
     * SRC_IN keeps photo pixels only where it was drawn. ARGB_8888 keeps the corners transparent.
     * A missing path or undecodable file throws, is logged and toasted, and returns to the preview
     * screen, as a failed request does.
     */
    private void loadImage() {
        try {
            String path = data.getStringExtra("path");
            File file = new File(path);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(circleBitmap);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, 15, 15, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            backgroundBitmap = circleBitmap;
            backgroundImage.setImageBitmap(circleBitmap);
            // backgroundBitmap is set before the task starts because the task's background step
            // reads it.
            new TranslateImage().execute();

        } catch (Exception e) {
            Log.d("loading error", e.toString());
            Toast.makeText(this, "Oops. There was an error", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    private void translationImage(float left, float bottom, int max, String text) {
        if (text != null) {

            float laterSize = paint.getTextSize();
            while (max<paint.measureText(text) || paint.measureText(text) > translatedBitmap.getWidth()) {
                Log.d("error before",max + "<" + paint.measureText(text) + " or "+paint.measureText(text) +
                        ">" + translatedBitmap.getWidth()+" "+ paint.getTextSize());
                paint.setTextSize(paint.getTextSize() - 5);
                if (paint.getTextSize() < 5) {
                    break;
                }
                Log.d("error after",max + "<" + paint.measureText(text)+" or "+paint.measureText(text) +
                        ">" + translatedBitmap.getWidth()+" "+ paint.getTextSize());
            }
            translatedText = translatedText + "\n" + text;

            Log.d("image to write",text);
            if (paint.getTextSize() > 100) {
                paint.setTextSize(100);
            }
            canvas.drawText(text, left, bottom, paint);
            paint.setTextSize(laterSize);
            receive++;

            if (send == receive && save) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        progressWait.setVisibility(View.GONE);
                        translatedImage.setImageDrawable(new BitmapDrawable(getResources(), translatedBitmap));
                        translatedImage.setVisibility(View.VISIBLE);
                        Log.d("image write", text+" "+send+" "+receive);
                    }
                });

                Log.d("image", "call for saving "+text+" "+send+" "+receive);
                save=false;
                    new SaveImage().execute();
            }
        } else {
            Log.d("text", "null");
        }

    }

    /**
     * Runs text recognition off the main thread, then the translation request, then starts one
     * Translator for each line that has a translated piece.
     */
    public class TranslateImage extends AsyncTask<String, String, String> {
        float left, bottom;
        TextRecognizer textRecognizer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

             textRecognizer = new TextRecognizer.Builder(ViewTranslation.this).build();
            // If the recognizer's dependencies are not available, the sticky low-storage broadcast
            // is read by registering a null receiver; a non-null result means storage is low and
            // is toasted. Recognition still goes ahead.
            if (!textRecognizer.isOperational()) {
                Log.e("Main Activity", "Dependencies not available");
                IntentFilter lowstorage = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                boolean hasLowStorage = registerReceiver(null, lowstorage) != null;

                if (hasLowStorage) {
                    Toast.makeText(ViewTranslation.this, "Low Memory On Disk", Toast.LENGTH_LONG).show();
                    Log.e("Main Activity", "Low Memory On Disk");
                }
            }

        }

        @Override
        protected String doInBackground(String... strings) {

            Log.d("blocks", " back ground");
            Frame frame = new Frame.Builder().setBitmap(backgroundBitmap).build();
            SparseArray<TextBlock> textBlockSparseArray = textRecognizer.detect(frame);
            // The recognizer is released right after its single detect call; each TranslateImage
            // builds a new one.
            textRecognizer.release();

            List<TextBlock> textBlocks = new ArrayList<TextBlock>();
            for (int i = 0; i < textBlockSparseArray.size(); ++i) {
                TextBlock textBlock = textBlockSparseArray.valueAt(i);
                textBlocks.add(textBlock);
            }
            // With no blocks the UI shows "No Text Found", but the steps below still run with no
            // lines to add.
            if (textBlocks.size()<1){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setIndeterminate(false);
                        progressBar.setVisibility(View.GONE);
                        progressWait.setVisibility(View.GONE);
                        textNotFound=true;
                        Toast.makeText(ViewTranslation.this, "No Text Found", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            for (TextBlock textBlock : textBlocks) {
                for (Text line : textBlock.getComponents()) {

                    // The language is read per block but stored in shared fields, so the last
                    // block's language wins; "und" (undetermined) falls back to English.
                    String detect = textBlock.getLanguage();
                    Locale locale = new Locale(detect);
                    Log.d("language d", locale.getLanguage());
                    if (!locale.getLanguage().equals("und")) {
                        detectedLanguage = locale.getDisplayLanguage();
                        Log.d("loc language", locale.getLanguage() + locale.getDisplayLanguage());
                        detectedLanguageCode = locale.getLanguage();
                    } else {
                        detectedLanguage = "English";
                        detectedLanguageCode = "eng";
                    }
                    // Lines are joined in block order, then line order; the loop below walks the
                    // same order, so the n-th translated piece lands on the n-th recognized line.
                    originalText = originalText + "\n" + line.getValue();
                }

            }
            int position = 0;
            Log.d("blocks", textBlocks.size() + "");
            Log.d("text", textBlocks.toString());
            // Blocking network call on this worker thread; it returns "" on any failure, which
            // leads to the else branch below.
            String transText = callUrlAndParseResult(originalText);
            if (transText.length() > 0) {
                // The overlay has the photo's size, so the recognized boxes map onto it without
                // scaling.
                translatedBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(translatedBitmap);
                // Tints the whole overlay black at alpha 100 of 255 so that white text stands out
                // over the photo.
                canvas.drawColor(Color.argb(100, 0, 0, 0));

                // Pieces are paired with recognized lines purely by position, so the reply's line
                // breaks decide where each piece is drawn.
                String[] listItems = transText.split("\n");
                Log.d("translation Size", " " + listItems.length);

                // The counters are reset before any Translator is created.
                send=0;
                receive=0;
                int translateSize = listItems.length;
                for (TextBlock textBlock : textBlocks) {
                    for (Text line : textBlock.getComponents()) {

                        left = line.getBoundingBox().left;
                        bottom = line.getBoundingBox().bottom;
                        paint = new Paint();
                        // The starting size scales the box's share of the photo height by 900: a
                        // 50 px tall box in a 1000 px photo gives 0.05 × 900 = 45. The Translator
                        // then shrinks it to fit and caps it at 100.
                        float textSize = ((float) line.getBoundingBox().height() / backgroundBitmap.getHeight()) * 900;
                        paint.setTextSize(textSize);
                        paint.setColor(Color.WHITE);
                        // Lines beyond the number of pieces get no Translator and stay blank; for
                        // example, 5 lines but 4 pieces give send = 4.
                        if (position < translateSize) {
                            send++;
                            Log.d("sent", line.getValue() + "  " + listItems[position]);
                            // Each Translator gets the box's left edge, bottom and width, and its
                            // constructor takes the paint just made for this line.
                            new Translator(left,
                                    bottom, line.getBoundingBox().width()).execute(listItems[position]);
                        }
                        position++;

                    }
                }
                // With no translated piece at all, no Translator runs, so the overlay is saved here.
                // Otherwise the last Translator saves it.
                if (send==0){
                    Log.d("image","for save");
                    new SaveImage().execute();
                }else {
                    Log.d("lines", position+" "+send+" "+receive);
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textNotFound=true;
                        progressBar.setVisibility(View.GONE);
                        progressWait.setVisibility(View.GONE);
                        translatedImage.setVisibility(View.GONE);

                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Waits 2 s after the background work ends, then shows the interstitial if it has
            // loaded; otherwise it only logs.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("not", "loaded " + mInterstitialAd.isLoaded() + "  " + mInterstitialAd.isLoading());
                            }
                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * Draws one translated piece at its recognized line's position and reports completion through
     * the send and receive counters.
     */
    class Translator extends AsyncTask<String, String, String> {
        private float mLeft, mBottom;
        private int width;
        // The paint made for this line. Translators run after recognition has made every line's
        // paint, so the activity's field then holds only the last one.
        private Paint paint;

        /**
         * left and bottom place the text; lineWidth is the recognized box width that the text is
         * shrunk to fit.
         */
        Translator(float left, float bottom, int lineWidth) {
            mLeft = left;
            mBottom = bottom;
            this.width=lineWidth;
            this.paint = ViewTranslation.this.paint;
        }

        @Override
        protected String doInBackground(String... text) {

            if (text[0] != null) {

                float laterSize = paint.getTextSize();
                // Shrinks the size in steps of 5 while the text is wider than its box or the whole
                // overlay. For example, at size 45 a piece measuring 300 px in a 200 px box tries
                // 40, then 35, and so on until it fits, stopping once below 5.
                while (width<paint.measureText(text[0]) || paint.measureText(text[0]) > translatedBitmap.getWidth()){

                    paint.setTextSize(paint.getTextSize() - 5);
                    if (paint.getTextSize() < 5) {
                        break;
                    }
                }
                // A size that fell below 5 is raised to 10, so a piece that never fits is drawn
                // wider than its box rather than too small to read.
                if (paint.getTextSize() < 5) {
                    paint.setTextSize(10);
                }
                translatedText = translatedText + "\n" + text[0];

                // Caps the size at 100 so that a very tall box does not give oversized text.
                if (paint.getTextSize() > 100) {
                    paint.setTextSize(100);
                }
                // drawText's y is the baseline, so using the box bottom sets the text on the box's
                // lower edge.
                canvas.drawText(text[0], mLeft, mBottom, paint);
                // The line's size is restored for any later measurement.
                paint.setTextSize(laterSize);

                receive++;
                // The last line hides the progress bar and saves, so share and the texts wait for
                // every line.
                final boolean last = send == receive;
                // Each line refreshes the shown overlay, so lines appear as they are drawn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (last) {
                            progressBar.setVisibility(View.GONE);
                            progressWait.setVisibility(View.GONE);
                        }
                        translatedImage.setImageDrawable(new BitmapDrawable(getResources(), translatedBitmap));
                        translatedImage.setVisibility(View.VISIBLE);
                    }
                });
                if (last) {
                    new SaveImage().execute();

                }
            }
            return null;
        }
    }


    /**
     * Composes the photo with the overlay, when there is one, writes the result to a JPEG and
     * offers it through the share chooser.
     */
    class ShareImage extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            Bitmap bitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bitmap);
            tempCanvas.drawBitmap(backgroundBitmap, new Matrix(), new Paint());
            if (translatedBitmap != null) {
                tempCanvas.drawBitmap(translatedBitmap, new Matrix(), new Paint());
            }
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

            File folder = new File(extStorageDirectory + "/GarteNia");
            // mkdirs creates the app folder under external storage and returns false when the
            // folder already exists.
            boolean success = folder.mkdirs();
            AnalyticsHelper.getAnalyticsHelper(ViewTranslation.this).logTapEvent("shareImage");
            // The fixed name means each share overwrites the previously shared image.
            File file = new File(folder, "share.jpg");
            boolean ready = file.exists() ? file.delete() : success;
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                Log.d("image", "Share saved "+ready);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<Uri> uris = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uris.add(FileProvider.getUriForFile(ViewTranslation.this,
                        getString(R.string.file_provider_authority), file));
            } else {
                uris.add(Uri.fromFile(file));
            }

            Intent intent = new Intent();
            // ACTION_SEND_MULTIPLE is sent with a list holding one image.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("image/jpeg");

            startActivity(Intent.createChooser(intent, "Share Your Photo"));


            return null;
        }

    }

    /**
     * Writes the photo plus overlay as a new timestamped JPEG once every line is drawn.
     */
    class SaveImage extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            Log.d("image", "saving image start");
        }

        @Override
        protected String doInBackground(String... strings) {

            Log.d("image", "saving0");
            Bitmap bitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bitmap);
            Log.d("image", "saving1");
            tempCanvas.drawBitmap(backgroundBitmap, new Matrix(), new Paint());

            // The overlay is drawn at the same origin as the photo; both have the same width and
            // height.
            tempCanvas.drawBitmap(translatedBitmap, new Matrix(), new Paint());

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            Log.d("image", "saving2");

            File folder = new File(extStorageDirectory + "/GarteNia");
            boolean success = folder.mkdirs();
            AnalyticsHelper.getAnalyticsHelper(ViewTranslation.this).logTapEvent("saveImage");

            // The name is Image_ followed by the local date and time to the second, so two saves
            // within the same second use the same file.
            String mImageName = "Image_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            Log.d("image", "saving3");

            File file = new File(folder, mImageName);
            boolean ready = file.exists() ? file.delete() : success;
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                Log.d("image", "Share saved "+ready);
                // Toasts are posted to the main thread because doInBackground runs on a worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(ViewTranslation.this, "Save to " + file.getAbsolutePath()+" and Gallery", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(ViewTranslation.this, "Something went Wrong Image not saved", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("image", "saved on post");

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("image", "saved onCancelled");
        }
    }

    /**
     * Returns to ShowImage with the same photo path; finishAffinity finishes this activity and
     * those below it in the task, so going back does not return here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ViewTranslation.this, ShowImage.class);
        intent.putExtra("path", data.getStringExtra("path"));
        startActivity(intent);
        finishAffinity();

    }

    /**
     * Loads an interstitial now so that TranslateImage can show it after translation.
     */
    private void adInitAndLoading() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {


            }

            @Override
            public void onAdClicked() {
            }
        });

    }

    /**
     * Sends the recognized text as one GET request and returns the translated text with its
     * markers turned back into line breaks, % and &, or "" on any failure.
     */
    private String callUrlAndParseResult(String otext) {
        Log.d("word", otext);
        String text;

        // Replace characters that disturb the request with markers that are turned back after translation
        if (otext.contains("&") || otext.contains("\n")) {
            // Example: "\nHi\nA & B" trims to "Hi\nA & B" and becomes "Hi~~A ^~^ B". % is marked
            // only when & or a newline is also present.
            text = otext.trim()
                    .replace("&", "^~^").trim()
                    .replace("%", "!^").trim()
                    .replace("\n", "~~").trim();

        } else {
            text = otext;
        }
        Log.d("text", text);

        // Without a detected code, "eng" is sent as the source language.
        if (detectedLanguageCode.length() < 1)
            detectedLanguageCode = "eng";

        // sl is the source code, tl is the target code from the intent, and q is the URI-encoded
        // text. dt=t asks for the translated text only. The system property translate.url points
        // the request at another server.
        String url = System.getProperty("translate.url", "https://translate.googleapis.com/translate_a/single")
                + "?client=gtx&sl=" + detectedLanguageCode + "&tl=" +
                translatedLanguageCode + "&dt=t&q=" + Uri.encode(text.trim()) + "&ie=UTF-8&oe=UTF-8";
        Log.d("uri", url);
        URL obj;
        try {
            obj = new URL(url);
            // A browser User-Agent header is set before the reply is read.
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/5.0");

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine drops line breaks, so the reply is joined into one line before parsing.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            Log.d("Result", "" + response.toString());


            String parsed = parseResult(response.toString());
            // null from parseResult means the reply was not the expected array and gives "";
            // TranslateImage then treats the image as having no text.
            if (parsed == null)
                return "";
            Log.d("translations before", parsed);
            // The reply may add spaces inside or around a marker, so spaced variants are replaced
            // before bare ones: "Hola ~ ~ A ^ ~ ^ B" becomes "Hola \nA&B".
            parsed = parsed.replace("~~ ", "\n")
                    .replace("~ ~ ", "\n")
                    .replace("~ ~", "\n")
                    .replace("~~", "\n")

                    .replace(" !^ ", "%")
                    .replace(" ! ^ ", "%")
                    .replace("! ^", "%")
                    .replace("!^", "%")


                    .replace(" ^ ~ ^ ", "&")
                    .replace("^ ~ ^", "&")
                    .replace(" ^~^ ", "&")
                    .replace("^~^", "&");
            Log.d("translations", parsed);
            return parsed;


        } catch (MalformedURLException e) {
            e.printStackTrace();
            // On either error the toast and textNotFound are posted to the main thread, the screen
            // goes back to ShowImage, and "" is returned below.
            ViewTranslation.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ViewTranslation.this, "Oops. There was an error", Toast.LENGTH_LONG).show();
                    textNotFound=true;
                }
            });
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            ViewTranslation.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ViewTranslation.this, "There seems to be a network issue!", Toast.LENGTH_LONG).show();
                    textNotFound=true;
                }
            });


            onBackPressed();
        }

        return "";
    }

    /**
     * Reads the reply as a JSON array whose first element lists segments, each an array whose
     * first element is a translated piece; the pieces are trimmed and joined with no separator. It
     * returns null if the outer array or its first element can't be read; a bad segment stops the
     * loop and keeps what was joined so far.
     */
    public String parseResult(String inputJson) {
        Log.d("input", inputJson);
        JSONArray segments;
        try {
            JSONArray response = new JSONArray(inputJson);

            segments = (JSONArray) response.get(0);

        } catch (
                JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            Log.d("in parsing", e.toString());
            return null;
        }

        String result = "";
        try {
            // Example: [[["Hola ~~ ","Hello~~"],["Mundo","World"]]] gives "Hola ~~" + "Mundo" =
            // "Hola ~~Mundo", which the caller turns into "Hola \nMundo".
            for (int i = 0; i < segments.length(); i++) {
                result += ((JSONArray) segments.get(i)).get(0).toString().trim();
            }

        } catch (
                JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.d("in parsing", e.toString());
        }

        return result;
    }


}
