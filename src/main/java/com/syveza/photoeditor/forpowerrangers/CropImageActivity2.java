/*
 * Loads the newly picked photo from one of two sources, sampled against the screen size and turned
 * upright, and shows it. On Done it leaves the photo in Utils.newBit and returns RESULT_OK.
 */
package com.syveza.photoeditor.forpowerrangers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bitmapUtils.BitmapCompression;
import com.bitmapUtils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * The step between picking a new photo and the editor: shows the camera's temp2.jpg (extra
 * isFromMain2) or the gallery's Utils.selectedImageUri2 (extra isFromMain), upright and limited to
 * the screen. Done hands it to the editor in Utils.newBit.
 */
public class CropImageActivity2 extends Activity {

    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        if (getIntent().getBooleanExtra("isFromMain2", false)) {
            // The same place EditorActivity gives the camera.
            File file;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                file = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
            } else {
                file = new File(getFilesDir(), "temp2.jpg");
            }
            // The photo is sampled first, using the screen's height and width, and then turned, so
            // the rotation works on the smaller bitmap.
            bitmap = BitmapCompression.adjustImageOrientation(file,
                    BitmapCompression.decodeFile(file, dm.heightPixels, dm.widthPixels));
        } else {
            try {
                // Screen height limits both sides here, so on a screen 1920 px tall a 4000x3000
                // photo is decoded at full size.
                bitmap = BitmapCompression.getCorrectlyOrientedImage(this, Utils.selectedImageUri2, dm.heightPixels);
            } catch (IOException e) {
                // On failure bitmap stays null, so the view shows nothing and Done passes null on.
                e.printStackTrace();
            }
        }
        ((ImageView) findViewById(R.id.ivCropImage)).setImageBitmap(bitmap);

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap itself is handed over through the static field.
                Utils.newBit = bitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
