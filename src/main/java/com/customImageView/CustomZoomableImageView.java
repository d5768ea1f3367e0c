/*
 * A plain ImageView under its own name; it adds no behaviour beyond the layout constructor.
 */
package com.customImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomZoomableImageView extends ImageView {

    public CustomZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
