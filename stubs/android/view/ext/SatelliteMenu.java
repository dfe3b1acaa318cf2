// Stand-in for the third-party Satellite Menu library, which no registry serves: only what the
// app calls, written from its callers.
package android.view.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jalroro.fakemilkshox.R;

/**
 * A main button in a corner of this layout; tapping it moves the items out on an arc towards the
 * layout's inside, tapping it again brings them back. Touches that hit no button go through.
 */
public class SatelliteMenu extends FrameLayout {
    // The corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
    public static int alignment;
    private int satelliteDistance;
    private int expandDuration;
    private boolean closeItemsOnClick;
    private float totalSpacingDegree;
    private SateliteClickedListener listener;
    private final List<View> itemViews = new ArrayList<View>();
    private boolean open;
    private final View mainButton;

    public interface SateliteClickedListener {
        void eventOccured(int id, View v);
    }

    public SatelliteMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainButton = addButton(R.drawable.sat_main);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(!open);
            }
        });
    }

    private ImageView addButton(int drawable) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(drawable);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                (alignment % 2 == 1 ? Gravity.RIGHT : Gravity.LEFT) | (alignment >= 2 ? Gravity.BOTTOM : Gravity.TOP)));
        return button;
    }

    public void addItems(List<SatelliteMenuItem> items) {
        for (final SatelliteMenuItem item : items) {
            final ImageView view = addButton(item.drawable);
            view.setVisibility(GONE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.eventOccured(item.id, view);
                    }
                    if (closeItemsOnClick) {
                        setOpen(false);
                    }
                }
            });
            itemViews.add(view);
        }
        // The main button stays on top of the items.
        mainButton.bringToFront();
    }

    private void setOpen(boolean open) {
        this.open = open;
        for (int i = 0; i < itemViews.size(); i++) {
            final View view = itemViews.get(i);
            double angle = Math.toRadians((90 - totalSpacingDegree) / 2
                    + (itemViews.size() < 2 ? 0 : i * totalSpacingDegree / (itemViews.size() - 1)));
            float x = open ? (float) (satelliteDistance * Math.cos(angle)) : 0;
            float y = open ? (float) (satelliteDistance * Math.sin(angle)) : 0;
            view.setVisibility(VISIBLE);
            view.animate().setDuration(expandDuration)
                    .translationX(alignment % 2 == 1 ? -x : x)
                    .translationY(alignment >= 2 ? -y : y)
                    .withEndAction(open ? null : new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(GONE);
                        }
                    });
        }
    }

    public void setSatelliteDistance(int satelliteDistance) {
        this.satelliteDistance = satelliteDistance;
    }

    public void setExpandDuration(int expandDuration) {
        this.expandDuration = expandDuration;
    }

    public void setCloseItemsOnClick(boolean closeItemsOnClick) {
        this.closeItemsOnClick = closeItemsOnClick;
    }

    public void setTotalSpacingDegree(float totalSpacingDegree) {
        this.totalSpacingDegree = totalSpacingDegree;
    }

    public void setOnItemClickedListener(SateliteClickedListener listener) {
        this.listener = listener;
    }
}
