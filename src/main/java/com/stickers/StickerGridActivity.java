/*
 * Lists the asset files under the requested sticker folder, decodes all of them into memory before
 * the grid is shown, and shows them three per row. The chosen bitmap goes back through the static
 * bmp field together with the result code.
 */
package com.stickers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the stickers of assets/stickers/<folderName> in a grid. A tap puts the sticker in bmp and
 * returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class StickerGridActivity extends Activity {

    /**
     * Static, so the calling screen can read it after RESULT_OK; it keeps the last pick until the
     * next one.
     */
    public static Bitmap bmp;
    ArrayList<Bitmap> stickers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = "stickers/" + getIntent().getStringExtra("folderName");
        try {
            // An IOException ends the loop and keeps the stickers decoded so far; the grid then
            // shows whatever was read.
            for (String name : getAssets().list(folder)) {
                InputStream is = getAssets().open(folder + "/" + name);
                stickers.add(BitmapFactory.decodeStream(is));
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.size();
            }

            @Override
            public Object getItem(int position) {
                return stickers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Builds a fresh ImageView on every call; convertView is not reused.
                ImageView imageView = new ImageView(StickerGridActivity.this);
                // Each cell's height is a third of the grid's width, giving roughly square cells
                // in three columns.
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                imageView.setImageBitmap(stickers.get(position));
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own bitmap is handed over, and finish ends the screen right after the
                // result is set.
                bmp = stickers.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(grid);
    }
}
