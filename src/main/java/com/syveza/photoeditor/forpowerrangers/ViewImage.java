/*
 * Shows, full screen, the image decoded from the file path passed in the "imgPath" extra; a
 * missing or undecodable file leaves the view empty, because decodeFile then returns null.
 */
package com.syveza.photoeditor.forpowerrangers;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the saved picture at the extra imgPath.
 */
public class ViewImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath")));
        setContentView(imageView);
    }
}
