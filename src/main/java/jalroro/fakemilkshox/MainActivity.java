/*
 * Shows the start screen, whose two buttons share one listener that sets the static camera flag
 * from the tapped button's id and then starts the editor activity.
 */
package jalroro.fakemilkshox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {
    // Read by SingleTouchImageViewActivity: true takes the photo with the camera, false picks it
    // from the gallery.
    public static boolean camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        View.OnClickListener openEditor = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before startActivity so the editor finds it when it starts; any id other
                // than cameraBtn, here photoBtn, gives false.
                camera = v.getId() == R.id.cameraBtn;
                startActivity(new Intent(MainActivity.this, SingleTouchImageViewActivity.class));
            }
        };
        findViewById(R.id.photoBtn).setOnClickListener(openEditor);
        findViewById(R.id.cameraBtn).setOnClickListener(openEditor);
    }
}
