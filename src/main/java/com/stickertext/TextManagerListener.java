/*
 * Callbacks from a DragTextView to the activity that created it; that activity must implement this
 * interface, because the view casts its context to it.
 */
package com.stickertext;

import android.view.View;
import android.widget.FrameLayout;

/**
 * What a DragTextView tells the screen that holds it.
 */
public interface TextManagerListener {

    void onAddViewListener(DragTextView view);

    /**
     * view is the text itself, two levels inside its DragTextView.
     */
    void onTapListener(View view);

    void onSingleTapOnTextView();

    /**
     * Sent both on a double tap of the text and by the edit icon.
     */
    void onDoubleTapOnTextView();

    void onTextDeleteTapListener();

    void onTextTopTapListener();

    /**
     * The position the dragged text asks for; the screen applies it.
     */
    void onLayoutParamsTvModified(FrameLayout.LayoutParams params);

    /**
     * Asked before the text is made smaller: true stops the shrinking.
     */
    boolean onSizeLessExceed(boolean isexceed);
}
