package com.tallelix.prudent_plus.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the static system typefaces (Typeface.DEFAULT, SERIF, ...) with a font read
 * from the app's assets, so that every view that uses it shows the bundled font.
 */
public final class FontOverrider {

    private FontOverrider() {
    }

    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
