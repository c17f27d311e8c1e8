/*
 * Stand-in for play-services-vision's Text; recognition is handed to Debian's tesseract
 * (see TextRecognizer).
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public interface Text {
    String getValue();

    Rect getBoundingBox();
}
