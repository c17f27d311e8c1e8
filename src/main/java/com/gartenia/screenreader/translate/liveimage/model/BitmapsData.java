/*
 * Keeps a list of image data and a position in it. Both live in static fields shared by every
 * instance, so each construction replaces what all existing instances return.
 */
package com.gartenia.screenreader.translate.liveimage.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BitmapsData implements Serializable {
    private static ArrayList<LargeImageData> bmpArray;
    private static int position;

    public BitmapsData(ArrayList<LargeImageData> bmpArray, int position) {
        BitmapsData.bmpArray = bmpArray;
        BitmapsData.position = position;
    }

    public ArrayList<LargeImageData> getBmpArray() {
        return bmpArray;
    }

    public int getPosition() {
        return position;
    }
}
