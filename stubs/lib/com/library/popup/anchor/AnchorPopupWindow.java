// Stand-in for the anchored popup window library (com.library.popup.anchor; not served by any registry).
package com.library.popup.anchor;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow placed by its anchor: above, below or beside it, aligned by an edge or centred.
 */
public class AnchorPopupWindow extends PopupWindow {
    // Vertical positions.
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_ABOVE = 1;
    public static final int VERTICAL_BELOW = 2;
    public static final int VERTICAL_ALIGN_TOP = 3;
    public static final int VERTICAL_ALIGN_BOTTOM = 4;
    // Horizontal positions.
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;
    public static final int HORIZONTAL_ALIGN_LEFT = 3;
    public static final int HORIZONTAL_ALIGN_RIGHT = 4;

    public AnchorPopupWindow() {
        super();
    }

    /**
     * Works out the offsets from the anchor's bottom-left corner for the content's size and shows
     * the popup there. With fitInScreen it is then moved to lie wholly on the screen.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, boolean fitInScreen) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentWidth = getWidth() > 0 ? getWidth() : content.getMeasuredWidth();
        int contentHeight = getHeight() > 0 ? getHeight() : content.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int yoff;
        switch (vertPos) {
            case VERTICAL_ABOVE:
                yoff = -anchorHeight - contentHeight;
                break;
            case VERTICAL_BELOW:
                yoff = 0;
                break;
            case VERTICAL_ALIGN_TOP:
                yoff = -anchorHeight;
                break;
            case VERTICAL_ALIGN_BOTTOM:
                yoff = -contentHeight;
                break;
            default:
                yoff = -anchorHeight / 2 - contentHeight / 2;
                break;
        }
        int xoff;
        switch (horizPos) {
            case HORIZONTAL_LEFT:
                xoff = -contentWidth;
                break;
            case HORIZONTAL_RIGHT:
                xoff = anchorWidth;
                break;
            case HORIZONTAL_ALIGN_LEFT:
                xoff = 0;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                xoff = anchorWidth - contentWidth;
                break;
            default:
                xoff = anchorWidth / 2 - contentWidth / 2;
                break;
        }
        showOnAnchor(anchor, xoff, yoff, contentWidth, contentHeight, fitInScreen);
    }

    /**
     * Shows the popup at the offsets from the anchor's bottom-left corner.
     */
    public void showOnAnchor(View anchor, int xoff, int yoff, int contentWidth, int contentHeight, boolean fitInScreen) {
        if (fitInScreen) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
            int left = location[0] + xoff;
            int top = location[1] + anchor.getHeight() + yoff;
            left = Math.max(0, Math.min(left, metrics.widthPixels - contentWidth));
            top = Math.max(0, Math.min(top, metrics.heightPixels - contentHeight));
            xoff = left - location[0];
            yoff = top - location[1] - anchor.getHeight();
        }
        setClippingEnabled(fitInScreen);
        showAsDropDown(anchor, xoff, yoff, Gravity.NO_GRAVITY);
    }
}
