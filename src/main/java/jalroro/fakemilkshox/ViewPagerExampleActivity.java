/*
 * Declares an Activity that overrides nothing, inheriting all base Activity behavior unchanged.
 */
package jalroro.fakemilkshox;

import android.app.Activity;

public class ViewPagerExampleActivity extends Activity {
}
