/*
 * Builds a movable text box from FrameLayouts: a bordered inner frame holds the TextView, and
 * icons sit at three corners of the outer frame. The constructor only creates the text.
 * intializeview must run next to add the frame, icons and touch handlers, and the other methods
 * rely on it. Drag positions go through the listener, which applies them, while resizing sets the
 * text size directly.
 */
package com.stickertext;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text box on the photo: the text inside a frame that shows its border while selected, with a
 * delete icon (top left), an edit icon (top right) and a resize icon (bottom right). A tap on the
 * text selects it, a double tap edits it and a drag moves it; the holding screen, a
 * TextManagerListener, is told of each and applies them.
 */
public class DragTextView extends FrameLayout {

    /**
     * Because of this cast, only a context that implements TextManagerListener can create the
     * view; any other throws ClassCastException.
     */
    private final TextManagerListener listener;
    private final TextView textView;
    private final FrameLayout borderFrame;
    private ImageView resizeIcon, deleteIcon, editIcon;
    /**
     * Half of Long.MIN_VALUE keeps eventTime minus this value from overflowing, so the first tap
     * is never taken as a second one.
     */
    private long lastDownTime = Long.MIN_VALUE / 2;
    /**
     * The start of the current gesture: the raw touch point, the text size in px and the outer
     * margins, all set by startGesture on each down.
     */
    private float downX, downY, downSize;
    private int downLeft, downTop;

    public DragTextView(Context context, String text) {
        super(context);
        listener = (TextManagerListener) context;
        borderFrame = new FrameLayout(context);
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        borderFrame.addView(textView);
    }

    /**
     * Sets up the icons (drawable ids) and the border, iconSize px each, shows the border and
     * hands this view to the listener.
     */
    public void intializeview(int resizeIconRes, int deleteIconRes, int borderRes, int editIconRes, int iconSize) {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams frameParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of half an icon put each corner icon's centre on the border frame's corner; the
        // padding keeps the text off the border.
        frameParams.setMargins(iconSize / 2, iconSize / 2, iconSize / 2, iconSize / 2);
        borderFrame.setPadding(iconSize / 2, iconSize / 2, iconSize / 2, iconSize / 2);
        addView(borderFrame, frameParams);
        deleteIcon = addIcon(deleteIconRes, iconSize, Gravity.TOP | Gravity.LEFT);
        editIcon = addIcon(editIconRes, iconSize, Gravity.TOP | Gravity.RIGHT);
        resizeIcon = addIcon(resizeIconRes, iconSize, Gravity.BOTTOM | Gravity.RIGHT);

        textView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Two downs within the double-tap timeout count as a double tap. Resetting
                    // lastDownTime afterwards stops a third quick tap from counting again.
                    if (event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        lastDownTime = Long.MIN_VALUE / 2;
                        listener.onDoubleTapOnTextView();
                    } else {
                        lastDownTime = event.getEventTime();
                        listener.onTapListener(textView);
                    }
                    startGesture(event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Raw screen coordinates are used because the view moves under the finger.
                    // Example: down at left margin 40 and raw x 200, now at raw x 260, gives
                    // leftMargin 100. The params are a copy and take effect only when the listener
                    // applies them.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) getLayoutParams());
                    params.leftMargin = downLeft + Math.round(event.getRawX() - downX);
                    params.topMargin = downTop + Math.round(event.getRawY() - downY);
                    listener.onLayoutParamsTvModified(params);
                }
                return true;
            }
        });
        resizeIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startGesture(event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Half the summed x and y drag is added to the size at the down event, with a
                    // floor of 1 px. Example: 60 px, then 20 right and 10 down, gives 75 px.
                    float size = Math.max(1, downSize + (event.getRawX() - downX + event.getRawY() - downY) / 2);
                    // Growing is always applied; shrinking happens only when onSizeLessExceed
                    // returns false.
                    if (size >= textView.getTextSize() || !listener.onSizeLessExceed(true)) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                }
                return true;
            }
        });
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTextDeleteTapListener();
            }
        });
        editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDoubleTapOnTextView();
            }
        });
        // Runs after the icons exist, since ShowBorderView sets their visibility, and the listener
        // gets the view only once it is complete.
        ShowBorderView(borderRes);
        listener.onAddViewListener(this);
    }

    private ImageView addIcon(int drawable, int iconSize, int gravity) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawable);
        addView(icon, new LayoutParams(iconSize, iconSize, gravity));
        return icon;
    }

    private void startGesture(MotionEvent event) {
        downX = event.getRawX();
        downY = event.getRawY();
        downSize = textView.getTextSize();
        // Needs FrameLayout layout params, as set in intializeview or setLayoutParmasExistView.
        downLeft = ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin;
        downTop = ((FrameLayout.LayoutParams) getLayoutParams()).topMargin;
    }

    public void ShowBorderView(int borderRes) {
        borderFrame.setBackgroundResource(borderRes);
        deleteIcon.setVisibility(VISIBLE);
        editIcon.setVisibility(VISIBLE);
        resizeIcon.setVisibility(VISIBLE);
    }

    public void HideBorderView() {
        // INVISIBLE keeps the icons' space, so hiding the border does not shift the text.
        borderFrame.setBackground(null);
        deleteIcon.setVisibility(INVISIBLE);
        editIcon.setVisibility(INVISIBLE);
        resizeIcon.setVisibility(INVISIBLE);
    }

    public void SetTextString(String text) {
        textView.setText(text);
    }

    public String getTextString() {
        return textView.getText().toString();
    }

    public float getTextSize() {
        return textView.getTextSize();
    }

    public void SetTextColor(int color) {
        textView.setTextColor(color);
    }

    public void SetTextFontStyle(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /**
     * The font in its plain style.
     */
    public void SetTextTypeFace(Typeface typeface) {
        // Creating the typeface with NORMAL drops any bold or italic the text had.
        textView.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
    }

    public void SetTextStyle(boolean bold, boolean italic) {
        // BOLD is 1 and ITALIC is 2, so both together give BOLD_ITALIC and neither gives NORMAL.
        // The current typeface's family is kept.
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        textView.setTypeface(Typeface.create(textView.getTypeface(), style));
    }

    public void SetTextUnderline(boolean underline) {
        // The flag is cleared first, so calling twice with true does not toggle the underline off.
        int flags = textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
        textView.setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags);
    }

    public void SetTextAlignment(int gravity) {
        textView.setGravity(gravity);
    }

    public void setLayoutParmasExistView(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
    }

    public void setLayoutParmasExistView(FrameLayout.LayoutParams params, float rotation) {
        setLayoutParams(params);
        setRotation(rotation);
    }
}
