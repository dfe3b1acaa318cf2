/*
 * Activity subclass with no overrides, so it keeps every default of the base Activity.
 */
package jalroro.fakemilkshox;

import android.app.Activity;

public class SwitchImageExampleActivity extends Activity {
}
