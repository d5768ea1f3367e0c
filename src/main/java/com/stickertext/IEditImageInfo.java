/*
 * A plain holder for the text boxes of one picture, one TextInfo for each.
 */
package com.stickertext;

import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The texts kept for an edited picture, restored by the editor's text layer.
 */
public class IEditImageInfo {

    public ArrayList<TextInfo> textarr = new ArrayList<>();

    public static class TextInfo {
        public String usertext;
        public int usercolor;
        public String userfont = "";
        public FrameLayout.LayoutParams params;
        /**
         * Degrees, paired with params the way setLayoutParmasExistView takes them.
         */
        public float paramsRotation;
    }
}
