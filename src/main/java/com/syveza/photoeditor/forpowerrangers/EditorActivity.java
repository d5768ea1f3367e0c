/*
 * Lets the user place stickers and text over a photo, preview image filters and save the result as
 * a JPEG. onCreate decodes the starting photo into croppedImage, and FIND_VIEW_BY_ID wires the
 * views. After 500 ms a runnable fits the photo to the editor area, sizes the stacked photo,
 * sticker and text layers to match, and starts building filter thumbnails. A pre-draw listener
 * adds the text layer once sizes are known. Toolbar buttons launch the sticker grid, the text
 * screen or the photo picker, and onActivityResult adds the returned sticker or text, or swaps the
 * photo. Saving snapshots flEditor, trims it, writes it and opens ViewImage.
 */
package com.syveza.photoeditor.forpowerrangers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.bitmapUtils.BitmapCompression;
import com.bitmapUtils.Utils;
import com.colorPicker.LineColorPicker;
import com.colorPicker.OnColorChangedListener;
import com.customImageView.CustomZoomableImageView;
import com.newsticker.StickerViews;
import com.stickers.SingleFingerView;
import com.stickers.StickerGridActivity;
import com.stickertext.DragTextView;
import com.stickertext.IEditImageInfo;
import com.stickertext.TextManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.alhazmy13.imagefilter.ImageFilter;

/**
 * Handles toolbar clicks itself, and as TextManagerListener receives text-view callbacks that keep
 * selectview pointing at the text being edited.
 */
public class EditorActivity extends Activity implements View.OnClickListener, TextManagerListener {

    String Tag = EditorActivity.class.getSimpleName();
    CustomZoomableImageView CustomZoomView;
    ZoomControls ZoomControls;
    /**
     * Size of sticker_text, measured in the pre-draw listener and used to size flTextManager to
     * cover the whole text layer.
     */
    int drawScreenWidth, drawScreenHeight;
    public ImageView mPushView, mPushDelete;
    Uri mImageUri;
    private Uri mImageSavedUri;
    /**
     * Sticker currently in edit mode; the colour picker, onEdit and setCurrentEdit act on it and
     * switch edit mode between stickers.
     */
    private StickerViews mCurrentView;
    /**
     * Stickers in the order they were added; onTop moves a sticker to the end and delete removes
     * it along with its view.
     */
    private ArrayList<View> mViews;
    String text;
    DisplayMetrics Dm;
    int w, h;
    FrameLayout flEditor, sticker_frame, sticker_text;
    FrameLayout.LayoutParams params;
    /**
     * Editor area captured before flEditor is shrunk to the first fitted photo; newbitmapResize
     * fits later photos into this area.
     */
    int editorWidth, editorHeight;
    AbsoluteLayout absolute;
    String path, pathsign;
    ImageView btnGallery, btnSave, btnCrown, btnText, btnOpacity, btnfilter, btnColor;
    LinearLayout color_lay, llseekbar, Include_LL_Seekbar;
    SeekBar Opacity_seekBar;
    ImageButton ib_seekbar_Close;
    Button btnEditSticker, btnEditGallery, btnEditStickerOpacity, btnShare;
    ImageView btnback, camera, Gallery;
    TextView textViewTitle;
    Typeface typefaceTitle;
    Animation Anim;
    LinearLayout ll_container, filter_lay, filter_layout;
    public static ArrayList<SingleFingerView> viewsList = new ArrayList<>();
    Uri screenshotUri;
    private LineColorPicker horizontalPicker;
    ImageView ivPhotoImages;
    /**
     * Last colour chosen on the picker, reused by a sticker's colour-click callback; it stays 0
     * until the picker reports a change.
     */
    int pickedColor;
    /**
     * croppedImage is the full-size working photo and fittedImage its copy scaled to the editor,
     * which the filters and thumbnails start from.
     */
    Bitmap tmp, fittedImage, croppedImage, croppedEditImage;
    /**
     * Holds the trimmed bitmap from the most recent saveImage call.
     */
    public static Bitmap selectedImg;
    String FOLDER_NAME;
    public static int selectedPos;
    private ProgressDialog pd;
    /**
     * Width and height of the current working photo; both resize methods read these fields instead
     * of the bitmap's own size, so they must be set first.
     */
    int BitWidth, BitHeight, BitWidth2, BitHeight2;
    File file;
    int bitWidth, bitHeight;
    Matrix matrix = new Matrix();
    /**
     * Text view currently selected, or null; the double-tap, delete, colour, font and layout
     * callbacks act on it.
     */
    DragTextView selectview = null;
    PopupWindow pwindo;
    Uri selectedImageUri, selectedImageUri2;
    File mFileTemp, mFileTemp2;
    int alpha;

    File mGalleryFolder;
    String applicationName;

    SingleFingerView sfv;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the seven
     * values 7, 212, 1, 2, 122, 211 and 98 are distinct, which any new code must keep.
     */
    public static final int RESULT_FROM_BACK_GRID = 0x07;
    public static final int RESULT_FROM_EDIT_TEXT = 212;
    public static final int RESULT_FROM_CAMERA = 1;
    public static final int RESULT_FROM_GALLERY = 2;
    public static final int RESULT_FROM_STICK_LIB = 122;
    public static final int RESULT_FROM_STICKER = 211;
    public static final int BACK_FROM_ACTIVITY = 98;
    /**
     * stickId of the sticker tapped last; the opacity seek bar changes the alpha of the sticker
     * with this id.
     */
    int sticker_id;

    /**
     * Names under the assets folder "stickers"; btnCrown opens the sticker grid on the first name.
     */
    String StickerFolder[];

    /**
     * Seventeen hex colours that addStickerView parses with Color.parseColor and loads into the
     * horizontal picker.
     */
    String pallete[] = new String[]{"#b8c847", "#67bb43", "#41b691", "#4182b6", "#4149b6", "#7641b6",
            "#b741a7", "#c54657", "#d1694a", "#158b93", "#744c40", "#ff51a3", "#7e67a3", "#ae24ee", "#b19dfc",
            "#8d7d31", "#ffa0df"};

    /**
     * Saved text entries that setTextPreviewInfo replays onto the text layer as DragTextViews.
     */
    IEditImageInfo iEditInfo = new IEditImageInfo();
    /**
     * Every DragTextView created by add_text, kept in the order added.
     */
    ArrayList<DragTextView> dList = new ArrayList<>();
    boolean first = true;

