/*
 * Lets the user write a text and choose its colour, font, style and alignment. Each choice goes
 * straight into a static field as it is made, while Done only adds the text itself. Leaving with
 * back still keeps the colour, font and style chosen so far.
 */
package com.syveza.photoeditor.forpowerrangers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bitmapUtils.Utils;
import com.colorPicker.LineColorPicker;
import com.colorPicker.OnColorChangedListener;

/**
 * The text screen: the text (opened with Utils.textFrom), its colour (Utils.font_color), font
 * (Utils.font_type), style (styleNo: 1 plain font, 2 bold, 3 italic, 4 underline, 5 italic and
 * underline) and alignment (snap_text's gravity). Done returns the text in Utils.add_text.
 */
public class TextAdd extends Activity {

    /**
     * Static, so this EditText and its gravity can be read from outside the screen; it points to
     * the last screen created.
     */
    public static EditText snap_text;
    /**
     * Static, so it keeps the last choice across openings; it is 0 until a style is first picked.
     */
    public static int styleNo;

    /**
     * The order of the picker's cells; a saved font_color that is not in this list leaves no cell
     * marked.
     */
    int[] colors = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_add);

        snap_text = findViewById(R.id.snap_text);
        snap_text.setText(Utils.textFrom);

        LineColorPicker picker = findViewById(R.id.text_color);
        picker.setColors(colors);
        // Marks the colour from an earlier text as chosen.
        picker.setSelectedColor(Utils.font_color);
        picker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                // Called only when the finger lifts, so a drag across the strip stores just the
                // last colour.
                Utils.font_color = c;
            }
        });

        RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // One listener serves the font, style and alignment groups, since every radio id
                // is distinct. A cleared group reports -1, which matches no case.
                switch (checkedId) {
                    case R.id.rbSans:
                        Utils.font_type = Typeface.SANS_SERIF;
                        break;
                    case R.id.rbSerif:
                        Utils.font_type = Typeface.SERIF;
                        break;
                    case R.id.rbMono:
                        Utils.font_type = Typeface.MONOSPACE;
                        break;
                    case R.id.rbPlain:
                        styleNo = 1;
                        break;
                    case R.id.rbBold:
                        styleNo = 2;
                        break;
                    case R.id.rbItalic:
                        styleNo = 3;
                        break;
                    case R.id.rbUnderline:
                        styleNo = 4;
                        break;
                    case R.id.rbItalicUnderline:
                        styleNo = 5;
                        break;
                    case R.id.rbLeft:
                        // Alignment is kept only as the gravity of snap_text.
                        snap_text.setGravity(Gravity.LEFT);
                        break;
                    case R.id.rbCentre:
                        snap_text.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case R.id.rbRight:
                        snap_text.setGravity(Gravity.RIGHT);
                        break;
                }
            }
        };
        ((RadioGroup) findViewById(R.id.rgFont)).setOnCheckedChangeListener(onChecked);
        ((RadioGroup) findViewById(R.id.rgStyle)).setOnCheckedChangeListener(onChecked);
        ((RadioGroup) findViewById(R.id.rgAlign)).setOnCheckedChangeListener(onChecked);

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes out as typed, and it may be empty.
                Utils.add_text = snap_text.getText().toString();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
