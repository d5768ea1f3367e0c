/*
 * Each sticker view covers the whole frame and keeps its placement in one matrix from bitmap space
 * to screen space; drawing, hit tests and control positions all map the bitmap's corners through
 * that matrix. onSizeChanged sets the first placement, and touch events then translate or scale
 * the matrix. Actions go to the OperationListener, which decides what delete, top, colour and edit
 * do.
 */
package com.newsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on the photo, drawn through its own matrix over the whole frame. In edit it shows a
 * frame and four control icons at its corners: delete (top left), to top (top right), size
 * (bottom right, drag it to scale) and colour (bottom left). A touch on the sticker selects it and
 * a drag moves it; touches elsewhere pass to the views below.
 */
public class StickerViews extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerViews stickerView);

        void onTop(StickerViews stickerView);

        void onSizeClick(StickerViews stickerView);

        void onColorClick(StickerViews stickerView);

        void onTap(StickerViews stickerView);
    }

    /**
     * These indices equal the corner order of corners(), which is how iconAt and onDraw pair each
     * icon with its corner.
     */
    private static final int ICON_DELETE = 0, ICON_TOP = 1, ICON_SIZE = 2, ICON_COLOR = 3;
    private static final int[] ICON_COLORS = {0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A};
    private static final String[] ICON_LABELS = {"X", "T", "S", "C"};
    /**
     * MODE_DRAG moves the sticker by each finger step and MODE_SCALE sizes it about its centre;
     * the mode is set on ACTION_DOWN and kept until the next down.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_SCALE = 2;

    public int stickId;
    private Bitmap mBitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private boolean isInEdit;
    private OperationListener operationListener;
    private int mode = MODE_NONE;
    /**
     * The previous touch point, updated after every event so that each move applies only the step
     * since the last one.
     */
    private float lastX, lastY;

    public StickerViews(Context context, int id) {
        super(context);
        stickId = id;
        // 12 dp in pixels, 24 px at density 2; the label text uses the same size.
        iconRadius = 12 * getResources().getDisplayMetrics().density;
        controlPaint.setTextAlign(Paint.Align.CENTER);
        controlPaint.setTextSize(iconRadius);
    }

    public int getstickId() {
        return stickId;
    }

    public void SetImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setALPHA(int alpha) {
        // Only paint carries this alpha, so the frame and icons drawn with controlPaint stay
        // opaque.
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getalpha1() {
        return paint.getAlpha();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void changeImageColor(Bitmap original, int color) {
        SetShapeColor(original, color);
    }

    /**
     * Paints every pixel of original in color, keeping its alpha. Colour 0 (none picked yet)
     * leaves the sticker as it is.
     */
    public void SetShapeColor(Bitmap original, int color) {
        if (color == 0) {
            return;
        }
        // A new ARGB bitmap of the same size. SRC_IN keeps each source pixel's alpha and replaces
        // its colour. original is only read, so tints do not add up while the caller keeps passing
        // the same original.
        Bitmap coloured = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Paint tint = new Paint();
        tint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(coloured).drawBitmap(original, 0, 0, tint);
        SetImageBitmap(coloured);
    }

    /**
     * On the first layout the sticker is scaled to half the frame's shorter side and centred.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw == 0 && mBitmap != null) {
            // Example: a 1080 x 1920 frame and a 500 x 400 bitmap give scale 540 / 500 = 1.08, a
            // 540 x 432 sticker placed at (270, 744). Only the first layout (oldw 0) does this;
            // later size changes keep the matrix.
            float scale = Math.min(w, h) / 2f / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
        }
    }

    /**
     * The sticker's corners on screen: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, matrix, paint);
        if (isInEdit) {
            float[] c = corners();
            controlPaint.setColor(Color.WHITE);
            controlPaint.setStrokeWidth(2);
            for (int i = 0; i < 4; i++) {
                // Joins corner i to corner i + 1; the modulo wraps the last edge from bottom left
                // back to top left.
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], controlPaint);
            }
            for (int i = 0; i < 4; i++) {
                controlPaint.setColor(ICON_COLORS[i]);
                canvas.drawCircle(c[2 * i], c[2 * i + 1], iconRadius, controlPaint);
                controlPaint.setColor(Color.WHITE);
                // drawText takes the baseline, so the label is lowered by a third of the radius to
                // sit near the circle's centre.
                canvas.drawText(ICON_LABELS[i], c[2 * i], c[2 * i + 1] + iconRadius / 3, controlPaint);
            }
        }
    }

    private int iconAt(float x, float y) {
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            // The hit area is 1.5 radii, 36 px at density 2. Corners are checked in order, so
            // where icons overlap on a small sticker the lower index wins.
            if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= iconRadius * 1.5f) {
                return i;
            }
        }
        return -1;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap pixels, so the test follows any scale. It tests the
        // whole rectangle, so transparent pixels count as hits too.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] < mBitmap.getWidth() && p[1] < mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (mBitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                // Icons respond only while the sticker is in edit. Every branch except the last
                // calls operationListener, so it must be set before the first touch that lands on
                // the sticker.
                int icon = isInEdit ? iconAt(x, y) : -1;
                if (icon == ICON_DELETE) {
                    operationListener.onDeleteClick();
                } else if (icon == ICON_TOP) {
                    operationListener.onTop(this);
                } else if (icon == ICON_SIZE) {
                    operationListener.onSizeClick(this);
                    mode = MODE_SCALE;
                } else if (icon == ICON_COLOR) {
                    operationListener.onColorClick(this);
                } else if (onSticker(x, y)) {
                    operationListener.onTap(this);
                    if (!isInEdit) {
                        operationListener.onEdit(this);
                    }
                    mode = MODE_DRAG;
                } else {
                    // Returning false on the down event lets it reach the views beneath, so a
                    // sticker lying under another can still be touched.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_SCALE) {
                    float[] c = corners();
                    // The midpoint of the top left and bottom right corners is the sticker's
                    // centre.
                    float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
                    double from = Math.hypot(lastX - cx, lastY - cy);
                    if (from > 0) {
                        // Example: the finger moves from 100 px to 120 px away from the centre, so
                        // f = 1.2 and the sticker grows by a fifth. The from > 0 check avoids
                        // dividing by zero at the centre.
                        float f = (float) (Math.hypot(x - cx, y - cy) / from);
                        matrix.postScale(f, f, cx, cy);
                    }
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
