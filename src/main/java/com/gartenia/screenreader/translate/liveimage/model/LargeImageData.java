package com.gartenia.screenreader.translate.liveimage.model;

import android.graphics.Bitmap;

/**
 * A full-size gallery image and the path of its file.
 */
public class LargeImageData {
    private Bitmap image;
    private String path;

    public LargeImageData(Bitmap image, String path) {
        this.image = image;
        this.path = path;
    }

    public Bitmap getImage() {
        return image;
    }
}
