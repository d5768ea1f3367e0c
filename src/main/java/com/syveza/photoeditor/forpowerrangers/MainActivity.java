/*
 * Offers the camera or the gallery. Either result goes through onActivityResult, which records
 * where the photo is and opens EditorActivity.
 */
package com.syveza.photoeditor.forpowerrangers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.bitmapUtils.Utils;

import java.io.File;

/**
 * The start: the user takes a photo with the camera or picks one from the gallery, and the editor
 * opens with it.
 */
public class MainActivity extends Activity {

    /**
     * Chosen once in onCreate: external storage when it is mounted, otherwise the app's own files
     * directory.
     */
    File mFileTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_popup);

        // EditorActivity reads a camera photo from this same place.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp.jpg");
        }

        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full photo into mFileTemp, so the data
                // of the result intent is not needed.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
                startActivityForResult(intent, EditorActivity.RESULT_FROM_CAMERA);
            }
        });

        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The request codes are EditorActivity's, so both screens tell the two sources
                // apart the same way.
                startActivityForResult(intent, EditorActivity.RESULT_FROM_GALLERY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture does nothing and leaves the user on this screen.
        if (resultCode == RESULT_OK) {
            // A gallery pick returns the photo's uri in data. A camera result stores null, which
            // marks the photo as the one in temp.jpg.
            Utils.selectedImageUri = requestCode == EditorActivity.RESULT_FROM_GALLERY ? data.getData() : null;
            startActivity(new Intent(this, EditorActivity.class));
        }
    }
}
