/*
 * A frame layout holding one ImageView handle, mPushView, plus a static call that hides that
 * handle on every view in EditorActivity.viewsList.
 */
package com.stickers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syveza.photoeditor.forpowerrangers.EditorActivity;

/**
 * A picture moved with one finger, with a push handle that turns and sizes it.
 */
public class SingleFingerView extends FrameLayout {

    ImageView mPushView;

    public SingleFingerView(Context context) {
        super(context);
        mPushView = new ImageView(context);
        addView(mPushView);
    }

    /**
     * Hides the push handles of all views in EditorActivity.viewsList, so that they are not saved.
     */
    public static void hidePushView() {
        for (SingleFingerView view : EditorActivity.viewsList) {
            // GONE also removes the handle from layout, not only from sight.
            view.mPushView.setVisibility(View.GONE);
        }
    }
}
