/*
 * Stand-in for play-services-vision's TextRecognizer; recognition is handed to Debian's
 * tesseract (`tesseract <png> stdout tsv`).
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextRecognizer {
    private static final String TAG = "TextRecognizer";

    /**
     * Unlike the library, where operational means its native detector is available on the device,
     * this stub is operational only when running tesseract --version succeeds, checked once per
     * recognizer.
     */
    private final boolean operational = run("tesseract", "--version") != null;

    private TextRecognizer() {
    }

    public boolean isOperational() {
        return operational;
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> result = new SparseArray<>();
        String tsv = null;
        File png = null;
        try {
            png = File.createTempFile("textrecognizer", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            tsv = run("tesseract", png.getPath(), "stdout", "tsv");
        } catch (IOException e) {
            Log.e(TAG, "cannot write the frame for tesseract", e);
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        if (tsv != null) {
            for (TextBlock block : parseTsv(tsv)) {
                result.put(result.size(), block);
            }
        }
        return result;
    }

    /** Nothing is held between calls: each detect runs its own tesseract, which has ended. */
    public void release() {
    }

    /** Groups tesseract's level-5 (word) rows into lines, and the lines into blocks. */
    private static ArrayList<TextBlock> parseTsv(String tsv) {
        Map<String, Map<String, TextBlock.Line>> blocks = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] f = row.split("\t", -1);
            if (f.length < 12 || !f[0].equals("5") || f[11].trim().isEmpty()) {
                continue;
            }
            int left = Integer.parseInt(f[6]);
            int top = Integer.parseInt(f[7]);
            Rect box = new Rect(left, top,
                    left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9]));
            blocks.computeIfAbsent(f[2], k -> new LinkedHashMap<>())
                    .computeIfAbsent(f[3] + " " + f[4], k -> new TextBlock.Line())
                    .addWord(f[11].trim(), box);
        }
        ArrayList<TextBlock> result = new ArrayList<>();
        for (Map<String, TextBlock.Line> lines : blocks.values()) {
            result.add(new TextBlock(new ArrayList<>(lines.values())));
        }
        return result;
    }

    /** Runs a command; returns its stdout, or null if it cannot run or exits non-zero. */
    private static String run(String... command) {
        try {
            Process p = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out;
            try (InputStream in = p.getInputStream()) {
                out = in.readAllBytes();
            }
            if (p.waitFor() != 0) {
                Log.w(TAG, command[0] + " exited with " + p.exitValue());
                return null;
            }
            return new String(out, StandardCharsets.UTF_8);
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "cannot run " + command[0], e);
            return null;
        }
    }

    public static class Builder {
        /**
         * The context is ignored in this stub; the library's builder uses it to create the
         * detector.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
