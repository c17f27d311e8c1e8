/*
 * Holds a fixed table that pairs language display names with service codes, and turns it into
 * LanguageModel objects on request. Each makeList call builds a new list in table order. A list
 * position therefore matches the table's row, and callers can edit their copy without touching
 * anyone else's.
 */
package com.gartenia.screenreader.translate.liveimage.utils;

import com.gartenia.screenreader.translate.liveimage.model.LanguageModel;

import java.util.ArrayList;

/**
 * The target languages offered to the user, each with the code the translation service takes.
 */
public class LanguageList {
    /**
     * Each row is {display name, code}. makeList reads index 0 as the name and index 1 as the
     * code, so every row needs both entries. Rows run alphabetically by name, and list positions
     * follow that order.
     */
    private static final String[][] LANGUAGES = {
            {"Afrikaans", "af"}, {"Albanian", "sq"}, {"Arabic", "ar"}, {"Armenian", "hy"},
            {"Basque", "eu"}, {"Belarusian", "be"}, {"Bengali", "bn"}, {"Bulgarian", "bg"},
            {"Catalan", "ca"}, {"Chinese", "zh-CN"}, {"Croatian", "hr"}, {"Czech", "cs"},
            {"Danish", "da"}, {"Dutch", "nl"}, {"English", "en"}, {"Estonian", "et"},
            {"Filipino", "tl"}, {"Finnish", "fi"}, {"French", "fr"}, {"Galician", "gl"},
            {"Georgian", "ka"}, {"German", "de"}, {"Greek", "el"}, {"Gujarati", "gu"},
            {"Hebrew", "iw"}, {"Hindi", "hi"}, {"Hungarian", "hu"}, {"Icelandic", "is"},
            {"Indonesian", "id"}, {"Irish", "ga"}, {"Italian", "it"}, {"Japanese", "ja"},
            {"Kannada", "kn"}, {"Korean", "ko"}, {"Latvian", "lv"}, {"Lithuanian", "lt"},
            {"Macedonian", "mk"}, {"Malay", "ms"}, {"Maltese", "mt"}, {"Norwegian", "no"},
            {"Persian", "fa"}, {"Polish", "pl"}, {"Portuguese", "pt"}, {"Romanian", "ro"},
            {"Russian", "ru"}, {"Serbian", "sr"}, {"Slovak", "sk"}, {"Slovenian", "sl"},
            {"Spanish", "es"}, {"Swahili", "sw"}, {"Swedish", "sv"}, {"Tamil", "ta"},
            {"Telugu", "te"}, {"Thai", "th"}, {"Turkish", "tr"}, {"Ukrainian", "uk"},
            {"Urdu", "ur"}, {"Vietnamese", "vi"}, {"Welsh", "cy"}
    };

    /**
     * Builds a new list on every call. For example, the Spanish row comes out as a LanguageModel
     * named "Spanish" with code "es".
     */
    public static ArrayList<LanguageModel> makeList() {
        ArrayList<LanguageModel> list = new ArrayList<>();
        for (String[] language : LANGUAGES) {
            list.add(new LanguageModel(language[0], language[1]));
        }
        return list;
    }
}
