/*
 * Static fields that carry photos and text settings between screens; they live as long as the
 * process, and any screen reads and writes them directly.
 */
package com.bitmapUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;

/**
 * Values the screens hand to each other: the photo picked at the start (selectedImageUri, null for
 * a camera photo in temp.jpg), the changed photo (selectedImageUri2, newBit) and the text screen's
 * result (add_text, font_color, font_type; textFrom is the text it opens with).
 */
public class Utils {

    public static String appFontTitle = "fonts/DejaVuSans.ttf";
    public static Uri selectedImageUri, selectedImageUri2;
    public static String name;
    public static String textFrom = "";
    public static Bitmap newBit;
    public static String add_text = "";
    /**
     * These defaults apply until the text screen changes them, and after that its last choice
     * stays.
     */
    public static int font_color = Color.WHITE;
    public static Typeface font_type = Typeface.DEFAULT;
}
