/*
 * Robolectric end-to-end tests of translating a photo. Most tests draw English lines with
 * Screens.photo and open ViewTranslation on them with Spanish as the target. They then check the
 * overlay, the saved and shared files, and the TranslatedMultiText screens reached through the
 * texts dialog. Before each test, a local TranslateServer stub starts on a free port. Its address
 * reaches the app through the translate.url system property, which is cleared afterwards. The
 * helpers build on each other: open waits for the progress bar, translate also waits for the save
 * toast, and chooseTexts taps one choice in the texts dialog.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenia.screenreader.translate.liveimage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import translatestub.TranslateServer;

/** Jobs 4 to 9 and 13: a photo of English text translated to Spanish, then its texts. */
@RunWith(RobolectricTestRunner.class)
public class TranslatePhotoTest {
    /**
     * The stub translation service, started fresh for every test; the Spanish and Catalan texts
     * the tests expect are its answers.
     */
    private TranslateServer server;

    @Before
    public void startTranslationService() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reports for the URL.
        server = TranslateServer.start(0);
        // The app is expected to take its translation endpoint from this property; tests that need
        // another address set it again.
        System.setProperty("translate.url", "http://127.0.0.1:" + server.getPort() + "/translate_a/single");
    }

    @After
    public void stopTranslationService() {
        // Stops the stub and clears the property, so no later test reaches this server's address.
        server.stop();
        System.clearProperty("translate.url");
    }

    /**
     * Folder where translated photos and share.jpg are expected to be written.
     */
    private static File gartenia() {
        return new File(Environment.getExternalStorageDirectory(), "GarteNia");
    }

    /**
     * The same cache file MainScreen copies picks into, so the photos drawn here sit where a real
     * pick would.
     */
    private static File picked() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked_image");
    }

    /** Opens ViewTranslation on a photo of lines and waits until its progress bar hides. */
    private static ViewTranslation open(String... lines) throws Exception {
        return open(Screens.photo(picked(), lines));
    }

    private static ViewTranslation open(File photo) throws Exception {
        // Path, language name and code, as ShowImage sends them.
        Intent intent = new Intent().putExtra("path", photo.getPath())
                .putExtra("language", "Spanish").putExtra("code", "es");
        ViewTranslation activity = Robolectric.buildActivity(ViewTranslation.class, intent).setup().get();
        // A hidden progress bar marks the end of the work. The tests with no text and with no
        // reachable service also pass through this wait.
        Screens.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /** As open, then waits for the save that follows the last translated line. */
    private static ViewTranslation translate(String... lines) throws Exception {
        return saved(open(lines));
    }

    private static ViewTranslation saved(ViewTranslation activity) throws Exception {
        // String.valueOf turns a missing toast (null) into "null", so startsWith can be called
        // safely before any toast appears.
        Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Save to"));
        return activity;
    }

    /** Opens the texts dialog and taps one of its choices; returns the intent it fired. */
    private static Intent chooseTexts(ViewTranslation activity, int choice) {
        // The translate button here opens the texts dialog; the choice id decides what the fired
        // intent carries.
        activity.findViewById(R.id.translate).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static TranslatedMultiText texts(String type) throws Exception {
        ViewTranslation activity = translate("Good morning", "The black cat");
        Intent intent = chooseTexts(activity, R.id.text_to_text);
        // type is put on the returned intent before the screen is built, which is how one
        // translation serves each display type.
        return Robolectric.buildActivity(TranslatedMultiText.class, intent.putExtra("type", type)).setup().get();
    }

    @Test
    public void photoIsTranslatedDrawnOverAndSaved() throws Exception {
        ViewTranslation activity = translate("Good morning", "The black cat");
        ImageView overlay = activity.findViewById(R.id.translated_image);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Each translated line is drawn in white over its recognized line.
        Bitmap drawn = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        for (int line = 0; line < 2; line++) {
            boolean white = false;
            for (int y = 70 + 120 * line; y < 150 + 120 * line && !white; y++) {
                for (int x = 0; x < drawn.getWidth() && !white; x++) {
                    white = drawn.getPixel(x, y) == Color.WHITE;
                }
            }
            assertTrue("line " + line + " drawn", white);
        }

        // Only names of the form Image_, eight digits, underscore, six digits, .jpg count; one
        // translation must leave exactly one such file.
        File[] saved = gartenia().listFiles((dir, name) -> name.matches("Image_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, saved.length);

        // A tap on the overlay hides it, and a tap on the background image shows it again.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        activity.findViewById(R.id.background_image).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        Intent texts = chooseTexts(activity, R.id.text_to_text);
        // Both texts start with a newline and join their lines with newlines; the original also
        // ends with two newlines, the translation with none.
        assertEquals("\nBuenos días\nEl gato negro", texts.getStringExtra("translatedText"));
        assertEquals("\nGood morning\nThe black cat\n\n", texts.getStringExtra("originalText"));
    }

    /** How many rows between from and to hold a white (drawn text) pixel. */
    private static int inkRows(Bitmap drawn, int from, int to) {
        // A row counts once, at its first white pixel, so the result measures the height of the
        // drawn text, not its area.
        int rows = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, y) == Color.WHITE) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    @Test
    public void eachLineIsDrawnAtTheSizeOfItsOwnLine() throws Exception {
        // Two lines far apart on a white square, at text sizes 120 and 28, so each recognized line
        // has its own height.
        Bitmap bitmap = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(120);
        canvas.drawText("Good morning", 60, 300, paint);
        paint.setTextSize(28);
        canvas.drawText("The black cat", 60, 600, paint);
        try (FileOutputStream out = new FileOutputStream(picked())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView overlay = saved(open(picked())).findViewById(R.id.translated_image);
        Bitmap drawn = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // The bands 150–450 and 500–750 surround the baselines at 300 and 600. For instance, 90
        // tall rows against 20 small rows passes, as 90 > 2 × 20.
        int tall = inkRows(drawn, 150, 450), small = inkRows(drawn, 500, 750);
        assertTrue(tall + " rows over " + small, small > 0 && tall > 2 * small);
    }

    @Test
    public void photoWithoutTextSaysSoAndRefusesTheTexts() throws Exception {
        // With no lines, Screens.photo draws a blank white 900 × 140 photo.
        ViewTranslation activity = open();
        assertEquals("No Text Found", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.translate).performClick();
        assertEquals("No Text found in Image", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // listFiles returns null when the path is not a directory, so no save has created the
        // folder.
        assertNull(gartenia().listFiles());
    }

    @Test
    public void unreachableServiceToastsAndReturnsToShowImage() throws Exception {
        // Opening and then closing a socket on port 0 gives a port that was free and now has no
        // listener, so the request is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("translate.url", "http://127.0.0.1:" + closedPort + "/translate_a/single");
        ViewTranslation activity = open("Good morning");
        // Waits for the activity started after the failed request, which also follows the toast.
        Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("There seems to be a network issue!", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImage.class.getName(), back.getComponent().getClassName());
        // The same path goes back, so ShowImage can show the same photo again.
        assertEquals(activity.getIntent().getStringExtra("path"), back.getStringExtra("path"));
    }

    @Test
    public void shareWritesTheTranslatedPhotoAndOffersItsContentUri() throws Exception {
        ViewTranslation activity = translate("Good morning");
        activity.findViewById(R.id.share).performClick();
        // The chooser starts only after the looper runs, so the test waits for it.
        Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals(activity.getString(R.string.file_provider_authority), uris.get(0).getAuthority());
        // The uri names share.jpg, and the file of that name in the folder must hold data.
        assertTrue(uris.get(0).getPath().endsWith("/share.jpg"));
        assertTrue(new File(gartenia(), "share.jpg").length() > 0);
    }

    @Test
    public void eachTextsChoiceShowsItsPanes() throws Exception {
        ViewTranslation activity = translate("Good morning");
        // Parallel arrays: choice i must send type types[i] and show the original and translated
        // panes as panes[i] says. For example, scanned shows only the original.
        int[] choices = {R.id.text_to_text, R.id.scanned_text, R.id.translated_text};
        String[] types = {"both", "scanned", "translated"};
        boolean[][] panes = {{true, true}, {true, false}, {false, true}};
        for (int i = 0; i < 3; i++) {
            Intent intent = chooseTexts(activity, choices[i]);
            assertEquals(types[i], intent.getStringExtra("type"));
            TranslatedMultiText texts = Robolectric.buildActivity(TranslatedMultiText.class, intent).setup().get();
            assertEquals(panes[i][0], texts.findViewById(R.id.original_text_layout).getVisibility() == View.VISIBLE);
            assertEquals(panes[i][1], texts.findViewById(R.id.translated_text_layout).getVisibility() == View.VISIBLE);
            // trim drops the leading newline the translation carries.
            assertEquals("Buenos días", ((TextView) texts.findViewById(R.id.translate_text)).getText().toString().trim());
        }
    }

    @Test
    public void copyAndShareTakeTheOriginalOrTheTranslation() throws Exception {
        TranslatedMultiText texts = texts("both");
        ClipboardManager clipboard = (ClipboardManager) texts.getSystemService(Context.CLIPBOARD_SERVICE);
        texts.findViewById(R.id.copy_black).performClick();
        // copy_black copies the original without its surrounding newlines; copy_white copies the
        // translation in the same way.
        assertEquals("Good morning\nThe black cat", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());
        texts.findViewById(R.id.copy_white).performClick();
        assertEquals("Buenos días\nEl gato negro", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // share_white sends the translation as plain text inside a chooser.
        texts.findViewById(R.id.share_white).performClick();
        Intent send = shadowOf(texts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Buenos días\nEl gato negro", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anotherLanguageTranslatesTheTextAgain() throws Exception {
        TranslatedMultiText texts = texts("translated");
        // drop_down_language opens the language dialog; choosing Catalan asks the service again
        // for the same original text.
        texts.findViewById(R.id.drop_down_language).performClick();
        Screens.chooseLanguage("Catalan");
        TextView translated = texts.findViewById(R.id.translate_text);
        // Waits for the new text to arrive, then checks all of it and the language label.
        Screens.waitFor(() -> translated.getText().toString().contains("Bon dia"));
        assertEquals("\nBon dia\nEl gat negre", translated.getText().toString());
        assertEquals("Catalan", ((TextView) texts.findViewById(R.id.translated_language)).getText().toString());
    }

    @Test
    public void ampersandPercentPlusAndHashSurviveTheTranslation() throws Exception {
        // These lines hold & and %, which must come back intact from the translation.
        ViewTranslation activity = translate("Salt & pepper", "50% off");
        String translated = chooseTexts(activity, R.id.translated_text).getStringExtra("translatedText");
        assertTrue(translated, translated.contains("&") && translated.contains("50%"));

        // Opens the texts screen directly, with the Spanish result as translatedText. The wait
        // below then ends as soon as the Catalan result replaces it.
        Intent intent = new Intent().putExtra("originalText", "\nSalt & pepper\n50% off\n\n")
                .putExtra("translatedText", translated).putExtra("detectedLanguageCode", "eng")
                .putExtra("type", "translated");
        TranslatedMultiText texts = Robolectric.buildActivity(TranslatedMultiText.class, intent).setup().get();
        texts.findViewById(R.id.drop_down_language).performClick();
        Screens.chooseLanguage("Catalan");
        TextView shown = texts.findViewById(R.id.translate_text);
        Screens.waitFor(() -> !shown.getText().toString().equals(translated));
        String catalan = shown.getText().toString();
        // Besides keeping & and 50%, the result must contain no !^ sequence.
        assertTrue(catalan, catalan.contains("&") && catalan.contains("50%") && !catalan.contains("!^"));

        // A text with no & or newline goes to the service as it is, + and # included.
        intent.putExtra("originalText", "Salt + pepper #5");
        // Rebuilt from the same intent, whose originalText now holds no & and no newline.
        texts = Robolectric.buildActivity(TranslatedMultiText.class, intent).setup().get();
        texts.findViewById(R.id.drop_down_language).performClick();
        Screens.chooseLanguage("Catalan");
        TextView again = texts.findViewById(R.id.translate_text);
        Screens.waitFor(() -> !again.getText().toString().equals(translated));
        // The stub's answer keeps + and #, and the shown text gains one leading newline.
        assertEquals("\nSalt + crivella #5", again.getText().toString());
    }

    @Test
    public void aLanguageTheServiceRefusesToastsAndClosesTheTexts() throws Exception {
        // translatedText starts empty. Picking French from the translated_language label sends a
        // request the stub refuses.
        Intent intent = new Intent().putExtra("originalText", "\nGood morning\n\n").putExtra("translatedText", "")
                .putExtra("detectedLanguageCode", "eng").putExtra("type", "both");
        TranslatedMultiText texts = Robolectric.buildActivity(TranslatedMultiText.class, intent).setup().get();
        texts.findViewById(R.id.translated_language).performClick();
        Screens.chooseLanguage("French");
        // Once the request has failed, the screen closes on the main thread, not on the request's.
        CountDownLatch requestDone = new CountDownLatch(1);
        // The countdown is queued on AsyncTask's serial executor behind the request task, so once
        // await returns, the request has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(requestDone::countDown);
        requestDone.await();
        // The request has ended, yet the screen is not finishing; it closes only when the main
        // looper runs.
        assertFalse(texts.isFinishing());
        Screens.waitFor(texts::isFinishing);
        assertEquals("There seems to be a network issue!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeClearsTheTaskAndOpensMainScreen() throws Exception {
        TranslatedMultiText texts = texts("both");
        // home_button must finish this screen and start MainScreen.
        texts.findViewById(R.id.home_button).performClick();
        assertTrue(texts.isFinishing());
        assertEquals(MainScreen.class.getName(),
                shadowOf(texts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsOpensTheStorePage() throws Exception {
        ViewTranslation activity = translate("Good morning");
        // rate_us_bar fires ACTION_VIEW on the address held in the app_play_store string.
        activity.findViewById(R.id.rate_us_bar).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(activity.getString(R.string.app_play_store), rate.getDataString());
    }
}
