/*
 * Checks the editor's later steps after a photo is open. Replacing the photo goes through the
 * gallery button's popup, then the picture answer, then the crop screen's done button, and the new
 * photo must be refitted and used by filters and stickers. The OK button must save the sticker
 * frame under a PhotoEditor path and start ViewImage on it. TrimBitmap must cut only fully
 * transparent margins, and an all-transparent frame must fail to save. Helpers from EditorTestBase
 * and from the other test classes drive every step.
 */
package com.syveza.photoeditor.forpowerrangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangeAndSaveTest extends EditorTestBase {

    @Test
    public void changePhotoThroughGalleryAndCamera() throws Exception {
        EditorActivity editor = openEditor(photo("first.jpg", 400, 200, Color.RED, Color.BLUE), false);

        editor.findViewById(R.id.btnGallery).performClick();
        // The gallery button opens a popup window, so its own gallery and camera buttons are found
        // through pwindo's content view rather than the activity.
        editor.pwindo.getContentView().findViewById(R.id.btnGallery).performClick();
        answerPicture(editor, photo("tall.jpg", 100, 200, Color.GREEN, Color.GREEN));
        done(editor, open(editor, CropImageActivity2.class));
        Bitmap shown = OpenPhotoTest.shown(editor);
        // A 100x200 photo is taller than wide, so it is fitted to the editor's height and its
        // width is half of that height.
        assertEquals(editor.editorHeight, shown.getHeight());
        assertEquals(editor.editorHeight / 2, shown.getWidth());
        assertTrue(near(Color.GREEN, shown.getPixel(5, 5)));
        // Filters work on the new photo.
        editor.findViewById(R.id.btnfilter).performClick();
        // Thumbnail 0 gives back the unfiltered photo, so the green must survive a filter pass
        // started on the replaced photo.
        FilterTest.thumbnail(editor, 0).performClick();
        assertTrue(near(Color.GREEN, OpenPhotoTest.shown(editor).getPixel(5, 5)));

        editor.findViewById(R.id.btnGallery).performClick();
        editor.pwindo.getContentView().findViewById(R.id.btnCamera).performClick();
        answerPicture(editor, photo("square.jpg", 120, 120, Color.YELLOW, Color.YELLOW));
        done(editor, open(editor, CropImageActivity2.class));
        shown = OpenPhotoTest.shown(editor);
        // A square photo fits to the shorter editor side on both axes, so width equals height.
        assertEquals(Math.min(editor.editorWidth, editor.editorHeight), shown.getWidth());
        assertEquals(shown.getWidth(), shown.getHeight());
        assertTrue(near(Color.YELLOW, shown.getPixel(5, 5)));
        // Stickers land on the new photo.
        assertEquals(shown.getWidth(), editor.sticker_frame.getLayoutParams().width);
        FilterTest.thumbnail(editor, 0).performClick();
        assertTrue(near(Color.YELLOW, OpenPhotoTest.shown(editor).getPixel(5, 5)));
    }

    @Test
    public void saveWritesTheFrameWithItsStickerAndShowsIt() throws Exception {
        EditorActivity editor = openEditor(photo("save.jpg", 400, 200, Color.BLUE, Color.BLUE), false);
        StickerTest.addSticker(editor, 0);

        editor.findViewById(R.id.btnOk).performClick();

        // Saving starts the next activity with the written file's path in "imgPath", so the saved
        // bitmap is read back from that path.
        Intent view = shadowOf(editor).getNextStartedActivity();
        Bitmap saved = BitmapFactory.decodeFile(view.getStringExtra("imgPath"));
        assertTrue(view.getStringExtra("imgPath").contains("/PhotoEditor/IPLSnap_"));
        // A 400x200 photo is fitted to the editor width, so the saved frame is about editorWidth
        // by editorWidth/2; the delta of 2 absorbs rounding.
        assertEquals(editor.editorWidth, saved.getWidth(), 2);
        assertEquals(editor.editorWidth / 2, saved.getHeight(), 2);
        assertTrue(near(Color.BLUE, saved.getPixel(5, 5)));
        // The sticker lands centred, so the middle pixel carries sticker 0's colour on top of the
        // blue photo.
        assertTrue(near(0xFFE53935, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertTrue(editor.isFinishing());

        // ViewImage sets a bare ImageView as its content, so it is the first child of
        // android.R.id.content.
        ViewGroup content = start(ViewImage.class, view).findViewById(android.R.id.content);
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(saved.getWidth(), shown.getWidth());
    }

    @Test
    public void trimCutsTransparentMarginsOnlyAndAnEmptyFrameFailsToSave() throws Exception {
        Bitmap frame = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.TRANSPARENT);
        // Paints black over x 10..209 and y 5..154 of a transparent 300x200 frame, a 200x150
        // block.
        for (int x = 10; x < 210; x++) {
            for (int y = 5; y < 155; y++) {
                frame.setPixel(x, y, Color.BLACK);
            }
        }
        // Trimming drops the transparent rows and columns on every side, leaving 200x150 with the
        // block's corner at (0,0).
        Bitmap trimmed = EditorActivity.TrimBitmap(frame);
        assertEquals(200, trimmed.getWidth());
        assertEquals(150, trimmed.getHeight());
        assertEquals(Color.BLACK, trimmed.getPixel(0, 0));

        // A fully transparent PNG leaves nothing to keep once trimmed, so the save path reports an
        // error toast and the editor stays open.
        EditorActivity editor = openEditor(photo("clear.png", 100, 50, Color.TRANSPARENT, Color.TRANSPARENT), false);
        editor.findViewById(R.id.btnOk).performClick();
        assertEquals("Error in Image Saved ", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
