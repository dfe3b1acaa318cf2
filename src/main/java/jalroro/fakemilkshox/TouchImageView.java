/*
 * Applies every change to one Matrix and then passes it to setImageMatrix, so drags, pinches and
 * the fit methods all act on the same transform. Each touch goes first to a ScaleGestureDetector,
 * which scales about the pinch focus, then to the drag code, which moves the image by the finger's
 * offset since the last event.
 */
package jalroro.fakemilkshox;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that is drawn through its image matrix: one finger drags it, two fingers pinch-zoom it.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    // Where the dragging finger was at the last event
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        setUp(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    private void setUp(Context context) {
        // Only the MATRIX scale type makes the view draw through the image matrix; with the others
        // it is ignored.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
                        detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Scales the drawable uniformly so that the whole of it fits the view, and centres it.
     */
    public void fitImageToView() {
        Drawable d = getDrawable();
        // The editor also fits after a cancelled pick, when there is no drawable.
        if (d == null) {
            return;
        }
        // The smaller ratio makes the tighter side fill: a 1250x250 picture in a 1000x800 view
        // gives min(0.8, 3.2) = 0.8, so it shows at 1000x200.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        // Half the space left on each axis centres it: (800 - 200) / 2 = 300 down and 0 across.
        matrix.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2,
                (getHeight() - scale * d.getIntrinsicHeight()) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Shows the drawable at its own size, centred on (x, y) in the view's coordinates.
     */
    public void fitImageToPoints(int x, int y) {
        Drawable d = getDrawable();
        // Translation only, so the drawable shows at scale 1 and any earlier zoom of this view is
        // dropped.
        matrix.setTranslate(x - d.getIntrinsicWidth() / 2f, y - d.getIntrinsicHeight() / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                // fall through
            case MotionEvent.ACTION_DOWN:
                // Set on down and after each move, so each move is measured from the previous
                // event.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
        }
        return true;
    }
}
