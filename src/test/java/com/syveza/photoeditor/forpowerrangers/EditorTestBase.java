/*
 * Supplies the shared setup and helpers that every editor test builds on. Before each test it
 * routes AsyncTask work to a paused executor and registers a stub media provider. openEditor walks
 * MainActivity the way a user does: it answers the gallery or camera request with a generated
 * photo file, starts EditorActivity from the intent MainActivity fired, and runs the main looper
 * and the paused executor in a fixed order. The open and done helpers follow the same pattern for
 * screens the editor starts, and touch, tap, near and pixel let tests feed gestures and read
 * colours back.
 */
package com.syveza.photoeditor.forpowerrangers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Drives the app from MainActivity the way a user does; every test opens the editor through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {

    /**
     * AsyncTask work queues here and runs only when runAll is called, so tests decide when the
     * background filter work finishes.
     */
    final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUpHost() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Registers the stub provider under MediaStore's authority so calls into the media
        // provider reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider, which Android asks to scan a file:// camera output at a target
     * below 30: it answers a content Uri whose path is the file's.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(arg).build());
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations return null or 0 because the editor flow only needs call.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A picture w x h, its left half one colour and its right half another, written as a JPEG
     * (a PNG when the name says so).
     */
    static File photo(String name, int w, int h, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // Splits at w/2, so a 400-wide picture gets columns 0..199 in the left colour and 200..399
        // in the right.
        canvas.drawRect(0, 0, w / 2, h, paint);
        paint.setColor(right);
        canvas.drawRect(w / 2, 0, w, h, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps JPEG colour drift small enough for near's tolerance of 12; it has
            // no effect on PNG.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Answers the picture request the activity made last: the gallery gets the file's Uri, the
     * camera gets the file written where it asked.
     */
    static void answerPicture(Activity activity, File photo) throws IOException {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the most recent started intent, so it must run right after the click that fired
        // the picture request.
        Intent request = shadow.getNextStartedActivity();
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A camera request carries its own output Uri, so the photo is copied to that path and
            // the result intent stays without data.
            Files.copy(photo.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            result.setData(Uri.fromFile(photo));
        }
        // Hands RESULT_OK back to the activity as if the picker or camera had returned.
        shadow.receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * Starts the app, takes the photo from the gallery or the camera, and opens the editor past
     * its first layout with its filter thumbnails made.
     */
    EditorActivity openEditor(File photo, boolean camera) throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks the camera or the gallery button depending on the flag, and either way
        // answerPicture replies to the request that click made.
        main.findViewById(camera ? R.id.btnCamera : R.id.btnGallery).performClick();
        answerPicture(main, photo);
        EditorActivity editor = start(EditorActivity.class, shadowOf(main).getNextStartedActivity());
        // The order matters: the looper is first advanced 500 ms so delayed layout work can post
        // the thumbnail tasks, then the executor runs them, then a final idle delivers their
        // results to the UI.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Builds the activity through its full create, start, resume and visible cycle with the given
     * intent.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the screen the activity started last.
     */
    static <T extends Activity> T open(Activity activity, Class<T> type) {
        T screen = start(type, shadowOf(activity).getNextStartedActivity());
        // Advances the looper 100 ms so posted work in the new screen runs before the caller
        // touches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /**
     * Taps the screen's done button and hands its result back to the activity.
     */
    static void done(Activity activity, Activity screen) {
        screen.findViewById(R.id.btnDone).performClick();
        // Returns the screen's own result code to the activity with null data, against the intent
        // that started the screen.
        shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void touch(View view, int action, float x, float y, long time) {
        // Uses the same time for down time and event time, with meta state 0.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, now);
        // The up comes 50 ms after the down at the same point, so it is read as a tap, not a drag.
        touch(view, MotionEvent.ACTION_UP, x, y, now + 50);
    }

    /**
     * True when each channel is within 12 of the expected colour's (JPEG shifts them a little).
     */
    static boolean near(int expected, int actual) {
        // Alpha is not compared, only red, green and blue, each within 12.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 12
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12;
    }

    static int pixel(View view, int x, int y) {
        // Draws the view into a fresh transparent bitmap of its own size, so a pixel the view
        // leaves undrawn reads as 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
