/*
 * Drives the editor activity under Robolectric with native graphics, so bitmaps, drawing and file
 * encoding really run. Each test starts the app, taps a start-screen button, builds the editor
 * from the intent that tap produced, then feeds it results, menu taps, raw touches and dialog
 * answers. The editor's state is read, and once set, through its static fields such as captureBmp,
 * drops and file. Helpers use the controller and editor fields that openEditor fills, so only the
 * static ones may run before it; idle lets animations and posted work finish before each check.
 */
package jalroro.fakemilkshox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ext.SatelliteMenu;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleTouchImageViewActivityTest {
    /**
     * Filled by openEditor; the controller lets a test drive lifecycle steps such as stop and
     * restart.
     */
    private ActivityController<SingleTouchImageViewActivity> controller;
    private SingleTouchImageViewActivity editor;

    /** Starts the app, taps the main screen's button and starts the editor it asks for. */
    private ShadowActivity.IntentForResult openEditor(int button) throws Exception {
        Activity main = StartApp.launch();
        main.findViewById(button).performClick();
        // The editor is built from the very intent the tap produced, so what MainActivity set
        // travels as in the app; setup runs create, start and resume, during which the editor asks
        // for its picture.
        controller = Robolectric.buildActivity(SingleTouchImageViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        editor = controller.get();
        // The editor's request for a picture, gallery pick or camera capture; its intent is needed
        // later to hand the result back.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    private static void writePicture(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks a picture of that size from the gallery and lets the editor fit it. */
    private ShadowActivity.IntentForResult pick(int width, int height) throws Exception {
        ShadowActivity.IntentForResult request = openEditor(R.id.photoBtn);
        File picture = File.createTempFile("picked", ".png");
        writePicture(picture, width, height);
        // The result is matched to the request by its intent, so the editor gets the request's
        // code back, with the picture's file Uri as data.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        return request;
    }

    private static void idle() {
        // 500 ms of looper time lets animations and posted work finish; the checks assume nothing
        // takes longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View menuButton(int index) {
        SatelliteMenu menu = editor.findViewById(R.id.menu);
        // A negative index means the last child, which is the main button because addItems brings
        // it to the front; items follow from index 0 in the order they were added.
        return menu.getChildAt(index < 0 ? menu.getChildCount() - 1 : index);
    }

    /** Opens the satellite menu and taps its item at that index (0 save, 1 undo, 2 to 6 drops 1 to 5). */
    private void menuItem(int index) {
        // Each call opens the menu afresh, relying on the item tap to close it again; idle lets
        // the items reach their places before one is tapped.
        menuButton(-1).performClick();
        idle();
        menuButton(index).performClick();
        idle();
    }

    /** A touch given to the window, at window coordinates x0, y0, x1, y1 ... for its pointers. */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Sent to the decor view, so the window routes it by position to the views under the
        // point, as a real touch would.
        editor.getWindow().getDecorView().dispatchTouchEvent(event);
        idle();
    }

    /** Taps the picture at (x, y) in lay2's coordinates. */
    private void tap(int x, int y) {
        // lay2's top-left corner in window coordinates, added so the caller's x and y are relative
        // to lay2.
        int[] at = lay2Location();
        touch(MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
        touch(MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
    }

    private int[] lay2Location() {
        int[] at = new int[2];
        editor.findViewById(R.id.lay2).getLocationInWindow(at);
        return at;
    }

    private TouchImageView newestDrop() {
        return SingleTouchImageViewActivity.drops.get(SingleTouchImageViewActivity.drops.size() - 1);
    }

    private void assertDrawable(int resource, TouchImageView drop) {
        // Each getDrawable call gives a new drawable, but drawables from one resource share a
        // constant state, so this checks which resource the drop shows.
        assertSame(editor.getDrawable(resource).getConstantState(), drop.getDrawable().getConstantState());
    }

    private static void assertMatrix(Matrix expected, Matrix actual) {
        float[] want = new float[9];
        float[] got = new float[9];
        expected.getValues(want);
        actual.getValues(got);
        assertArrayEquals(want, got, 0.01f);
    }

    /** The whole picture shows, uniformly scaled, centred, spanning the view's width or height. */
    private static void assertFitted(TouchImageView image, boolean wide) {
        Drawable picture = image.getDrawable();
        RectF shown = new RectF(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
        // The drawable's own bounds, mapped through the view's matrix, give where it shows in view
        // pixels.
        image.getImageMatrix().mapRect(shown);
        assertEquals((float) picture.getIntrinsicWidth() / picture.getIntrinsicHeight(), shown.width() / shown.height(), 0.01f);
        assertEquals(image.getWidth() / 2f, shown.centerX(), 0.5f);
        assertEquals(image.getHeight() / 2f, shown.centerY(), 0.5f);
        // wide chooses the side that must fill: a 1250x250 picture fills the width, a 100x400 one
        // the height.
        assertEquals(wide ? image.getWidth() : image.getHeight(), wide ? shown.width() : shown.height(), 0.5f);
    }

    /** The width and height, in outWidth and outHeight, and the type of the picture that the last save wrote. */
    private static BitmapFactory.Options savedPicture() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(SingleTouchImageViewActivity.file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    private AlertDialog answer(int button) {
        // The dialog is returned so its message can still be checked after it has been answered.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void galleryPickIsSampledDownAndFittedToTheView() throws Exception {
        // The 5000x1000 picture is expected back at a quarter of each side, 1250x250, with its 5:1
        // shape kept.
        ShadowActivity.IntentForResult request = pick(5000, 1000);
        assertEquals(1111, request.requestCode);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        Bitmap picture = SingleTouchImageViewActivity.captureBmp;
        assertEquals(1250, picture.getWidth());
        assertEquals(250, picture.getHeight());
        TouchImageView image = editor.findViewById(R.id.img);
        assertSame(picture, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // At 5:1 the picture is wider in shape than the view, so its width must span the view.
        assertFitted(image, true);
    }

    @Test
    public void cameraCaptureIsReadBackFromItsFileAndFitted() throws Exception {
        ShadowActivity.IntentForResult request = openEditor(R.id.cameraBtn);
        assertEquals(2222, request.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera is told through EXTRA_OUTPUT to write this fixed file under external storage,
        // and the editor reads it back.
        File capture = new File(Environment.getExternalStorageDirectory(), "jalroro.fakemilkshox/image.tmp");
        assertEquals(Uri.fromFile(capture), request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Written before the result arrives, as the camera app would; at 100x400 it is expected at
        // full size and tall enough that its height fills.
        writePicture(capture, 100, 400);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        Bitmap picture = SingleTouchImageViewActivity.captureBmp;
        assertEquals(100, picture.getWidth());
        assertEquals(400, picture.getHeight());
        TouchImageView image = editor.findViewById(R.id.img);
        assertFitted(image, false);
    }

    @Test
    public void cancelledPickClosesTheEditor() throws Exception {
        ShadowActivity.IntentForResult request = openEditor(R.id.photoBtn);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void satelliteMenuOpensOnAnArcAndClosesOnClick() throws Exception {
        pick(300, 200);
        menuButton(-1).performClick();
        idle();
        View save = menuButton(0);
        // Index 6 is the seventh item: save, undo, then drops 1 to 5.
        View lastFamily = menuButton(6);
        assertEquals(View.VISIBLE, save.getVisibility());
        // Bottom-right: the items open up and to the left, spread over 85 degrees at 550 px.
        double first = Math.toRadians(2.5);
        double last = Math.toRadians(87.5);
        // With seven items the first angle is (90 - 85) / 2 = 2.5 degrees and each step is 85 / 6,
        // so the seventh is 87.5; offsets are negated because the menu opens from the right and
        // bottom.
        assertEquals(-550 * Math.cos(first), save.getTranslationX(), 0.5);
        assertEquals(-550 * Math.sin(first), save.getTranslationY(), 0.5);
        assertEquals(-550 * Math.cos(last), lastFamily.getTranslationX(), 0.5);
        assertEquals(-550 * Math.sin(last), lastFamily.getTranslationY(), 0.5);

        lastFamily.performClick();
        idle();
        // The seventh item's id is 5, drop 5 in menuItem's numbering; tapping it records the id,
        // closes the menu and shows the blocker and the seek bar.
        assertEquals(5, SingleTouchImageViewActivity.clickedItemId);
        assertEquals(View.GONE, save.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.blocker).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.seekBar1).getVisibility());

        menuButton(-1).performClick();
        idle();
        menuButton(-1).performClick();
        idle();
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void tapsPlaceTheFamilysDropsInTurnAndTheyMoveAndZoom() throws Exception {
        pick(300, 200);
        TouchImageView image = editor.findViewById(R.id.img);
        int[] at = lay2Location();
        // With no drop on it yet, the picture itself follows a finger.
        Matrix picture = new Matrix(image.getImageMatrix());
        touch(MotionEvent.ACTION_DOWN, at[0] + 150, at[1] + 150);
        touch(MotionEvent.ACTION_MOVE, at[0] + 160, at[1] + 155);
        touch(MotionEvent.ACTION_UP, at[0] + 160, at[1] + 155);
        // The expected matrix is the old one moved by the finger's 10 across and 5 down.
        picture.postTranslate(10, 5);
        assertMatrix(picture, image.getImageMatrix());

        // With the counter at 8 the first drop is expected to show a_09 and the second a_01, so
        // the count moves on after each drop and starts over.
        SingleTouchImageViewActivity.aDropsCounter = 8;
        // Item 2 is the first drop family; choosing it and then tapping places one drop.
        menuItem(2);
        tap(100, 120);
        menuItem(2);
        tap(150, 180);
        assertEquals(2, SingleTouchImageViewActivity.drops.size());
        TouchImageView first = SingleTouchImageViewActivity.drops.get(0);
        TouchImageView drop = newestDrop();
        assertDrawable(R.drawable.a_09, first);
        assertDrawable(R.drawable.a_01, drop);
        assertEquals(0.5f, drop.getAlpha(), 0.001f);
        assertSame(editor.findViewById(R.id.lay2), drop.getParent().getParent());
        Matrix expected = new Matrix();
        // Placed at the tap point at its own size, centred on (150, 180), the same matrix
        // fitImageToPoints builds.
        expected.setTranslate(150 - drop.getDrawable().getIntrinsicWidth() / 2f, 180 - drop.getDrawable().getIntrinsicHeight() / 2f);
        assertMatrix(expected, drop.getImageMatrix());

        // One finger drags the newest drop, not the picture beneath it.
        touch(MotionEvent.ACTION_DOWN, at[0] + 150, at[1] + 150);
        touch(MotionEvent.ACTION_MOVE, at[0] + 180, at[1] + 190);
        touch(MotionEvent.ACTION_UP, at[0] + 180, at[1] + 190);
        // 30 and 40 are the finger's move from (150, 150) to (180, 190).
        expected.postTranslate(30, 40);
        assertMatrix(expected, drop.getImageMatrix());
        assertMatrix(picture, image.getImageMatrix());

        // Two fingers moving apart from 240 to 300 px zoom it by 1.25 about their focus.
        touch(MotionEvent.ACTION_DOWN, at[0] + 60, at[1] + 200);
        // The pointer index, 1 here, rides in the action's upper bits, so this is the second
        // finger going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, at[0] + 60, at[1] + 200, at[0] + 260, at[1] + 200);
        // This first move, from 200 to 240 px apart, is expected only to start the detector and
        // add no scale.
        touch(MotionEvent.ACTION_MOVE, at[0] + 40, at[1] + 200, at[0] + 280, at[1] + 200);
        touch(MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 200, at[0] + 310, at[1] + 200);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, at[0] + 10, at[1] + 200, at[0] + 310, at[1] + 200);
        touch(MotionEvent.ACTION_UP, at[0] + 10, at[1] + 200);
        // 300 / 240 = 1.25, about the fingers' midpoint ((10 + 310) / 2, 200) = (160, 200).
        expected.postScale(1.25f, 1.25f, 160, 200);
        assertMatrix(expected, drop.getImageMatrix());
    }

    @Test
    public void seekBarFadesTheNewestDrop() throws Exception {
        pick(300, 200);
        menuItem(3);
        tap(100, 120);
        menuItem(4);
        tap(150, 180);
        SeekBar seekBar = editor.findViewById(R.id.seekBar1);
        // Progress 80 is expected to give alpha 0.8, progress over 100, on the newest drop only;
        // the older drop keeps its starting 0.5.
        seekBar.setProgress(80);
        assertEquals(0.8f, newestDrop().getAlpha(), 0.001f);
        assertEquals(0.5f, SingleTouchImageViewActivity.drops.get(0).getAlpha(), 0.001f);
    }

    @Test
    public void undoRemovesTheNewestDropAndClosesTheEditorWhenNoneIsLeft() throws Exception {
        pick(300, 200);
        menuItem(5);
        tap(100, 120);
        TouchImageView drop = newestDrop();
        // Item 1 is undo: it hides the newest drop and removes it from drops.
        menuItem(1);
        assertEquals(View.GONE, drop.getVisibility());
        assertTrue(SingleTouchImageViewActivity.drops.isEmpty());
        assertFalse(editor.isFinishing());
        menuItem(1);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesLay2AsAJpegAndSharesIt() throws Exception {
        pick(300, 200);
        menuItem(6);
        tap(100, 120);
        View lay2 = editor.findViewById(R.id.lay2);
        menuItem(0);
        // The save runs as an AsyncTask, so this sleeps and idles, up to 100 times 50 ms, until
        // the share dialog appears.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        File saved = SingleTouchImageViewActivity.file;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "MilkOnPhoto"), saved.getParentFile());
        // The name is a date and time: four digits, then five two-digit fields, each after an
        // underscore, then .jpg.
        assertTrue(saved.getName().matches("\\d{4}(_\\d\\d){5}\\.jpg"));
        BitmapFactory.Options options = savedPicture();
        assertEquals("image/jpeg", options.outMimeType);
        // The picture has lay2's exact size, so lay2 is what gets drawn.
        assertEquals(lay2.getWidth(), options.outWidth);
        assertEquals(lay2.getHeight(), options.outHeight);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(editor.getContentResolver()).getInsertStatements().get(0).getUri());

        // Yes on the share question starts a chooser around an ACTION_SEND of the saved file's
        // Uri.
        assertEquals("Do you want to share it?", shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage());
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveTappedFirstWritesLay2AsItWasWhenTapped() throws Exception {
        pick(300, 200);
        View lay2 = editor.findViewById(R.id.lay2);
        int tappedHeight = lay2.getHeight();
        // The write waits until the seek bar, shown by this first tap, has shrunk lay2.
        List<Runnable> writes = new ArrayList<>();
        // The AsyncTask's background work is held in a list instead of being run, so the test
        // decides when it runs.
        ShadowPausedAsyncTask.overrideExecutor(writes::add);
        menuItem(0);
        // The first save tap also showed the seek bar, which shrank lay2 before any writing.
        assertTrue(lay2.getHeight() < tappedHeight);
        // Runs the held write on a thread of its own, as the executor would, and waits for it to
        // end.
        Thread writer = new Thread(writes.get(0));
        writer.start();
        writer.join();
        idle();
        // The saved height matches lay2 before the shrink, so the picture reflects lay2 as it was
        // at the tap.
        assertEquals(tappedHeight, savedPicture().outHeight);
    }

    private void assertSaveFails() throws Exception {
        int shown = ShadowToast.shownToastCount();
        menuItem(0);
        // Waits up to 5 s for a new toast or a dialog, so a share dialog would also end the wait
        // and then fail the check below.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == shown && ShadowAlertDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("ERROR! could not save.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void failedSaveShowsTheErrorToast() throws Exception {
        pick(300, 200);
        // A file where the folder should be: the picture cannot be written.
        File folder = new File(Environment.getExternalStorageDirectory(), "MilkOnPhoto");
        folder.createNewFile();
        assertSaveFails();

        // The picture is written, but the media store refuses it, as with no storage volume.
        folder.delete();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            // The exception thrown from insert reaches the save, which is expected to report it
            // with the same toast.
            public Uri insert(Uri uri, ContentValues values) { throw new IllegalArgumentException("Volume external_primary not found"); }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        assertSaveFails();
    }

    @Test
    public void rotateButtonTurnsThePictureAndStillWorksAfterComingBack() throws Exception {
        pick(300, 200);
        editor.findViewById(R.id.button1).performClick();
        assertEquals(200, SingleTouchImageViewActivity.captureBmp.getWidth());
        assertEquals(300, SingleTouchImageViewActivity.captureBmp.getHeight());

        // Stopped and restarted without being recreated; captureBmp must still be usable
        // afterwards and button1 must still act on it.
        controller.pause().stop();
        controller.restart().start().resume();
        assertFalse(SingleTouchImageViewActivity.captureBmp.isRecycled());
        editor.findViewById(R.id.button1).performClick();
        Bitmap shown = ((BitmapDrawable) ((TouchImageView) editor.findViewById(R.id.img)).getDrawable()).getBitmap();
        // After the second turn the view shows captureBmp itself, back at 300 wide.
        assertSame(SingleTouchImageViewActivity.captureBmp, shown);
        assertEquals(300, shown.getWidth());
        assertFalse(shown.isRecycled());
    }

    @Test
    public void backAsksAndOnlyYesClosesTheEditor() throws Exception {
        pick(300, 200);
        editor.onBackPressed();
        assertEquals("Are you sure you want to exit?", shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getMessage());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }
}
