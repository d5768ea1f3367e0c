/*
 * Checks how EditorActivity fits the chosen photo and how it leaves. shown reads the bitmap
 * currently in ivPhotoImage. A gallery photo wider than tall is fitted to the editor width, and
 * the editor, sticker and text layers take its size. A camera photo is first turned by its EXIF
 * orientation and then fitted. The back button starts MainActivity and finishes the editor.
 */
package com.syveza.photoeditor.forpowerrangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;

public class OpenPhotoTest extends EditorTestBase {

    static Bitmap shown(EditorActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivPhotoImage)).getDrawable()).getBitmap();
    }

    @Test
    public void galleryPhotoIsFittedToTheEditorWidth() throws Exception {
        EditorActivity editor = openEditor(photo("wide.jpg", 400, 200, Color.RED, Color.BLUE), false);

        Bitmap shown = shown(editor);
        assertEquals(editor.editorWidth, shown.getWidth());
        // A 400x200 photo keeps its 2:1 ratio, so at editorWidth wide it is editorWidth*200/400
        // tall.
        assertEquals(editor.editorWidth * 200 / 400, shown.getHeight());
        assertEquals(shown.getWidth(), editor.flEditor.getLayoutParams().width);
        // The sticker and text layers get the photo's height so their overlays line up with it.
        assertEquals(shown.getHeight(), editor.sticker_frame.getLayoutParams().height);
        assertEquals(shown.getHeight(), editor.sticker_text.getLayoutParams().height);
        assertTrue(near(Color.RED, shown.getPixel(10, shown.getHeight() / 2)));
    }

    @Test
    public void cameraPhotoIsTurnedByItsOrientationAndFittedToTheHeight() throws Exception {
        File photo = photo("turned.jpg", 200, 100, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // Marks the 200x100 file as needing a 90 degree turn, so it must come out 100x200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        EditorActivity editor = openEditor(photo, true);

        Bitmap shown = shown(editor);
        assertEquals(editor.editorHeight, shown.getHeight());
        // After turning, the photo is taller than wide, so it fits the editor height and its width
        // is half of that.
        assertEquals(editor.editorHeight * 100 / 200, shown.getWidth());
        // Turned clockwise, the red left half is now on top.
        assertTrue(near(Color.RED, shown.getPixel(shown.getWidth() / 2, 5)));
    }

    @Test
    public void backReturnsToMainActivity() throws Exception {
        EditorActivity editor = openEditor(photo("back.jpg", 40, 30, Color.RED, Color.BLUE), false);

        // Taps the editor's back image, which must start MainActivity and finish the editor.
        editor.findViewById(R.id.imageViewBack).performClick();

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
