/*
 * Handles the two ways out of the home screen. A tap on pick_image asks the system for any image
 * with ACTION_GET_CONTENT; a tap on open_gallery opens Gallery directly. When the picker answers,
 * onActivityResult copies the chosen content into one fixed file in the cache directory. It then
 * starts ShowImage with that file's absolute path in the "path" extra. Each pick overwrites the
 * same cache file.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gartenia.screenreader.translate.liveimage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Home screen: pick a photo to translate, or open the saved gallery.
 */
public class MainScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks, so results for any other request are ignored.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        findViewById(R.id.pick_image).setOnClickListener(this);
        findViewById(R.id.open_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_image:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.open_gallery:
                startActivity(new Intent(this, Gallery.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or a result without a content Uri leaves the
        // screen unchanged and shows no toast.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked content is copied to a file, since ShowImage and ViewTranslation read a path.
        File file = new File(getCacheDir(), "picked_image");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8192-byte chunks until read returns -1. Only the first read bytes of each
            // chunk are written, so a short last chunk adds no stale bytes from the previous one.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.d("pick image", e.toString());
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ShowImage.class);
        intent.putExtra("path", file.getAbsolutePath());
        startActivity(intent);
    }
}
