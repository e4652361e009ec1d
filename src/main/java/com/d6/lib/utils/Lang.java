/*
 * Maps language names and codes to the integer constants EN, AF and AR and back, and finds a
 * language's index in a list of language models.
 */
package com.d6.lib.utils;

import java.util.ArrayList;
import java.util.Locale;

public class Lang {

    public static int EN = 0;
    public static int AF = 1;
    public static int AR = 2;

    /**
     * Matches only the exact lowercase code, uppercase code or English name; anything else, such
     * as "de" or "En", falls back to EN, and a null argument throws.
     */
    public static int decodeLang(String lang) {
        if (lang.equals("en") || lang.equals("EN") || lang.equals("English")) {
            return EN;
        } else if (lang.equals("af") || lang.equals("AF") || lang.equals("Afrikaans")) {
            return AF;
        } else if (lang.equals("ar") || lang.equals("AR") || lang.equals("Arabic")) {
            return AR;
        } else {
            return EN;
        }
    }

    public static String encodeLang(int lang){
        if(lang == EN){
            return "en";
        } else if(lang == AF){
            return "af";
        } else if(lang == AR){
            return "ar";
        }
        return "en";
    }

    /**
     * Unlike decodeLang, this also recognises German and returns "de", which has no integer
     * constant.
     */
    public static String getLangAbriviation(String lang) {
        if (lang.equals("en") || lang.equals("EN") || lang.equals("English")) {
            return "en";
        } else if (lang.equals("af") || lang.equals("AF") || lang.equals("Afrikaans")) {
            return "af";
        } else if (lang.equals("de") || lang.equals("DE") || lang.equals("Deutsch")) {
            return "de";
        } else if (lang.equals("ar") || lang.equals("AR") || lang.equals("Arabic")) {
            return "ar";
        } else {
            return "en";
        }
    }

    /**
     * Compares three-letter ISO language codes, so "en" and "EN" locales match; a no-match result
     * of 0 looks the same as a match at position 0.
     */
    public static int findPositionInArray(ArrayList<com.d6.lib.models.Lang> array, Locale lang){
        for(int x = 0; x < array.size(); x++){
            Locale locale = new Locale(array.get(x).getLocale());
            if(locale.getISO3Language().equals(lang.getISO3Language())){
                return x;
            }
        }

        return 0;
    }
}
