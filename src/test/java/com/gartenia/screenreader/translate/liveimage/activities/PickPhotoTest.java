/*
 * Robolectric tests of the path from picking a photo to starting ViewTranslation. The first test
 * taps pick_image and checks the ACTION_GET_CONTENT image request. It answers with a file Uri of a
 * drawn photo and checks that ShowImage receives a byte-for-byte copy. The second test opens
 * ShowImage directly and checks two things: translate is refused until a language is chosen in the
 * dialog, and afterwards translate carries the path, name and code.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.gartenia.screenreader.translate.liveimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    @Test
    public void pickedPhotoOpensShowImageWithACopyOfIt() throws Exception {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        main.findViewById(R.id.pick_image).performClick();
        // Takes the intent MainScreen started for a result, so the reply can be sent back under
        // the same request.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        // The photo sits in the files directory, apart from the cache file MainScreen writes, so
        // equal bytes show that a real copy was made.
        File photo = Screens.photo(new File(main.getFilesDir(), "camera/photo.png"), "Hello");
        // The reply is tied to the picker's own intent, so onActivityResult sees PICK_IMAGE with
        // RESULT_OK and goes on to copy.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImage.class.getName(), show.getComponent().getClassName());
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(show.getStringExtra("path")).toPath()));
    }

    @Test
    public void translateNeedsAChosenLanguageThenOpensViewTranslation() throws Exception {
        // The path need not exist: ShowImage only decodes it for the preview and forwards it
        // unchanged.
        Intent intent = new Intent().putExtra("path", "/photos/p.png");
        ShowImage show = Robolectric.buildActivity(ShowImage.class, intent).setup().get();

        show.findViewById(R.id.translate).performClick();
        // Without a chosen language, no activity starts and only the toast appears.
        assertNull(shadowOf(show).getNextStartedActivity());
        assertEquals("Please select a language", ShadowToast.getTextOfLatestToast());

        show.findViewById(R.id.select_language).performClick();
        // Taps the Spanish row; selectedLanguage then puts the name on the select_language label.
        Screens.chooseLanguage("Spanish");
        assertEquals("Spanish", ((TextView) show.findViewById(R.id.select_language)).getText().toString());

        show.findViewById(R.id.translate).performClick();
        Intent translation = shadowOf(show).getNextStartedActivity();
        assertEquals(ViewTranslation.class.getName(), translation.getComponent().getClassName());
        assertEquals("/photos/p.png", translation.getStringExtra("path"));
        assertEquals("Spanish", translation.getStringExtra("language"));
        // es is the code LanguageList pairs with Spanish.
        assertEquals("es", translation.getStringExtra("code"));
    }
}
