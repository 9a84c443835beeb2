package com.melralor.mooestroudla.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Replaces the default typefaces (DEFAULT, SANS_SERIF, SERIF, MONOSPACE) by the app's font, the
 * asset FONT_ASSET, when the app ships one; without it the system fonts stay.
 */
public class FontsOverride {

    private static final String TAG = FontsOverride.class.getSimpleName();
    public static final String FONT_ASSET = "fonts/default.ttf";
    private static final String[] FIELDS = {"DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE"};

    public static void setDefaultFonts(Context context) throws NoSuchFieldException, IllegalAccessException {
        try {
            // Probes for the asset, so an app without it keeps the system fonts and returns
            // without error.
            context.getAssets().open(FONT_ASSET).close();
        } catch (IOException e) {
            return;
        }
        Typeface font = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
        for (String name : FIELDS) {
            // A name missing on the platform throws NoSuchFieldException to the caller, after the
            // fields before it in FIELDS were already replaced.
            Field field = Typeface.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, font);
        }
    }

    public static void logFontError(Throwable e) {
        Log.e(TAG, "Cannot set the default fonts", e);
    }
}
