/*
 * Lets the user put drop images on a photo taken with the camera or picked from the gallery, then
 * save the result as a JPEG and offer to share it. onCreate builds the screen and starts the
 * picker or camera, and onActivityResult decodes a downsampled bitmap into the background view. A
 * radial menu either saves, undoes the newest drop, or arms a full-screen blocker whose touch
 * listener adds one drop at the touch point. The seekbar sets the newest drop's opacity. Saving
 * rebuilds layout2's drawing cache on the UI thread, writes it in an AsyncTask, then shows a share
 * dialog, with static fields carrying state between these steps.
 */
package jalroro.fakemilkshox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Most state is in static fields, so the drop list, the counters and the saved file belong to the
 * class rather than to one screen instance and outlive a single activity.
 */
public class SingleTouchImageViewActivity extends Activity {
    // background image the drops are placed on
    private TouchImageView image;
    public static boolean elsoTouch;
    private DecimalFormat df;
    private static final int WIDTH_SCALE_RATIO = 2, HEIGHT_SCALE_RATIO = 2;
    public static Context c;
    public static boolean progress;
    private static final int SELECTED_PICTURE = 1;
    /**
     * Set true once a drop has been added on ACTION_DOWN and cleared on ACTION_UP, so one gesture
     * adds at most one drop.
     */
    public static boolean touched;
    /**
     * Last seekbar value seen by the listener, kept so each change can be measured against it.
     */
    private int previousProgress = 0;
    public static OutputStream fOut = null;
    // The picked or captured photo
    public static Bitmap captureBmp;
    public static int clickedItemId;
    public static String root;
    /**
     * writeToDisc sets file and fname and share() reads file, so sharing only points at a picture
     * after a save has run.
     */
    public static File file;
    public static String fname;
    public static RelativeLayout blocker;
    public static Button debugBtn;
    public static SharedPreferences sharedPref;
    /**
     * Newest drop is always the last element; the seekbar, undo and the posted fit call all act on
     * drops.get(drops.size() - 1).
     */
    public static ArrayList<TouchImageView> drops;
    public static RelativeLayout layout, layout2;
    SharedPreferences.Editor editor;
    /**
     * Holds one frame for each drop, added in the same touch step; undo removes from drops only,
     * so the two lists can differ in length afterwards.
     */
    public ArrayList<FrameLayout> mFrames;
    /**
     * Touch point of the current placement, reset to 0 on ACTION_UP; the placement code treats an
     * x or y of 0 as no usable point.
     */
    public static int x, y;
    SeekBar seekBar;
    int r;
    boolean saved, undoed;
    String savedItemClicked;
    /**
     * Each counter steps 0 to 8 and then wraps, choosing which of nine images its drop kind shows
     * next; being static, the position carries over to later instances.
     */
    public static int aDropsCounter;
    public static int bDropsCounter;
    public static int cDropsCounter;
    public static int dDropsCounter;
    public static int eDropsCounter;
    List<SatelliteMenuItem> items;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SatelliteMenu.alignment = 3;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_single_touchimageview);
        debugBtn = findViewById(R.id.button1);
        // 2 decimal places rounding
        df = new DecimalFormat("#.##");
        image = findViewById(R.id.img);
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        drops = new ArrayList<>();
        mFrames = new ArrayList<>();
        // SeekBar to fade the drops
        seekBar = findViewById(R.id.seekBar1);
        // Starts at the middle, disabled and hidden; the first menu click makes it visible and
        // enables it.
        seekBar.setProgress(seekBar.getMax() / 2);
        seekBar.setEnabled(false);
        seekBar.setVisibility(View.GONE);
        layout = findViewById(R.id.lay);
        // Layout2 built to draw any drop and background on to the bitmap
        layout2 = findViewById(R.id.lay2);
        // The cache is enabled here so save can rebuild it and read layout2's drawing as
        // one bitmap.
        layout2.setDrawingCacheEnabled(true);
        layout2.buildDrawingCache();
        // A blocker view to prevent any interaction with
        // other view than the drops
        blocker = findViewById(R.id.blocker);
        blocker.setVisibility(View.GONE);
        // Seek bar to fade in or out the drops
        ((SeekBar) findViewById(R.id.seekBar1)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // When Progress value changed.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // diff is passed on to fadeImage, which takes the opacity from the bar's current
                // position.
                int diff = progresValue - previousProgress;
                if (drops.size() > 0)
                    fadeImage(drops.get(drops.size() - 1), diff);
                previousProgress = progresValue;

            }

            // Notification that the user has started a touch gesture.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Notification that the user has finished a touch gesture
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Gets image either from the cam or opens the gallery
        if (!MainActivity.camera) {
            // Gallery pick; 1111 is the request code that onActivityResult matches.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1111);
        } else {
            // The camera writes the full image into the temp file, which onActivityResult reads
            // back under request code 2222.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(this)));
            startActivityForResult(takePictureIntent, 2222);
        }

        SatelliteMenu menu = findViewById(R.id.menu);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170.f, getResources()
                .getDisplayMetrics());
        menu.setSatelliteDistance(550);
        menu.setExpandDuration(300);
        menu.setCloseItemsOnClick(true);
        menu.setTotalSpacingDegree(85);
        SatelliteMenu.alignment = 3;
        items = new ArrayList<SatelliteMenuItem>();
        // Ids 7 and 6 are save and undo and ids 1 to 5 are the drop kinds; the click listener
        // below branches on exactly these ids.
        items.add(new SatelliteMenuItem(7, R.drawable.ic_save));
        items.add(new SatelliteMenuItem(6, R.drawable.ic_undo));
        items.add(new SatelliteMenuItem(1, R.drawable.ic_1));
        items.add(new SatelliteMenuItem(2, R.drawable.ic_2));
        items.add(new SatelliteMenuItem(3, R.drawable.ic_3));
        items.add(new SatelliteMenuItem(4, R.drawable.ic_4));
        items.add(new SatelliteMenuItem(5, R.drawable.ic_5));
        menu.addItems(items);
        // This gets fired when a menu item is clicked
        menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

            @Override
            public void eventOccured(int id, View v) {
                // Stored in a static field because the touch listener reads it later, when the
                // user taps, to choose the drop kind.
                clickedItemId = id;
                // Undo with no drop to undo closes the activity.
                if (clickedItemId == 6 && drops.size() < 1) {
                    finish();

                } else {
                    seekBar.setVisibility(View.VISIBLE);
                }
                // Any menu click enables the bar, so it stays inert until the first item is
                // chosen.
                if (!seekBar.isEnabled())
                    seekBar.setEnabled(true);

                if (clickedItemId == 7) {
                    save(null);
                } else if (clickedItemId == 6) {
                    // check if more than 0 drop has been placed already
                    if (drops.size() > 0) {
                        // Setting the drop to GONE keeps it out of layout2's drawing and so out of
                        // the saved picture; its frame stays in layout2 and in mFrames.
                        drops.get(drops.size() - 1).setVisibility(View.GONE);
                        drops.remove(drops.size() - 1);
                    }

                } else {
                    // drop can be placed there
                    blocker.setClickable(true);
                    blocker.setVisibility(View.VISIBLE);
                    // The listener stays until ACTION_UP removes it, so each click on a drop kind
                    // allows one placement.
                    blocker.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // gets touch event x and y coordinates
                                if (!touched) {
                                    // check if any other drop already been added
                                    x = (int) event.getX();
                                    y = (int) event.getY();
                                    Log.d("Nzm", "x=" + x + "y=" + y);
                                    // create new framelayout to hold the view before placing it on the image
                                    mFrames.add(new FrameLayout(getApplicationContext()));
                                    // create new drop
                                    drops.add(new TouchImageView(getApplicationContext()));
                                    // Done after the new drop is appended, so a change in position
                                    // fires the listener on the new drop; 50 of max 100 starts it
                                    // at half opacity.
                                    seekBar.setProgress(seekBar.getMax() / 2);
                                    // The frame and drop are appended before this check, so when x
                                    // or y is 0 they stay in both lists without being shown.
                                    if (x != 0 && y != 0) {
                                        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT);
                                        mParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                        mFrames.get(mFrames.size() - 1).setLayoutParams(mParams);

                                        // Each kind's method picks the image from its own counter
                                        // and advances it, so repeated taps of one kind step
                                        // through its nine images.
                                        if (clickedItemId == 1) {
                                            aDrops();
                                        } else if (clickedItemId == 2) {
                                            bDrops();
                                        } else if (clickedItemId == 3) {
                                            cDrops();
                                        } else if (clickedItemId == 4) {
                                            dDrops();
                                        } else if (clickedItemId == 5) {
                                            eDrops();
                                        }

                                        // create params with fill parent and set to drops
                                        mFrames.get(mFrames.size() - 1).setPadding(0, 0, 0, 0);
                                        mFrames.get(mFrames.size() - 1).setClipToPadding(false);
                                        drops.get(drops.size() - 1).setLayoutParams(mParams);
                                        // Opacity is progress over max, the same formula fadeImage
                                        // uses, so the bar and the new drop agree.
                                        drops.get(drops.size() - 1).setAlpha(seekBar.getProgress() * (1f / seekBar.getMax()));
                                        // put the drop into the framelayout
                                        mFrames.get(mFrames.size() - 1).addView(drops.get(drops.size() - 1));
                                        // add the drops to another layout for caching its drawings
                                        layout2.addView(mFrames.get(mFrames.size() - 1));
                                        // call drops fit to image method
                                        drops.get(drops.size() - 1).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Posted so it runs after the drop has been laid out
                                                // and has a size; x and y are static and are read
                                                // when the runnable runs, not when it was posted.
                                                drops.get(drops.size() - 1).fitImageToPoints(x, y);
                                            }
                                        });
                                        // Blocks further placements until ACTION_UP clears the
                                        // flag.
                                        touched = true;

                                    }

                                }
                                return true;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                // finish placing and release the blocker
                                touched = false;
                                blocker.setClickable(false);
                                // With the listener gone, later touches on the blocker do nothing
                                // until another drop kind is chosen from the menu.
                                blocker.setOnTouchListener(null);
                                x = 0;
                                y = 0;
                                return true;
                            }
                            // Every other action, such as ACTION_MOVE, is also consumed so it does
                            // not reach the views under the blocker.
                            return true;
                        }
                    });
                }
            }
        });
    }

    private File getTempFile(Context context) {
        // it will return /sdcard/<package name>/image.tmp
        final File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!path.exists()) {
            // mkdir creates only the last directory level; the external storage root must already
            // exist.
            path.mkdir();
        }
        // Each capture uses the same file name, so a new photo overwrites the previous one.
        return new File(path, "image.tmp");
    }

    /**
     * Sets the newest drop's image from the counter and advances it: a counter of 0 shows a_01 and
     * becomes 1, and a counter of 8 shows a_09 and wraps to 0. A counter outside 0 to 8 matches no
     * branch and leaves the drop without an image.
     */
    public void aDrops() {
        if (aDropsCounter == 0) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_01);
            aDropsCounter++;
        } else if (aDropsCounter == 1) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_02);
            aDropsCounter++;
        } else if (aDropsCounter == 2) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_03);
            aDropsCounter++;
        } else if (aDropsCounter == 3) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_04);
            aDropsCounter++;
        } else if (aDropsCounter == 4) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_05);
            aDropsCounter++;
        } else if (aDropsCounter == 5) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_06);
            aDropsCounter++;
        } else if (aDropsCounter == 6) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_07);
            aDropsCounter++;
        } else if (aDropsCounter == 7) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_08);
            aDropsCounter++;
        } else if (aDropsCounter == 8) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.a_09);
            // Wrapping here makes the tenth drop of this kind show a_01 again.
            aDropsCounter = 0;
        }
    }

    /**
     * Same nine-step cycle as aDrops, using the b images and bDropsCounter.
     */
    public void bDrops() {
        if (bDropsCounter == 0) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_01);
            bDropsCounter++;
        } else if (bDropsCounter == 1) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_02);
            bDropsCounter++;
        } else if (bDropsCounter == 2) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_03);
            bDropsCounter++;
        } else if (bDropsCounter == 3) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_04);
            bDropsCounter++;
        } else if (bDropsCounter == 4) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_05);
            bDropsCounter++;
        } else if (bDropsCounter == 5) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_06);
            bDropsCounter++;
        } else if (bDropsCounter == 6) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_07);
            bDropsCounter++;
        } else if (bDropsCounter == 7) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_08);
            bDropsCounter++;
        } else if (bDropsCounter == 8) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.b_09);
            bDropsCounter = 0;
        }
    }

    /**
     * Same nine-step cycle as aDrops, using the c images and cDropsCounter.
     */
    public void cDrops() {
        if (cDropsCounter == 0) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_01);
            cDropsCounter++;
        } else if (cDropsCounter == 1) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_02);
            cDropsCounter++;
        } else if (cDropsCounter == 2) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_03);
            cDropsCounter++;
        } else if (cDropsCounter == 3) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_04);
            cDropsCounter++;
        } else if (cDropsCounter == 4) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_05);
            cDropsCounter++;
        } else if (cDropsCounter == 5) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_06);
            cDropsCounter++;
        } else if (cDropsCounter == 6) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_07);
            cDropsCounter++;
        } else if (cDropsCounter == 7) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_08);
            cDropsCounter++;
        } else if (cDropsCounter == 8) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.c_09);
            cDropsCounter = 0;
        }
    }

    /**
     * Same nine-step cycle as aDrops, using the d images and dDropsCounter.
     */
    public void dDrops() {
        if (dDropsCounter == 0) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_01);
            dDropsCounter++;
        } else if (dDropsCounter == 1) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_02);
            dDropsCounter++;
        } else if (dDropsCounter == 2) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_03);
            dDropsCounter++;
        } else if (dDropsCounter == 3) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_04);
            dDropsCounter++;
        } else if (dDropsCounter == 4) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_05);
            dDropsCounter++;
        } else if (dDropsCounter == 5) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_06);
            dDropsCounter++;
        } else if (dDropsCounter == 6) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_07);
            dDropsCounter++;
        } else if (dDropsCounter == 7) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_08);
            dDropsCounter++;
        } else if (dDropsCounter == 8) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.d_09);
            dDropsCounter = 0;
        }
    }

    /**
     * Same nine-step cycle as aDrops, using the e images and eDropsCounter.
     */
    public void eDrops() {
        if (eDropsCounter == 0) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_01);
            eDropsCounter++;
        } else if (eDropsCounter == 1) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_02);
            eDropsCounter++;
        } else if (eDropsCounter == 2) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_03);
            eDropsCounter++;
        } else if (eDropsCounter == 3) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_04);
            eDropsCounter++;
        } else if (eDropsCounter == 4) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_05);
            eDropsCounter++;
        } else if (eDropsCounter == 5) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_06);
            eDropsCounter++;
        } else if (eDropsCounter == 6) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_07);
            eDropsCounter++;
        } else if (eDropsCounter == 7) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_08);
            eDropsCounter++;
        } else if (eDropsCounter == 8) {
            drops.get(drops.size() - 1).setImageResource(R.drawable.e_09);
            eDropsCounter = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the picture is read from the temp file passed as EXTRA_OUTPUT, not from
        // the returned intent.
        if (resultCode == RESULT_OK && requestCode == 2222) {
            File f = getTempFile(this);
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // First pass reads only the width and height, without allocating pixels, so the
                // sample size can be chosen before the real decode.
                o.inJustDecodeBounds = true;
                FileInputStream fis = new FileInputStream(f);
                BitmapFactory.decodeStream(fis, null, o);
                fis.close();

                int scale = 1;
                // inSampleSize is the smallest power of two that brings the longer side to 2048 or
                // below. For 5000 pixels, 2048/5000 is 0.4096, log base 0.5 of that is about 1.29,
                // the ceiling is 2 and the scale is 4, giving 1250. For exactly 4096 the scale is
                // 2.
                if (o.outHeight > 2048 || o.outWidth > 2048) {
                    scale = (int) Math.pow(2, (int) Math.ceil(Math.log(2048 / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;

                // The first decode has read from the stream, so the file is opened again for the
                // full decode.
                fis = new FileInputStream(f);
                captureBmp = BitmapFactory.decodeStream(fis, null, o2);
                fis.close();

                // captureBmp and the background view share this bitmap; rotate and onDestroy both
                // act on it.
                image.setImageBitmap(captureBmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "ERROR! could not read the picture.", Toast.LENGTH_LONG).show();
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "ERROR! could not read the picture.", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (resultCode == RESULT_OK && requestCode == 1111) {
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                // Gallery result: the picked content uri is opened twice through the content
                // resolver, once for the bounds and once for the pixels, with the same scale rule
                // as the camera branch.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                BitmapFactory.decodeStream(inputStream, null, o);
                inputStream.close();

                int scale = 1;
                if (o.outHeight > 2048 || o.outWidth > 2048) {
                    scale = (int) Math.pow(2, (int) Math.ceil(Math.log(2048 / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;

                InputStream is = getContentResolver().openInputStream(data.getData());
                captureBmp = BitmapFactory.decodeStream(is, null, o2);
                is.close();

                image.setImageBitmap(captureBmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "ERROR! could not read the picture.", Toast.LENGTH_LONG).show();
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "ERROR! could not read the picture.", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // A cancelled pick or capture, or any other request code, closes the editor.
            finish();
        }

        // Runs on every path, including the ones that just called finish, and is posted so the fit
        // happens after the view has been laid out.
        image.post(new Runnable() {
            @Override
            public void run() {
                image.fitImageToView();
            }
        });
    }

    /**
     * Looks up the file path of a media uri through its DATA column and decodes that file at full
     * size, with no downsampling; it expects the query to return a row.
     */
    public Bitmap getPicture(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getApplicationContext().getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return BitmapFactory.decodeFile(picturePath);
    }

    /**
     * Can be called from the menu with null or from a view click; the view argument is not read.
     */
    public void save(View v) {
        final AsyncTask<Bitmap, Void, Boolean> saveTask = new AsyncTask<Bitmap, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Bitmap... params) {
                // Runs on a worker thread and only writes the bitmap captured on the UI thread.
                return writeToDisc(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Back on the UI thread, so a dialog or toast can be shown here.
                if (result) {
                    share();
                } else {
                    Toast.makeText(getApplicationContext(), "ERROR! could not save.", Toast.LENGTH_LONG).show();

                }
            }
        };
        // The cache is rebuilt here, on the UI thread that draws and lays out layout2, and the
        // task only writes it out. Turning the cache off discards the old cached bitmap. Without
        // this, drops added since the last build would be missing from the saved picture.
        layout2.setDrawingCacheEnabled(false);
        layout2.setDrawingCacheEnabled(true);
        layout2.buildDrawingCache();
        // The freshly built cache bitmap becomes params[0] in doInBackground.
        saveTask.execute(layout2.getDrawingCache());
    }

    /**
     * Rotates the background bitmap by 270 degrees with Matrix.postRotate and shows the result, so
     * a 4000x3000 photo becomes 3000x4000; the drops are not rotated.
     */
    public void rotate(View v) {
        // The view lets go of the old bitmap before the new one is set.
        image.setImageDrawable(null);
        captureBmp = rotateImage(captureBmp, 270f);
        image.setImageBitmap(captureBmp);
    }

    /**
     * Returns true only when the JPEG was written, added to the media store and its stream closed
     * without error; any exception gives false.
     */
    public boolean writeToDisc(Bitmap pictureBitmap) {

        try {
            fOut = null;

            root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/MilkOnPhoto");
            myDir.mkdirs();
            try {
                // The name comes from the current time as year_month_day_hour_minute_second.jpg,
                // so two saves within one second get the same name.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date now = new Date();
                fname = formatter.format(now) + ".jpg";
                System.out.println("DATE-----NAME");
            } catch (Exception e) {
                // Fallback name with a random number from 0 to 9999.
                Random generator = new Random();
                int n = generator.nextInt(10000);
                fname = "Image-" + n + ".jpg";
                System.out.println("GENERATED-----NAME");
            }
            file = new File(myDir, fname);
            // An existing file with the same name is removed first, so the new save replaces it.
            if (file.exists())
                file.delete();
            fOut = new FileOutputStream(file);

            // JPEG quality 85 out of 100. The bitmap is what layout2 drew when save was called.
            pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);


            // Adds a copy of the written file to the system media store, using the file name as
            // both title and description.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(),
                    file.getName());

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            // Runs after both success and failure; a failure to flush or close also makes the
            // method return false.
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();
                    System.out.println("fout.closed");
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("outclose EXCEPTION");
                return false;
            }
        }
        // Reached only when neither the write nor the close threw.
        return true;
    }

    /**
     * Grows each side by 2*val pixels: a 100x80 bitmap with val 10 becomes 120x100. If a side
     * would reach zero or below, for example val -50, the bitmap is set back unchanged. The
     * drawable must be a BitmapDrawable for the cast to succeed.
     */
    public void scaleImage(ImageView img, int val) {
        Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
        float sw = bitmap.getWidth();
        float sh = bitmap.getHeight();
        sw = sw + 2 * val;
        sh = sh + 2 * val;
        if (sw > 0 && sh > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) sw, (int) sh, true);
        }
        img.setImageBitmap(bitmap);
    }

    /**
     * Opacity is set absolutely from the bar's position, progress over max, so progress 25 of max
     * 100 gives 0.25 whatever val is.
     */
    public void fadeImage(ImageView img, int val) {
        if (img != null) {
            img.setAlpha(seekBar.getProgress() * (1f / seekBar.getMax()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; "No" has no listener, so it only closes the dialog.
        new AlertDialog.Builder(SingleTouchImageViewActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Exit").setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("No", null).show();
    }

    /**
     * Asks whether to share after a save, then sends the last written file through the system
     * chooser.
     */
    public void share() {
        new AlertDialog.Builder(SingleTouchImageViewActivity.this).setTitle("Saved")
                .setMessage("Do you want to share it?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // file is the static field set by the last writeToDisc and is shared as a
                        // file uri.
                        Uri uri = Uri.fromFile(file);
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, "");
                        share.putExtra(Intent.EXTRA_TEXT, "");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Share Milk Photo"));
                    }
                }).setNegativeButton("No, thanks", null).show();
    }

    /**
     * Returns a new bitmap rotated by angle degrees about its origin, with filtering on; the
     * source is not changed.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onDestroy() {
        // Recycling frees the bitmap's pixels once the editor is done with it. The cast expects a
        // BitmapDrawable.
        if (image != null) {
            if (image.getDrawable() != null) {
                ((BitmapDrawable) image.getDrawable()).getBitmap().recycle();
            }
        }
        // Called after recycling so the activity's own teardown still runs.
        super.onDestroy();
    }

}
