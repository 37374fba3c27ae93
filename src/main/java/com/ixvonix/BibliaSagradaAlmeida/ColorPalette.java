package com.ixvonix.BibliaSagradaAlmeida;

import android.content.Context;

/**
 * The colours of the divisions of the books ("#rrggbb"), indexed by idDivider.
 */
public class ColorPalette {

    public static String[] getColors(Context context) {
        return context.getResources().getStringArray(R.array.colors);
    }

    /** Darker shades, used for the verse text. */
    public static String[] getColorsDark(Context context) {
        return context.getResources().getStringArray(R.array.colors_dark);
    }
}
