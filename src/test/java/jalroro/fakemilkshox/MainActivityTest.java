/*
 * Starts the app through its manifest launcher and checks that each start-screen button sets
 * MainActivity.camera to match and starts the editor.
 */
package jalroro.fakemilkshox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonStartsTheEditorWithItsCameraValue() throws Exception {
        Activity main = StartApp.launch();
        assertTrue(main instanceof MainActivity);

        Button camera = main.findViewById(R.id.cameraBtn);
        assertFalse(camera.getText().toString().isEmpty());
        camera.performClick();
        // Camera is tried first so that the photo check below proves the flag is set back to
        // false, not left at its default.
        assertTrue(MainActivity.camera);
        // getNextStartedActivity takes the intent off the queue, so the second call sees only the
        // photo button's.
        assertEquals(SingleTouchImageViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Button photo = main.findViewById(R.id.photoBtn);
        assertFalse(photo.getText().toString().isEmpty());
        photo.performClick();
        assertFalse(MainActivity.camera);
        assertEquals(SingleTouchImageViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
