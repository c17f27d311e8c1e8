package com.gartenia.screenreader.translate.liveimage.model;

import android.graphics.Bitmap;

/**
 * Holds a thumbnail, the path of its file and a selection flag. Only the flag can change after
 * construction, through setSelected.
 */
public class GalleryData {
    private Bitmap thumbnail;
    private boolean isSelected;
    private String path;

    public GalleryData(Bitmap thumbnail, boolean isSelected, final String path) {
        this.thumbnail = thumbnail;
        this.isSelected = isSelected;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
