/*
 * A horizontal colour picker view: setColors fills equal cells and setSelectedColor marks one by
 * value. A touch maps its x position to a cell and reports the choice to the listener when the
 * finger lifts.
 */
package com.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of colours side by side; the selected one is drawn full height with a white frame, the
 * others a little shorter. A touch selects the colour under it and reports it when lifted.
 */
public class LineColorPicker extends View {

    int[] colors = new int[0];
    /**
     * Matched by value in onDraw, so a colour listed twice shows both cells as selected, and a
     * value absent from colors selects none.
     */
    int selectedColor;
    OnColorChangedListener onColorChanged;
    Paint paint = new Paint();

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        onColorChanged = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: 8 colours on a 400 x 60 view give 50 px cells and an inset of 10 px; max guards
        // against an empty array.
        float cell = (float) getWidth() / Math.max(colors.length, 1);
        int inset = getHeight() / 6;
        for (int i = 0; i < colors.length; i++) {
            boolean selected = colors[i] == selectedColor;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawRect(i * cell, selected ? 0 : inset, (i + 1) * cell, getHeight() - (selected ? 0 : inset), paint);
            if (selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                paint.setColor(Color.WHITE);
                canvas.drawRect(i * cell + 1, 1, (i + 1) * cell - 1, getHeight() - 1, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return true;
        }
        // Example: x 130 on that 400 px view gives 130 * 8 / 400 = 2.6, which is cell 2; the clamp
        // covers drags past either edge.
        int index = (int) (event.getX() * colors.length / getWidth());
        setSelectedColor(colors[Math.max(0, Math.min(colors.length - 1, index))]);
        if (event.getAction() == MotionEvent.ACTION_UP && onColorChanged != null) {
            onColorChanged.onColorChanged(selectedColor);
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
