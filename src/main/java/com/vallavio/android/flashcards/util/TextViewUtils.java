/*
 * Sets fonts on text views from the assets, caching each loaded Typeface by name in a static map
 * so a given font file is read only once per process.
 */
package com.vallavio.android.flashcards.util;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TextViewUtils {
    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * Sets the font assets/fonts/NAME.ttf, loaded once.
     */
    public static void setFont(TextView textView, String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            // For the name "bold", this loads fonts/bold.ttf.
            typeface = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + name + ".ttf");
            fonts.put(name, typeface);
        }
        textView.setTypeface(typeface);
    }
}
