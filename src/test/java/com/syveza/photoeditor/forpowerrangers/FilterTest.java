/*
 * Checks the filter strip and the exclusive panel buttons. thumbnail and icon read the filter
 * strip's images and a button's drawable resource. The first test shows that the strip builds 13
 * thumbnails 100 px wide, that each filter is applied to the original photo and not stacked on the
 * last result, and that thumbnail 0 restores the fitted bitmap itself. The second shows that
 * opening one panel hides the others and swaps each button between its pressed and unpressed
 * drawables.
 */
package com.syveza.photoeditor.forpowerrangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

public class FilterTest extends EditorTestBase {

    static ImageView thumbnail(EditorActivity editor, int index) {
        // Each strip entry is a ViewGroup whose first child is the thumbnail ImageView.
        return (ImageView) ((ViewGroup) editor.filter_layout.getChildAt(index)).getChildAt(0);
    }

    static int icon(EditorActivity editor, int id) {
        // Reads the drawable resource id the button's image was created from, letting pressed and
        // unpressed states be compared by id.
        return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thumbnailsFilterThePhotoFromTheOriginalAndZeroGivesItBack() throws Exception {
        EditorActivity editor = openEditor(photo("red.jpg", 400, 200, Color.RED, Color.RED), false);

        editor.findViewById(R.id.btnfilter).performClick();
        assertEquals(View.VISIBLE, editor.filter_lay.getVisibility());
        assertEquals(13, editor.filter_layout.getChildCount());
        assertEquals(100, ((BitmapDrawable) thumbnail(editor, 0).getDrawable()).getBitmap().getWidth());

        thumbnail(editor, 1).performClick();
        int gray = OpenPhotoTest.shown(editor).getPixel(20, 20);
        // A gray result has red close to blue; a value below 100 shows the red photo was darkened,
        // not only desaturated.
        assertTrue(Math.abs(Color.red(gray) - Color.blue(gray)) < 3 && Color.red(gray) < 100);

        // Gotham keeps half the colour: from the original, red stays far above green.
        thumbnail(editor, 12).performClick();
        int gotham = OpenPhotoTest.shown(editor).getPixel(20, 20);
        // Red stays more than 100 above green only if Gotham started from the original red photo;
        // applied on top of the gray result it could not.
        assertTrue(Color.red(gotham) > Color.green(gotham) + 100);

        thumbnail(editor, 0).performClick();
        Bitmap shown = OpenPhotoTest.shown(editor);
        // Thumbnail 0 puts back the very same fittedImage object, not a copy.
        assertSame(editor.fittedImage, shown);
        assertTrue(near(Color.RED, shown.getPixel(20, 20)));
    }

    @Test
    public void panelsAreExclusiveAndSwapTheIcons() throws Exception {
        EditorActivity editor = openEditor(photo("panels.jpg", 40, 20, Color.RED, Color.RED), false);

        editor.findViewById(R.id.btnfilter).performClick();
        assertEquals(R.drawable.effect_presed, icon(editor, R.id.btnfilter));

        editor.findViewById(R.id.btnColor).performClick();
        assertEquals(View.GONE, editor.filter_lay.getVisibility());
        assertEquals(View.VISIBLE, editor.color_lay.getVisibility());
        // Opening the colour panel turns the filter button back to its unpressed drawable.
        assertEquals(R.drawable.effect_unpresed, icon(editor, R.id.btnfilter));
        assertEquals(R.drawable.color_presed, icon(editor, R.id.btnColor));

        editor.findViewById(R.id.btnfilter).performClick();
        editor.findViewById(R.id.btnOpacity).performClick();
        assertEquals(View.GONE, editor.filter_lay.getVisibility());
        assertEquals(View.VISIBLE, editor.Include_LL_Seekbar.getVisibility());
        assertEquals(R.drawable.effect_unpresed, icon(editor, R.id.btnfilter));
        assertEquals(R.drawable.opacity_presed, icon(editor, R.id.btnOpacity));

        // The seek bar's close button hides the slider and unpresses the opacity icon.
        editor.findViewById(R.id.ib_seekbar_Close).performClick();
        assertEquals(View.GONE, editor.Include_LL_Seekbar.getVisibility());
        assertEquals(R.drawable.opacity_unpresed, icon(editor, R.id.btnOpacity));
    }
}
