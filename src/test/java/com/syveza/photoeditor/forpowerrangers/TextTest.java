/*
 * Checks text boxes made through TextAdd. addText opens TextAdd from the text button, fills its
 * static snap_text, taps a colour and any style buttons, presses done, and returns the newest
 * DragTextView in flTextManager. textOf and bordered read a box's inner TextView and its selection
 * border. The cases cover how a text is shown, that an empty text adds no box, tap and double tap,
 * drag and delete, and the lower limit of the resize icon.
 */
package com.syveza.photoeditor.forpowerrangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.stickertext.DragTextView;

import org.junit.Test;

public class TextTest extends EditorTestBase {

    EditorActivity editor;

    /**
     * Adds a text through TextAdd: the colour at `colour` in its strip (2 red, 3 yellow), then
     * the given choices (font, style, alignment buttons).
     */
    DragTextView addText(String text, int colour, int... choices) {
        // The editor field must already hold an open editor, since every step starts from it.
        editor.findViewById(R.id.btnText).performClick();
        TextAdd screen = open(editor, TextAdd.class);
        // snap_text is static, so it is set through the class, not through screen.
        TextAdd.snap_text.setText(text);
        View picker = screen.findViewById(R.id.text_color);
        // The strip is split into 8 equal cells and the tap lands in the middle of cell `colour`;
        // colour 2 taps at width*2.5/8.
        tap(picker, picker.getWidth() * (colour + 0.5f) / 8, picker.getHeight() / 2f);
        for (int id : choices) {
            screen.findViewById(id).performClick();
        }
        done(editor, screen);
        // A new box is appended, so the last child of flTextManager is the one just added.
        return (DragTextView) editor.flTextManager.getChildAt(editor.flTextManager.getChildCount() - 1);
    }

    static TextView textOf(DragTextView box) {
        // A box's first child is a ViewGroup holding the TextView first.
        return (TextView) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
    }

    static boolean bordered(DragTextView box) {
        // Only a selected box has a background on that inner ViewGroup.
        return ((ViewGroup) box.getChildAt(0)).getBackground() != null;
    }

    @Test
    public void textsShowAsSetAndAnEmptyTextAddsNothing() throws Exception {
        editor = openEditor(photo("text.jpg", 400, 200, Color.GRAY, Color.GRAY), false);

        TextView hello = textOf(addText("Hello", 2, R.id.rbSerif, R.id.rbBold, R.id.rbRight));
        TextView world = textOf(addText("World", 3, R.id.rbMono, R.id.rbItalicUnderline, R.id.rbCentre));
        // An empty text is not added, so the count stays 2.
        addText("", 2);

        assertEquals(2, editor.flTextManager.getChildCount());
        assertEquals("Hello", hello.getText().toString());
        assertEquals(Color.RED, hello.getCurrentTextColor());
        assertEquals(Typeface.create(Typeface.SERIF, Typeface.BOLD), hello.getTypeface());
        // Masks out vertical gravity so only the horizontal alignment is compared.
        assertEquals(Gravity.RIGHT, hello.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Serif bold without the underline choice leaves the underline flag off.
        assertEquals(0, hello.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        assertEquals(Color.YELLOW, world.getCurrentTextColor());
        assertEquals(Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC), world.getTypeface());
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, world.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        assertEquals(Gravity.CENTER_HORIZONTAL, world.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void aTapSelectsATextAndADoubleTapEditsIt() throws Exception {
        editor = openEditor(photo("edit.jpg", 400, 200, Color.GRAY, Color.GRAY), false);
        DragTextView first = addText("First", 0);
        DragTextView second = addText("Second", 0);

        // A single tap selects the first box and gives it the border; the other stays plain.
        tap(textOf(first), 5, 5);
        assertEquals(true, bordered(first));
        assertEquals(false, bordered(second));
        tap(textOf(second), 5, 5);
        assertEquals(false, bordered(first));

        // A second tap on the same box soon after the first counts as a double tap and opens
        // TextAdd with its current text.
        tap(textOf(second), 5, 5);
        TextAdd screen = open(editor, TextAdd.class);
        assertEquals("Second", TextAdd.snap_text.getText().toString());
        TextAdd.snap_text.setText("Changed");
        done(editor, screen);
        // Done writes the changed text back into the same box, not a new one.
        assertEquals("Changed", textOf(second).getText().toString());
    }

    @Test
    public void aDragMovesATextAndItsDeleteIconRemovesIt() throws Exception {
        editor = openEditor(photo("drag.jpg", 400, 200, Color.GRAY, Color.GRAY), false);
        DragTextView first = addText("First", 0);
        DragTextView second = addText("Second", 0);

        long now = SystemClock.uptimeMillis();
        touch(textOf(first), MotionEvent.ACTION_DOWN, 10, 10, now);
        touch(textOf(first), MotionEvent.ACTION_MOVE, 40, 30, now + 20);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
        // The move from (10,10) to (40,30) adds 30 and 20 to the box's margins, which end at 30
        // and 20.
        assertEquals(30, params.leftMargin);
        assertEquals(20, params.topMargin);

        // The box's second child is its delete icon; clicking it detaches the box and leaves the
        // other in flTextManager.
        first.getChildAt(1).performClick();
        assertNull(first.getParent());
        assertSame(second, editor.flTextManager.getChildAt(0));
        assertNotNull(second.getParent());
    }

    @Test
    public void theResizeIconStopsShrinkingUnderTwentyFour() throws Exception {
        editor = openEditor(photo("size.jpg", 400, 200, Color.GRAY, Color.GRAY), false);
        DragTextView box = addText("Size", 0);
        // The box's fourth child is the resize icon.
        View resize = box.getChildAt(3);
        long now = SystemClock.uptimeMillis();

        touch(resize, MotionEvent.ACTION_DOWN, 0, 0, now);
        touch(resize, MotionEvent.ACTION_MOVE, -20, -20, now + 10);
        // A move of -20 gives size 10 and +20 gives 50, both matching a size of 30 at the down
        // point plus the move offset.
        assertEquals(10f, box.getTextSize(), 0.01f);
        touch(resize, MotionEvent.ACTION_MOVE, -24, -24, now + 20);
        // A move to -24 would give 6, so it is ignored and the size stays 10.
        assertEquals(10f, box.getTextSize(), 0.01f);
        touch(resize, MotionEvent.ACTION_MOVE, 20, 20, now + 30);
        assertEquals(50f, box.getTextSize(), 0.01f);
    }
}