    /**
     * Decodes the starting photo before any view is wired, because the delayed fitting in
     * FIND_VIEW_BY_ID reads croppedImage, BitWidth and BitHeight.
     */
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);
        Log.d(Tag, "Name Of Tag is : " + Tag);

        // Keeps the display on while editing; onStop and onDestroy clear the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The display height h is later passed as the size bound when decoding the photo, and w
        // and h size params.
        Dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(Dm);
        h = Dm.heightPixels;
        w = Dm.widthPixels;

        typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), Utils.appFontTitle);

        applicationName = getResources().getString(R.string.app_name);

        mGalleryFolder = createFolders();

        File image = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + getApplicationContext().getPackageName());

        // 判断sd是否可用
        String state2 = Environment.getExternalStorageState();
        // Camera target: temp2.jpg at the external storage root when storage is mounted, otherwise
        // in the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(state2)) {
            mFileTemp2 = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
        } else {
            mFileTemp2 = new File(getFilesDir(), "temp2.jpg");
        }

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Fallback source photo, chosen the same way; it is decoded only when
            // Utils.selectedImageUri is null.
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp.jpg");
        }

        // A URI left in Utils by the previous screen takes priority over the temp file.
        if (Utils.selectedImageUri != null) {
            selectedImageUri = Utils.selectedImageUri;

            try {
                // Reads the photo from the URI, passing the screen height as the size argument,
                // then records its dimensions for the resize methods.
                croppedImage = BitmapCompression.getCorrectlyOrientedImage(getApplicationContext(), selectedImageUri, h);

                BitWidth = croppedImage.getWidth();
                BitHeight = croppedImage.getHeight();

                Log.d(Tag, "bit width" + BitWidth);
                Log.d(Tag, "bit height" + BitHeight);

                // Scaling to the bitmap's own size keeps its dimensions; copy with true then
                // yields a mutable ARGB_8888 bitmap.
                croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth, BitHeight, false);
                croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Temp-file path: decodes mFileTemp with the screen height and width as bounds, then
            // adjusts its orientation, before taking the same dimension and copy steps.
            croppedImage = BitmapCompression.decodeFile(mFileTemp, h, w);
            croppedImage = BitmapCompression.adjustImageOrientation(mFileTemp, croppedImage);

            BitWidth = croppedImage.getWidth();
            BitHeight = croppedImage.getHeight();

            croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth, BitHeight, false);
            croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Asset folder names are listed once here; if listing throws, the exception is swallowed
        // and StickerFolder is not set.
        try {
            StickerFolder = getAssets().list("stickers");
        } catch (IOException e1) {
        }

        // Must run before the pre-draw listener is registered, because it assigns sticker_text and
        // the other view fields.
        FIND_VIEW_BY_ID();

        //初始化画布
        ViewTreeObserver vto = sticker_text.getViewTreeObserver();
        // A pre-draw callback runs after layout, so sticker_text reports its real size here
        // instead of 0.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removes itself first so the text layer is built once, not on every frame.
                sticker_text.getViewTreeObserver().removeOnPreDrawListener(this);

                drawScreenWidth = sticker_text.getWidth();
                drawScreenHeight = sticker_text.getHeight();

                absolute = new AbsoluteLayout(getApplicationContext());
                LinearLayout view = new LinearLayout(getApplicationContext());
                view.setLayoutParams(new FrameLayout.LayoutParams(w, w));
                view.setGravity(Gravity.CENTER);
                view.setX(0);
                view.setY(0);
                // flTextManager must exist before setTextPreviewInfo runs, because that method
                // does nothing while flTextManager is null.
                addTextManagerView(drawScreenWidth, drawScreenHeight);
                setTextPreviewInfo();

                // Returning true lets the pending draw go ahead.
                return true;
            }
        });

        // A range of 0..255 matches the 8-bit alpha value that setALPHA receives.
        Opacity_seekBar.setMax(255);

        Opacity_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Finds the sticker whose stickId equals sticker_id and applies the slider value
                // as its alpha; break stops at the first match, and nothing changes if no sticker
                // has that id.
                for (int i = 0; i < sticker_frame.getChildCount(); i++) {
                    StickerViews view = (StickerViews) sticker_frame.getChildAt(i);
                    if (sticker_id == view.stickId) {
                        view.setALPHA(progress);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Writes the current composite as a lossless PNG into the app's external data folder. The name
     * is "sign" plus a random 0..99, so n = 42 gives sign42.png, and an existing file of that name
     * is deleted first. pathsign keeps the full path.
     */
    private void savesign() {

        String root = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName();
        File myDir = new File(root);
        myDir.mkdirs();
        Random generator = new Random();
        int n = generator.nextInt(100);
        String fname = "sign" + n + ".png";
        File file = new File(myDir, fname);
        pathsign = root + "/" + fname;
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            Bitmap bmnew = getFrameBitmap();
            bmnew.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns every view field, registers the toolbar and touch listeners, and schedules the photo
     * fitting that needs flEditor to be measured.
     */
    private void FIND_VIEW_BY_ID() {
        // Created here, before any sticker can be added, because addStickerView and the sticker
        // callbacks add to and remove from it.
        mViews = new ArrayList<View>();

        ll_container = findViewById(R.id.ll_container);
        filter_lay = findViewById(R.id.filter_lay);
        flEditor = findViewById(R.id.flEditor);
        sticker_frame = findViewById(R.id.sticker_frame);
        sticker_text = findViewById(R.id.sticker_text);
        filter_layout = findViewById(R.id.filter_layout);
        color_lay = findViewById(R.id.color_lay);

        horizontalPicker = findViewById(R.id.picker3);

        ivPhotoImages = findViewById(R.id.ivPhotoImage);

        Handler handler = new Handler();
        // The 500 ms delay gives the first layout pass time to run, so flEditor.getWidth and
        // getHeight are non-zero when bitmapResize reads them.
        handler.postDelayed(new Runnable() {
            public void run() {
                fittedImage = bitmapResize();
                // Captured before the next lines shrink flEditor to the photo; newbitmapResize
                // relies on this original area.
                editorWidth = flEditor.getWidth();
                editorHeight = flEditor.getHeight();
                // The photo, sticker and text layers get the fitted photo's exact size, so
                // overlays line up with the image and the saved snapshot covers only the photo
                // area.
                flEditor.setLayoutParams(new LinearLayout.LayoutParams(fittedImage.getWidth(), fittedImage.getHeight()));
                sticker_frame.setLayoutParams(new FrameLayout.LayoutParams(fittedImage.getWidth(), fittedImage.getHeight()));
                ivPhotoImages.setLayoutParams(new FrameLayout.LayoutParams(fittedImage.getWidth(), fittedImage.getHeight()));
                sticker_text.setLayoutParams(new FrameLayout.LayoutParams(fittedImage.getWidth(), fittedImage.getHeight()));
                ivPhotoImages.setImageBitmap(fittedImage);

                // From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread
                // pool lets the thumbnail task run in parallel with other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new addFilterThumbToHs(ThumbnailUtils.extractThumbnail(fittedImage, 100, 100)).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    new addFilterThumbToHs(ThumbnailUtils.extractThumbnail(fittedImage, 100, 100)).execute();
                }
            }
        }, 500);

        Log.d(Tag, "ivPhotoImages width" + ivPhotoImages.getWidth());
        Log.d(Tag, "ivPhotoImages height" + ivPhotoImages.getHeight());

        btnSave = findViewById(R.id.btnOk);
        // Before saving, the edit frame, text border and push view are hidden so they do not
        // appear in the flEditor snapshot.
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                if (selectview != null) {
                    selectview.HideBorderView();
                }
                selectview = null;
                if (sfv != null) {
                    SingleFingerView.hidePushView();
                }

                // On success, opens ViewImage with the saved file's path and closes the editor; on
                // failure, only a toast is shown.
                if (saveImage()) {
                    Intent nv = new Intent(getApplicationContext(), ViewImage.class);
                    nv.putExtra("imgPath", file.getAbsolutePath());
                    startActivity(nv);
                    finish();
                    Toast.makeText(getApplicationContext(), "Image Saved in " + applicationName, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnback = findViewById(R.id.imageViewBack);
        // The header back arrow follows the same path as the system back key.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onBackPressed();
            }
        });
        btnCrown = findViewById(R.id.btnCrown);
        btnCrown.setOnClickListener(this);

        btnOpacity = findViewById(R.id.btnOpacity);
        btnOpacity.setOnClickListener(this);

        btnGallery = findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(this);

        btnfilter = findViewById(R.id.btnfilter);
        btnfilter.setOnClickListener(this);

        btnColor = findViewById(R.id.btnColor);
        btnColor.setOnClickListener(this);

        btnText = findViewById(R.id.btnText);
        btnText.setOnClickListener(this);

        CustomZoomView = findViewById(R.id.ZoomableImageView);

        params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.CENTER;

        ib_seekbar_Close = findViewById(R.id.ib_seekbar_Close);
        ib_seekbar_Close.setOnClickListener(this);

        Include_LL_Seekbar = findViewById(R.id.Include_opacitySliderview);
        llseekbar = findViewById(R.id.ll_slider_view);

        Opacity_seekBar = findViewById(R.id.slider_view_seek_bar);

        // Touching the bare photo deselects the current sticker and text. Returning false leaves
        // the event unconsumed, so other handlers still receive it.
        ivPhotoImages.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                if (selectview != null) {
                    selectview.HideBorderView();
                }
                selectview = null;
                return false;
            }
        });

    }

    /**
     * Dispatches toolbar clicks. The filter, colour and opacity panels exclude one another:
     * opening one hides the other two and resets their icons to unpressed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGallery:
                INSTA_option_popup();
                Utils.name = "Name";
                break;

            case R.id.btnText:

                // An empty Utils.textFrom marks a new text entry; onDoubleTapOnTextView opens the
                // same screen with the selected text placed here instead.
                Utils.textFrom = "";
                Intent stick_text = new Intent(this, TextAdd.class);
                // The result code RESULT_FROM_STICK_LIB makes onActivityResult add a new text view
                // rather than edit the selected one.
                startActivityForResult(stick_text, RESULT_FROM_STICK_LIB);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);

                break;

            case R.id.btnCrown:

                Intent it = new Intent(this, StickerGridActivity.class);
                // Opens the grid on the first asset sticker folder; the chosen bitmap comes back
                // through StickerGridActivity.bmp.
                it.putExtra("folderName", StickerFolder[0]);
                startActivityForResult(it, RESULT_FROM_STICKER);

                break;

            case R.id.btnfilter:

                // Second press: hides the filter strip and plays the closing animation.
                if (filter_lay.getVisibility() == View.VISIBLE) {
                    filter_lay.setVisibility(View.GONE);
                    btnfilter.setImageResource(R.drawable.effect_unpresed);

                    Anim = AnimationUtils.loadAnimation(this, R.anim.close_menu);
                    Anim.setDuration(200);
                    filter_lay.startAnimation(Anim);
                } else {

                    // Hides the colour and opacity panels so only the filter strip is shown.
                    if (color_lay.getVisibility() == View.VISIBLE) {
                        color_lay.setVisibility(View.GONE);
                    }
                    if (Include_LL_Seekbar.getVisibility() == View.VISIBLE) {
                        Include_LL_Seekbar.setVisibility(View.GONE);
                    }

                    btnfilter.setImageResource(R.drawable.effect_presed);
                    btnOpacity.setImageResource(R.drawable.opacity_unpresed);
                    btnColor.setImageResource(R.drawable.color_unpresed);

                    filter_lay.setVisibility(View.VISIBLE);
                    Anim = AnimationUtils.loadAnimation(this, R.anim.open_menu);
                    Anim.setDuration(200);
                    filter_lay.startAnimation(Anim);
                }
                break;

            case R.id.btnOpacity:
                Opacity_seekbar_open_close();
                break;
            case R.id.btnColor:
                // Same toggle pattern as the filter button, applied to the colour picker panel.
                if (color_lay.getVisibility() == View.VISIBLE) {
                    color_lay.setVisibility(View.GONE);
                    btnColor.setImageResource(R.drawable.color_unpresed);

                    Anim = AnimationUtils.loadAnimation(this, R.anim.close_menu);
                    Anim.setDuration(200);
                    color_lay.startAnimation(Anim);
                } else {

                    if (Include_LL_Seekbar.getVisibility() == View.VISIBLE) {
                        Include_LL_Seekbar.setVisibility(View.GONE);
                    }
                    if (filter_lay.getVisibility() == View.VISIBLE) {
                        filter_lay.setVisibility(View.GONE);
                    }

                    btnColor.setImageResource(R.drawable.color_presed);
                    btnfilter.setImageResource(R.drawable.effect_unpresed);
                    btnOpacity.setImageResource(R.drawable.opacity_unpresed);

                    color_lay.setVisibility(View.VISIBLE);
                    Anim = AnimationUtils.loadAnimation(this, R.anim.open_menu);
                    Anim.setDuration(200);
                    color_lay.startAnimation(Anim);
                }
                break;
            case R.id.ib_seekbar_Close:
                Opacity_seekbar_open_close();
                break;

        }

    }

    /**
     * Shows a full-screen popup with camera and gallery choices. Each choice starts an activity
     * for a result and dismisses the popup.
     */
    protected void INSTA_option_popup() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View viewPip = layoutInflater.inflate(R.layout.activity_main_popup, null);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.downright_corner_animation);
        viewPip.setAnimation(anim);
        // Passing true makes the popup focusable, and the transparent background lets
        // setOutsideTouchable dismiss it on outside taps.
        pwindo = new PopupWindow(viewPip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwindo.setContentView(viewPip);

        pwindo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pwindo.setOutsideTouchable(true);
        pwindo.showAtLocation(flEditor, Gravity.CENTER, 0, 0);

        camera = viewPip.findViewById(R.id.btnCamera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera app writes the full-size photo to mFileTemp2; the crop screen then
                // receives a null Utils.selectedImageUri2.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp2));
                startActivityForResult(intent, RESULT_FROM_CAMERA);

                pwindo.dismiss();
            }
        });

        Gallery = viewPip.findViewById(R.id.btnGallery);
        Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, RESULT_FROM_GALLERY);

                pwindo.dismiss();
            }
        });

    }

    /**
     * Toggles the opacity slider panel. When opening, it hides the colour and filter panels and
     * sets the button icons to match.
     */
    private void Opacity_seekbar_open_close() {
        if (Include_LL_Seekbar.getVisibility() == View.GONE) {

            if (color_lay.getVisibility() == View.VISIBLE) {
                color_lay.setVisibility(View.GONE);
            }
            if (filter_lay.getVisibility() == View.VISIBLE) {
                filter_lay.setVisibility(View.GONE);
            }

            btnOpacity.setImageResource(R.drawable.opacity_presed);
            btnColor.setImageResource(R.drawable.color_unpresed);
            btnfilter.setImageResource(R.drawable.effect_unpresed);
            Include_LL_Seekbar.setVisibility(View.VISIBLE);
            Anim = AnimationUtils.loadAnimation(this, R.anim.open_menu);
            Anim.setDuration(200);
            Include_LL_Seekbar.startAnimation(Anim);

        } else {
            btnOpacity.setImageResource(R.drawable.opacity_unpresed);
            btnfilter.setImageResource(R.drawable.effect_unpresed);
            Include_LL_Seekbar.setVisibility(View.GONE);

            Anim = AnimationUtils.loadAnimation(this, R.anim.close_menu);
            Anim.setDuration(200);
            Include_LL_Seekbar.startAnimation(Anim);

        }
    }

    // Folder Name Creation
    private File createFolders() {
        // Returns a folder named after the app at the external storage root, creating it if
        // needed.
        File baseDir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = Environment.getExternalStorageDirectory();
        }

        File aviaryFolder;

        // Falls back to the storage root when the base is null or the folder can neither be found
        // nor created.
        if (baseDir == null) {
            aviaryFolder = Environment.getExternalStorageDirectory();
        } else {
            aviaryFolder = new File(baseDir, applicationName);
            if (!aviaryFolder.exists() && !aviaryFolder.mkdirs()) {
                aviaryFolder = Environment.getExternalStorageDirectory();
            }
        }

        return aviaryFolder;
    }

    // Get Bitmap for save
    @SuppressLint("NewApi")
    public Bitmap getFrameBitmap() {
        // Renders flEditor, with the photo, stickers and text, into its drawing cache. The result
        // is taken before destroyDrawingCache releases the cache.
        flEditor.postInvalidate();
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(flEditor.getDrawingCache());
        flEditor.destroyDrawingCache();
        return bm;
    }

    /**
     * Crops to the box of pixels whose ARGB value is non-zero, so fully transparent black margins
     * are removed and opaque black is kept. Example: a 300x200 bitmap with content only in columns
     * 10..209 and rows 5..154 gives a 200x150 crop at (10,5). A bitmap with no non-zero pixel
     * leaves the start at -1, and createBitmap throws; saveImage catches this and returns false.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        // LOOP THROUGH THE IMAGE TO SEE WHERE THE BLANK REGIONS END AT EACH SIDE
        int smallX = -1;
        // The outer loop stops once smallX is set; the inner break only ends the scan of the
        // current column. The other three scans work the same way from the right, top and bottom.
        for (int x = 0; x < imgWidth && smallX == -1; x++) {
            for (int y = 0; y < imgHeight; y++) {
                if (bmp.getPixel(x, y) != 0) {
                    smallX = x;
                    break;
                }
            }
        }
        int largeX = -1;
        for (int x = imgWidth - 1; x >= 0 && largeX == -1; x--) {
            for (int y = 0; y < imgHeight; y++) {
                if (bmp.getPixel(x, y) != 0) {
                    largeX = x;
                    break;
                }
            }
        }
        int smallY = -1;
        for (int y = 0; y < imgHeight && smallY == -1; y++) {
            for (int x = 0; x < imgWidth; x++) {
                if (bmp.getPixel(x, y) != 0) {
                    smallY = y;
                    break;
                }
            }
        }
        int largeY = -1;
        for (int y = imgHeight - 1; y >= 0 && largeY == -1; y--) {
            for (int x = 0; x < imgWidth; x++) {
                if (bmp.getPixel(x, y) != 0) {
                    largeY = y;
                    break;
                }
            }
        }
        // CROP THE IMAGE USING THE DETECTED DIMENSIONS
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    // Save final bitmap
    private boolean saveImage() {

        // Returns true when the JPEG is written and media scanning is requested; any exception
        // along the way returns false and the caller shows an error toast.
        boolean save_Img = true;
        path = getOutPutPath();
        file = new File(path); //File path
        // Delete file if file created
        if (file.exists()) {
            file.delete();
        }
        try {

            // The snapshot must be taken on the thread that owns the views, because it reads
            // flEditor's drawing cache.
            selectedImg = getFrameBitmap();

            mImageSavedUri = Uri.parse("file://" + file.getPath());
            FileOutputStream fos = new FileOutputStream(file);

            // Trimming before compressing drops fully transparent edges. JPEG stores no alpha, and
            // the quality of 80 trades size for detail.
            selectedImg = TrimBitmap(selectedImg);
            selectedImg.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            // Both the scanner connection and the broadcast in refreshGallery ask the media store
            // to index the new file, so it shows up in gallery apps.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpg"}, null);
            refreshGallery(file);
        } catch (Exception e) {
            e.printStackTrace();
            save_Img = false;
        }
        return save_Img;
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI so the media scanner indexes
     * it.
     */
    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    // Get final bitmap OutPutPath
    public String getOutPutPath() {
        // Path under the app-named folder at the storage root, such as <storage>/<app
        // name>/IPLSnap_<millis>.jpg.
        return Environment.getExternalStorageDirectory() + "/"+applicationName+"/IPLSnap_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Dialog offering a gallery pick or cancel; the choice is identified by comparing the item's
     * label string.
     */
    private void selectPipPhoto() {
        final CharSequence[] options = {"Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
        builder.setTitle("Select Image From...!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @SuppressLint("InlinedApi")
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Choose from Gallery")) {
                    Intent it_gallary = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    it_gallary.setType("image/*");
                    startActivityForResult(it_gallary, RESULT_FROM_GALLERY);
                    Log.d(Tag, "RESULT_FROM_GALLERY");

                } else {

                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * 预览图滤镜
     */

    View.OnClickListener ThumbFilterClick = new View.OnClickListener() {
        /**
         * 选择滤镜
         */
        @Override
        public void onClick(View v) {
            // Thumbnail image views carry their filter index as an Integer tag; string
            // concatenation turns it into text for parseInt.
            int val = Integer.parseInt("" + v.getTag());

            // Index 0 restores the unfiltered photo here, because updateFilter(…, 0) returns the
            // "none" icon, not the photo.
            if (val == 0) {
                ivPhotoImages.setImageBitmap(fittedImage);
            } else {
                // Each filter starts from fittedImage, so choices replace one another instead of
                // stacking; only the ImageView changes, and the save snapshot captures it.
                ivPhotoImages.setImageBitmap(updateFilter(fittedImage, val));
            }
        }
    };

    /**
     * Only RESULT_OK results are handled; cancelled or failed returns fall through with no change.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            switch (requestCode) {

                case RESULT_FROM_CAMERA:

                    // A null Utils.selectedImageUri2 is what sends BACK_FROM_ACTIVITY into its
                    // second branch after a camera capture.
                    Utils.selectedImageUri2 = null;

                    Intent intent1 = new Intent(getApplicationContext(), CropImageActivity2.class);
                    intent1.putExtra("isFromMain2", true);
                    startActivityForResult(intent1, BACK_FROM_ACTIVITY);

                    break;


                case RESULT_FROM_GALLERY:

                    // The gallery URI is stored in Utils so the crop screen and the
                    // BACK_FROM_ACTIVITY branch can read it.
                    selectedImageUri2 = data.getData();
                    Utils.selectedImageUri2 = selectedImageUri2;

                    Intent intent2 = new Intent(getApplicationContext(), CropImageActivity2.class);
                    intent2.putExtra("isFromMain", true);
                    startActivityForResult(intent2, BACK_FROM_ACTIVITY);

                    Log.d(Tag, "BACK_FROM_ACTIVITY");
                    break;

                case BACK_FROM_ACTIVITY:
                    Log.d(Tag, "In BACK_FROM_ACTIVITY Yes*****");

                    // Both branches take the cropped bitmap from Utils.newBit; the URI branch also
                    // wraps the work in a try that ignores exceptions.
                    if (Utils.selectedImageUri2 != null) {
                        Log.d(Tag, "Utils.selectedImageUri2 " + Utils.selectedImageUri2);

                        selectedImageUri2 = Utils.selectedImageUri2;
                        Log.d(Tag, "selectedImageUri2 " + selectedImageUri2);
                        try {
                            croppedEditImage = Utils.newBit;
                            // BitWidth and BitHeight must be updated before newbitmapResize, which
                            // reads these fields, not the bitmap passed in.
                            BitWidth = croppedEditImage.getWidth();
                            BitHeight = croppedEditImage.getHeight();

                            croppedEditImage = Bitmap.createScaledBitmap(croppedEditImage, BitWidth, BitHeight, false);
                            croppedEditImage = croppedEditImage.copy(Bitmap.Config.ARGB_8888, true);
                            croppedImage = croppedEditImage;
                            Log.d(Tag, "croppedEditImage " + croppedEditImage);
                            ivPhotoImages.setImageBitmap(null);
                            // Fits the new photo into the original editor area. The three layers
                            // are then resized to it, and fittedImage is replaced so later filters
                            // use the new photo.
                            Bitmap b = newbitmapResize(croppedImage);
                            flEditor.setLayoutParams(new LinearLayout.LayoutParams(b.getWidth(), b.getHeight()));
                            ivPhotoImages.setLayoutParams(new FrameLayout.LayoutParams(b.getWidth(), b.getHeight()));
                            sticker_frame.setLayoutParams(new FrameLayout.LayoutParams(b.getWidth(), b.getHeight()));
                            fittedImage = b;
                            ivPhotoImages.setImageBitmap(b);
                        } catch (Exception e6) {
                        }
                    } else {

                        croppedEditImage = Utils.newBit;
                        BitWidth = croppedEditImage.getWidth();
                        BitHeight = croppedEditImage.getHeight();

                        croppedEditImage = Bitmap.createScaledBitmap(croppedEditImage, BitWidth, BitHeight, false);
                        croppedEditImage = croppedEditImage.copy(Bitmap.Config.ARGB_8888, true);
                        croppedImage = croppedEditImage;
                        Bitmap b = newbitmapResize(croppedImage);
                        flEditor.setLayoutParams(new LinearLayout.LayoutParams(b.getWidth(), b.getHeight()));
                        ivPhotoImages.setLayoutParams(new FrameLayout.LayoutParams(b.getWidth(), b.getHeight()));
                        sticker_frame.setLayoutParams(new FrameLayout.LayoutParams(b.getWidth(), b.getHeight()));
                        fittedImage = b;
                        ivPhotoImages.setImageBitmap(b);
                    }


                    break;

                case RESULT_FROM_STICKER:

                    // StickerGridActivity.bmp holds the bitmap chosen in the grid.
                    addStickerView(StickerGridActivity.bmp);

                    break;

                case RESULT_FROM_STICK_LIB:

                    // Deselects the current text first, so its border is hidden before the new
                    // text is added.
                    if (selectview != null) {
                        selectview.HideBorderView();
                    }
                    selectview = null;
                    text = Utils.add_text;
                    // matches("") is true only for the empty string, so empty text adds nothing.
                    if (!text.matches("")) {
                        add_text();
                    }

                    break;
                case RESULT_FROM_EDIT_TEXT:

                    // Applies the edited text, colour, font and the alignment from
                    // TextAdd.snap_text to the text that was double-tapped.
                    text = Utils.add_text;
                    if (!text.matches("")) {
                        if (selectview != null) {
                            selectview.SetTextString(text);
                            selectview.SetTextColor(Utils.font_color);
                            selectview.SetTextFontStyle(Utils.font_type);
                            selectview.SetTextAlignment(TextAdd.snap_text.getGravity());

                            selectview.getTextString().equals("");
                        }
                    }
                    break;

            }

    }

    /**
     * Container for the DragTextViews, added to sticker_text. onTapListener casts each of its
     * children to DragTextView, so only text views may be added here.
     */
    FrameLayout flTextManager;

    /**
     * Creates flTextManager at the given size and adds it to sticker_text; called once from the
     * pre-draw listener.
     */
    private void addTextManagerView(int drawScreenWidth2, int drawScreenHeight2) {
        flTextManager = new FrameLayout(this);
        flTextManager.setLayoutParams(new FrameLayout.LayoutParams(drawScreenWidth2, drawScreenHeight2));
        sticker_text.addView(flTextManager);
    }

    /**
     * Rebuilds the text layer from iEditInfo.textarr. removeAllViews comes first so that repeat
     * calls do not duplicate views.
     */
    private void setTextPreviewInfo() {
        if (null != flTextManager) {
            flTextManager.removeAllViews();
            if (iEditInfo.textarr != null) {
                for (int i = 0, length = iEditInfo.textarr.size(); i < length; i++) {
                    selectview = null;
                    // The placeholder text is replaced at once by the saved entry's text and
                    // colour.
                    DragTextView tview = new DragTextView(EditorActivity.this, "Some \nText Here...");

                    tview.intializeview(R.drawable.icon_resize, R.drawable.icon_delete,
                            R.drawable.border_textview, R.drawable.edit, dpToPx(24));

                    tview.SetTextString(iEditInfo.textarr.get(i).usertext);
                    tview.SetTextColor(iEditInfo.textarr.get(i).usercolor);
                    if (!iEditInfo.textarr.get(i).userfont.equals("")) {

                    }

                    // Restores the saved position and rotation; the border is then hidden so
                    // restored texts appear unselected.
                    tview.setLayoutParmasExistView(iEditInfo.textarr.get(i).params, iEditInfo.textarr.get(i).paramsRotation);
                    flTextManager.addView(tview);
                    selectview = null;
                    tview.HideBorderView();
                }
            }
        }
    }

    /**
     * Makes the reported view the selected text, which later edit, colour and delete callbacks act
     * on.
     */
    @Override
    public void onAddViewListener(DragTextView view) {
        selectview = view;
    }

    @Override
    public void onTapListener(View view) {
        // The tapped view sits two levels below its DragTextView, so two getParent calls reach the
        // text view itself.
        DragTextView tview = (DragTextView) view.getParent().getParent();
        // Tapping the already selected text does nothing; otherwise it shows that view's border
        // and hides all others.
        if (tview != selectview) {
            selectview = tview;
            selectview.ShowBorderView(R.drawable.border_textview);
            // run() is called directly, so the loop runs at once on this thread rather than being
            // posted.
            new Runnable() {

                @Override
                public void run() {
                    for (int i = 0, length = flTextManager.getChildCount(); i < length; i++) {
                        DragTextView tcview = (DragTextView) flTextManager.getChildAt(i);
                        if (tcview != selectview) {
                            tcview.HideBorderView();
                        }
                    }
                }
            }.run();
        }
    }

    @Override
    public void onSingleTapOnTextView() {

    }

    @Override
    public void onDoubleTapOnTextView() {

        // Passes the selected text to TextAdd; its result arrives as RESULT_FROM_EDIT_TEXT and
        // updates the same selectview.
        Utils.textFrom = selectview.getTextString();
        Intent intent = new Intent(this, TextAdd.class);
        startActivityForResult(intent, RESULT_FROM_EDIT_TEXT);
    }

    @Override
    public void onTextDeleteTapListener() {
        // Removes the selected text view from the layer and clears the selection.
        if (selectview != null) {
            flTextManager.removeView(selectview);
            selectview = null;
        }
    }

    @Override
    public void onTextTopTapListener() {

    }

    @Override
    public void onLayoutParamsTvModified(FrameLayout.LayoutParams params) {
        // Applies the layout parameters reported by the view to the selected text.
        if (selectview != null) {
            selectview.setLayoutParmasExistView(params);
        }
    }

    @Override
    public boolean onSizeLessExceed(boolean isexceed) {
        // Returns true while the text size is below 24 and false from 24 up: a size of 20 gives
        // true, and 24 gives false.
        if (selectview.getTextSize() >= 24) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Recolours the selected text; does nothing when no text is selected.
     */
    public void onTextColorChange(int color) {
        if (selectview != null) {
            selectview.SetTextColor(color);
        }
    }

    public void onTextFontChange(Typeface tf) {
        if (selectview != null) {
            selectview.SetTextFontStyle(tf);
        }
    }

    /**
     * 预览图添加文字
     */
    public void add_text() {
        // Re-reads the text layer size at the moment of adding.
        drawScreenWidth = sticker_text.getWidth();
        drawScreenHeight = sticker_text.getHeight();

        // New view built from the text returned by TextAdd, with 24 dp passed to intializeview.
        DragTextView tview = new DragTextView(EditorActivity.this, text);

        tview.intializeview(R.drawable.icon_resize, R.drawable.icon_delete,
                R.drawable.border_textview, R.drawable.edit, dpToPx(24));

        selectview.SetTextColor(Utils.font_color);
        selectview.SetTextFontStyle(Utils.font_type);
        selectview.SetTextAlignment(TextAdd.snap_text.getGravity());

        // styleNo 1 to 5 pick the typeface, bold, italic and underline combinations; any other
        // value applies no extra style, and each call's exceptions are ignored.
        if (TextAdd.styleNo == 1) {
            try {
                selectview.SetTextUnderline(false);
                selectview.SetTextTypeFace(Utils.font_type);
            } catch (Exception e) {
            }
        } else if (TextAdd.styleNo == 2) {
            try {
                selectview.SetTextUnderline(false);
                selectview.SetTextStyle(true, false);
            } catch (Exception e) {
            }
        } else if (TextAdd.styleNo == 3) {
            try {
                selectview.SetTextUnderline(false);
                selectview.SetTextStyle(false, true);
            } catch (Exception e) {
            }
        } else if (TextAdd.styleNo == 4) {
            try {
                selectview.SetTextStyle(false, false);
                selectview.SetTextUnderline(true);
            } catch (Exception e) {
            }
        } else if (TextAdd.styleNo == 5) {
            try {
                selectview.SetTextStyle(false, true);
                selectview.SetTextUnderline(true);
            } catch (Exception e) {
            }
        }

        // Adds the view to the text layer and records it in dList.
        flTextManager.addView(tview);
        dList.add(tview);
    }

    /**
     * Converts dp to whole pixels with the screen density: at density 1.5, 24 dp gives 36 px.
     */
    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Fills newWidth by newHeight (note the height-first parameter order) by scaling with the
     * larger ratio and centring, so the overflow is cut off. A 400x200 source into 100x100 uses
     * scale 0.5, draws 200x100 at left -50, and keeps the middle 100 columns.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP clears activities above an existing MainActivity, and the editor then
        // finishes.
        Intent newIntent = new Intent(this, MainActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    /**
     * Builds one preview per filter index 0..12 into filter_layout. Each preview is filtered from
     * fittedImage on the worker thread. The views are created through runOnUiThread because views
     * may only be touched on the UI thread.
     */
    private class addFilterThumbToHs extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Thumbnail passed in by the caller.
         */
        Bitmap bmp;

        public addFilterThumbToHs(Bitmap tmbBmp) {
            this.bmp = tmbBmp;
        }

        @Override
        protected void onPreExecute() {
            /** CLEAR THE FILTER LAYOUT **/
            filter_layout.removeAllViewsInLayout();
            // Runs on the UI thread before the background work, clearing the old thumbnails so a
            // rerun does not add a second row.
            filter_layout.refreshDrawableState();
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // 13 matches the filter indexes 0..12 in updateFilter.
            for (int i = 0; i < 13; i++) {

                // A final copy of i lets each posted Runnable keep its own index.
                final int pos = i;

                // The filter runs on the worker thread, on the full fittedImage, so every
                // thumbnail costs a full filter pass.
                final Bitmap b = updateFilter(fittedImage, i);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each thumbnail is a 50 dp square converted to pixels; the margins below
                        // are raw pixels.
                        int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
                        RelativeLayout layout = new RelativeLayout(getApplicationContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
                        lp.setMargins(10, 4, 10, 4);
                        layout.setLayoutParams(lp);

                        TextView fil_text = new TextView(getApplicationContext());
                        fil_text.setTag(pos);

                        fil_text.setTextColor(Color.parseColor("#ffffff"));
                        fil_text.setBackgroundColor(Color.parseColor("#80000000"));
                        fil_text.setGravity(Gravity.CENTER);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        fil_text.setLayoutParams(params);

                        fil_text.setText("");

                        fil_text.setVisibility(View.GONE);

                        ImageView imageView = new ImageView(getApplicationContext());
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, width));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                        imageView.setImageBitmap(b);
                        // The tag is the filter index that ThumbFilterClick reads.
                        imageView.setTag(pos);
                        layout.addView(imageView);
                        layout.addView(fil_text);
                        imageView.setOnClickListener(ThumbFilterClick);

                        filter_layout.addView(layout);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread after all thumbnail Runnables have been posted.
            tmp = fittedImage;

        }
    }

    /**
     * Scales croppedImage to fit flEditor while keeping its aspect ratio, with integer division.
     * Wide case: image 4000x3000 into 1080x1500 gives 1080x810. Tall case: 3000x4000 into
     * 1080x1200 gives 900x1200.
     */
    @SuppressLint("NewApi")
    public Bitmap bitmapResize() {

        int layoutwidth;
        int layoutheight;
        int imagewidth;
        int imageheight;
        int newwidth;
        int newheight;

        /* TAKE IMAGE LAYOUT & ACTUAL IMAGE HEIGHT & WIDTH **/

        layoutwidth = flEditor.getWidth();
        // flEditor must be measured and BitWidth and BitHeight non-zero: zero dimensions divide by
        // zero below or make createScaledBitmap throw.
        layoutheight = flEditor.getHeight();

        imagewidth = BitWidth;
        imageheight = BitHeight;

        /** TAKE THE WIDTH AND HEIGHT WRT LAYOUT **/
        {
            if (imagewidth >= imageheight) {
                newwidth = layoutwidth;
                newheight = (newwidth * imageheight) / imagewidth;
                // A wide image can still be too tall for the layout. For 2000x1900 into 1080x900,
                // the height 1026 is over 900, so the width becomes 900*1080/1026 = 947 and the
                // height 900.
                if (newheight > layoutheight) {
                    newwidth = (layoutheight * newwidth) / newheight;
                    newheight = layoutheight;
                }
            } else {

                newheight = layoutheight;
                newwidth = (newheight * imagewidth) / imageheight;
                // Mirror case for tall images: the width is capped at the layout width and the
                // height is scaled down by the same ratio.
                if (newwidth > layoutwidth) {
                    newheight = (newheight * layoutwidth) / newwidth;
                    newwidth = layoutwidth;
                }
            }
        }

        return Bitmap.createScaledBitmap(croppedImage, newwidth, newheight, true);
    }

    /**
     * Fits b inside the editor area recorded when the first photo was laid out (editorWidth,
     * editorHeight), not the current flEditor size, which has already shrunk to the previous
     * photo.
     */
    @SuppressLint("NewApi")
    public Bitmap newbitmapResize(Bitmap b) {

        int layoutwidth;
        int layoutheight;
        int imagewidth;
        int imageheight;
        int newwidth;
        int newheight;

        /* TAKE IMAGE LAYOUT & ACTUAL IMAGE HEIGHT & WIDTH **/

        layoutwidth = editorWidth;
        // Uses the area saved before the first fitting, because flEditor now has the previous
        // photo's size.
        layoutheight = editorHeight;


        // Taken from the fields set just before the call, which describe the same bitmap b.
        imagewidth = BitWidth;
        imageheight = BitHeight;

        /** TAKE THE WIDTH AND HEIGHT WRT LAYOUT **/
        {
            if (imagewidth >= imageheight) {
                newwidth = layoutwidth;
                newheight = (newwidth * imageheight) / imagewidth;
                if (newheight > layoutheight) {
                    newwidth = (layoutheight * newwidth) / newheight;
                    newheight = layoutheight;
                }
            } else {

                newheight = layoutheight;
                newwidth = (newheight * imagewidth) / imageheight;
                if (newwidth > layoutwidth) {
                    newheight = (newheight * layoutwidth) / newwidth;
                    newwidth = layoutwidth;
                }
            }
        }

        return Bitmap.createScaledBitmap(b, newwidth, newheight, true);
    }

    /**
     * Maps an index to a filter on the source bitmap. Index 0 returns the "none" icon instead of
     * the photo, and an index outside 0..12, such as 13, returns the source unchanged.
     */
    private Bitmap updateFilter(Bitmap sourceBitmap, int selectedPos) {
        Bitmap returnedBitmap = sourceBitmap;

        switch (selectedPos) {
            case 0:
                returnedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.none);
                break;
            case 1:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.GRAY);
                break;
            case 2:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.AVERAGE_BLUR, 9);
                break;
            case 3:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.PIXELATE, 9);
                break;
            case 4:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.TV);
                break;
            case 5:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.OLD);
                break;
            case 6:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.SHARPEN);
                break;
            case 7:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.HDR);
                break;
            case 8:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.GAUSSIAN_BLUR, 1.2);
                break;
            case 9:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.SOFT_GLOW, 0.6);
                break;
            case 10:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.SKETCH);
                break;
            case 11:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.MOTION_BLUR, 5, 1);
                break;
            case 12:
                returnedBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.GOTHAM);
                break;
        }
        return returnedBitmap;
    }

    /**
     * Shows a non-cancellable progress dialog, calls saveImage on a worker thread, then asks the
     * media store to index the result and reports it.
     */
    private class saveTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EditorActivity.this);
            pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
            pd.setInverseBackgroundForced(true);
            pd.setMessage("Progress......");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            saveImage();
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // From KitKat on, the scan request names only the saved file; older versions get an
            // ACTION_MEDIA_MOUNTED broadcast for the whole storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }


            Toast.makeText(getApplicationContext(), "Image Saved in " + applicationName + " Folder in sd card", Toast.LENGTH_LONG).show();

            // The dialog is dismissed only here, after the scan request and toast, because
            // setCancelable(false) keeps the user from closing it.
            pd.dismiss();
        }
    }

    /**
     * Calls saveImage on a worker thread, then on the UI thread offers mImageUri's file through a
     * share chooser as image/jpg.
     */
    private class shareTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            saveImage();
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            screenshotUri = Uri.fromFile(new File(mImageUri.getPath()));
            sharingIntent.setType("image/jpg");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            startActivity(Intent.createChooser(sharingIntent, "Share Image"));
        }

    }


    /**
     * Adds a sticker that fills sticker_frame and makes it the one being edited. The child count
     * before adding becomes its id, and the original bitmap is kept as its tag so recolouring
     * starts from it.
     */
    private void addStickerView(Bitmap stickerBitmap) {


        int count = sticker_frame.getChildCount();
        final StickerViews stickerView = new StickerViews(EditorActivity.this, count);
        stickerView.SetImageBitmap(stickerBitmap);
        stickerView.setTag(stickerBitmap);
        stickerView.setOperationListener(new StickerViews.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both mViews and the frame.
                mViews.remove(stickerView);
                sticker_frame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerViews stickerView) {
                // Moves edit mode from the current sticker to the one reporting the edit.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerViews stickerView) {
                // Moves the sticker to the end of mViews unless it is already last: [A, B, C]
                // after onTop(A) becomes [B, C, A].
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerViews stickerTemp = (StickerViews) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }

            @Override
            public void onSizeClick(StickerViews shapeView) {
            }

            @Override
            public void onColorClick(StickerViews shapeView) {
                mCurrentView = stickerView;
                // Recolours from the original stickerBitmap with the last pickedColor, which is 0
                // until a colour is picked.
                mCurrentView.changeImageColor(stickerBitmap, pickedColor);

            }

            @Override
            public void onTap(StickerViews shapeView) {

                // Stores the sticker's id for the seek bar. setProgress then moves the slider to
                // that sticker's alpha, and the resulting onProgressChanged reapplies the same
                // value.
                sticker_id = shapeView.getstickId();

                Opacity_seekBar.setProgress(shapeView.getalpha1());

            }

        });

        // The palette is reloaded and the first colour selected on every add. The listener
        // recolours whichever sticker is current, from that sticker's own original bitmap.
        int[] colors = new int[pallete.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(pallete[i]);
        }
        // Loads the palette into the picker and selects its first colour.
        horizontalPicker.setColors(colors);
        horizontalPicker.setSelectedColor(colors[0]);
        horizontalPicker.getColor();

        OnColorChangedListener onChangeListener = new OnColorChangedListener() {

            @Override
            public void onColorChanged(int c) {

                // Stores the colour for later colour clicks and recolours the current sticker from
                // the original bitmap kept in its tag, so colours do not build on one another.
                pickedColor = c;
                mCurrentView.SetShapeColor((Bitmap) mCurrentView.getTag(), c);

            }

        };

        horizontalPicker.setOnColorChangedListener(onChangeListener);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT lets the sticker view cover the whole sticker layer.
        sticker_frame.addView(stickerView, lp);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Takes edit mode off the previous sticker, if any, and gives it to this one, so only one
     * sticker is in edit mode at a time.
     */
    private void setCurrentEdit(StickerViews stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Clears the keep-screen-on flag set in onCreate once the editor is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

}
