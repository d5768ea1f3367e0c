/*
 * Checks sticker placement and editing on the editor's sticker frame. openWithStickers opens a
 * plain white photo, adds the chosen stickers through the grid screen, and records the frame's
 * centre and half a sticker's size in the fields. Tests then drag and tap on flEditor at those
 * points and read each sticker view's pixels with pixel, so the fields are valid only after
 * openWithStickers has run. Each case covers one behaviour: the newest sticker is in edit, a drag
 * moves it, its delete corner removes it, a picked colour recolours it, the slider sets only the
 * last tapped sticker's alpha, and backing out of the grid adds nothing.
 */
package com.syveza.photoeditor.forpowerrangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import com.newsticker.StickerViews;
import com.stickers.StickerGridActivity;

import org.junit.Test;

import java.time.Duration;

public class StickerTest extends EditorTestBase {

    /**
     * Opens the sticker grid from the crown button and picks sticker `index` (0 red circle,
     * 1 blue square, 2 green triangle); -1 leaves the grid with back.
     */
    static void addSticker(EditorActivity editor, int index) {
        editor.findViewById(R.id.btnCrown).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        // The grid is started from the editor's own request intent so its result can later be
        // matched to that request.
        StickerGridActivity grid = start(StickerGridActivity.class, request);
        if (index < 0) {
            grid.onBackPressed();
        } else {
            GridView view = (GridView) ((FrameLayout) grid.findViewById(android.R.id.content)).getChildAt(0);
            // The item's position and id are both passed as index.
            view.performItemClick(view.getChildAt(index), index, index);
        }
        // The grid's result code goes back with null data, so the editor must know the picked
        // sticker without extras on the result.
        shadowOf(editor).receiveResult(request, shadowOf(grid).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static StickerViews sticker(EditorActivity editor, int index) {
        // Stickers are children of sticker_frame in the order they were added.
        return (StickerViews) editor.sticker_frame.getChildAt(index);
    }

    /**
     * Down, move and up 20 ms apart, with a single move straight to the target point.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY, now);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY, now + 20);
        touch(view, MotionEvent.ACTION_UP, toX, toY, now + 40);
    }

    EditorActivity editor;
    /**
     * Frame centre and a quarter of its shorter side; a 400x200 frame gives cx 200, cy 100, half
     * 25.
     */
    int cx, cy, half;

    /**
     * Opens the editor on a white photo; stickers land centred, half the frame's shorter side big.
     */
    void openWithStickers(int... stickers) throws Exception {
        editor = openEditor(photo("white.jpg", 400, 200, Color.WHITE, Color.WHITE), false);
        for (int index : stickers) {
            addSticker(editor, index);
        }
        cx = editor.sticker_frame.getWidth() / 2;
        cy = editor.sticker_frame.getHeight() / 2;
        // Stickers are half the shorter side big, so half is half a sticker's side and its box
        // spans cx±half by cy±half.
        half = Math.min(cx, cy) / 2;
    }

    @Test
    public void twoStickersLandOnThePhotoAndTheNewestIsInEdit() throws Exception {
        openWithStickers(0, 1);

        assertEquals(2, editor.sticker_frame.getChildCount());
        assertEquals(0xFFE53935, pixel(sticker(editor, 0), cx, cy));
        assertEquals(0xFF1E88E5, pixel(sticker(editor, 1), cx, cy));
        // Only the sticker in edit shows its delete icon at its top left corner.
        assertEquals(0xFFC62828, pixel(sticker(editor, 1), cx - half - 8, cy - half));
        assertEquals(0, pixel(sticker(editor, 0), cx - half - 8, cy - half));
    }

    @Test
    public void aDragMovesAStickerAndItsDeleteIconRemovesIt() throws Exception {
        openWithStickers(0, 1);
        StickerViews circle = sticker(editor, 0), square = sticker(editor, 1);

        // Dragging from the centre moves the sticker in edit, the newest square, and leaves the
        // circle where it was.
        drag(editor.flEditor, cx, cy, cx + 100, cy);
        assertEquals(0xFF1E88E5, pixel(square, cx + 100, cy));
        assertEquals(0, pixel(square, cx, cy));
        assertEquals(0xFFE53935, pixel(circle, cx, cy));

        // The square now sits 100 px right, so its top left corner, where the delete icon is, is
        // at cx+100-half, cy-half.
        tap(editor.flEditor, cx + 100 - half, cy - half);
        assertEquals(1, editor.sticker_frame.getChildCount());
        assertSame(circle, sticker(editor, 0));
    }

    @Test
    public void aPickedColourRecoloursTheCurrentSticker() throws Exception {
        openWithStickers(0, 1);
        StickerViews circle = sticker(editor, 0);
        drag(editor.flEditor, cx, cy, cx + 100, cy);
        // Tapping the circle's spot selects it as the sticker to recolour.
        tap(editor.flEditor, cx, cy);

        editor.findViewById(R.id.btnColor).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View picker = editor.findViewById(R.id.picker3);
        // Taps the middle of the fourth of 17 equal swatches across the picker.
        tap(picker, picker.getWidth() * 3.5f / 17, picker.getHeight() / 2f);

        assertEquals(Color.parseColor("#4182b6"), pixel(circle, cx, cy));
        // The circle keeps its own shape: outside it, inside its box, stays clear.
        assertEquals(0, pixel(circle, cx - half * 2 / 3, cy - half * 2 / 3));
    }

    @Test
    public void theOpacitySliderChangesOnlyTheStickerTappedLast() throws Exception {
        openWithStickers(0, 1);
        StickerViews circle = sticker(editor, 0), square = sticker(editor, 1);
        drag(editor.flEditor, cx, cy, cx + 100, cy);
        editor.findViewById(R.id.btnOpacity).performClick();
        SeekBar slider = editor.findViewById(R.id.slider_view_seek_bar);

        // Taps the circle to make it the slider's target.
        tap(editor.flEditor, cx, cy);
        slider.setProgress(100);
        assertEquals(100, circle.getalpha1());
        // The drawn pixel's alpha follows the slider value directly.
        assertEquals(100, Color.alpha(pixel(circle, cx, cy)));
        assertEquals(255, square.getalpha1());

        // Tapping the moved square switches the target, and the circle keeps its 100.
        tap(editor.flEditor, cx + 100, cy);
        slider.setProgress(50);
        assertEquals(50, square.getalpha1());
        assertEquals(100, circle.getalpha1());
    }

    @Test
    public void leavingTheGridWithBackAddsNothing() throws Exception {
        // Index -1 makes addSticker press back in the grid.
        openWithStickers(-1);

        assertEquals(0, editor.sticker_frame.getChildCount());
    }
}
