package com.obnevel.peliculasyseries.util;

public class SecureRequestTokensGenerator {

    private static final String URL_TAG = "u--";

    // A playlist's stream field is the URL behind the tag
    public static String decodeHash(String hash) {
        return hash.startsWith(URL_TAG) ? hash.substring(URL_TAG.length()) : hash;
    }
}
