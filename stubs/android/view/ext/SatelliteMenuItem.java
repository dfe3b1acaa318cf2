// Stand-in for the third-party Satellite Menu library, which no registry serves: only what the
// app calls, written from its callers.
package android.view.ext;

public class SatelliteMenuItem {
    final int id;
    final int drawable;

    public SatelliteMenuItem(int id, int drawable) {
        this.id = id;
        this.drawable = drawable;
    }
}
