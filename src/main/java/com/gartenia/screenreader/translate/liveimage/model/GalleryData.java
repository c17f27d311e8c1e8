package com.gartenia.screenreader.translate.liveimage.model;

import android.graphics.Bitmap;

/**
 * Holds a Bitmap, a uri string and a selection flag. Only the flag can change after construction,
 * through setSelected.
 */
public class GalleryData {
    private Bitmap thumbArray;
    private boolean isSelected;
    private String uri;

    public GalleryData(Bitmap thumbArray, boolean isSelected, final String uri) {
        this.thumbArray = thumbArray;
        this.isSelected = isSelected;
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public Bitmap getThumbArray() {
        return thumbArray;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
