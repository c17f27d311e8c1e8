/*
 * Stand-in for play-services-vision's TextBlock; recognition is handed to Debian's tesseract
 * (see TextRecognizer).
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public class TextBlock {
    private final List<Line> lines;

    TextBlock(List<Line> lines) {
        this.lines = lines;
    }

    /** Tesseract names no language. */
    public String getLanguage() {
        return "und";
    }

    public List<? extends Text> getComponents() {
        return lines;
    }

    /** One line of text: its words joined by spaces, and the union of their boxes. */
    static class Line implements Text {
        final StringBuilder value = new StringBuilder();
        Rect box;

        void addWord(String word, Rect wordBox) {
            if (value.length() > 0) {
                value.append(' ');
            }
            value.append(word);
            if (box == null) {
                box = new Rect(wordBox);
            } else {
                box.union(wordBox);
            }
        }

        @Override
        public String getValue() {
            return value.toString();
        }

        @Override
        public Rect getBoundingBox() {
            return box;
        }
    }
}
