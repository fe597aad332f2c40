package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: just the members the app calls.
 * attachToActivity moves the activity's content into this view; setMenu inflates the menu layout
 * (with the activity as context, so its android:onClick handlers reach the activity) beside the
 * content, on the side that setMode gives, and toggle() opens or closes it. Dragging the menu open
 * with a finger is not reproduced.
 */
public class SlidingMenu extends LinearLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private int mode = LEFT;
    private int behindWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View menu;

    public SlidingMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        // Only toggle() opens the menu here.
    }

    /** Width of the menu, in pixels. */
    public void setBehindWidth(int width) {
        behindWidth = width;
    }

    /**
     * slideStyle is ignored here; the library throws on values other than its two slide styles.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout above = new FrameLayout(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        addView(above, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        menu.setVisibility(GONE);
        // The menu sits beside the content and narrows it, not behind it as in the library.
        addView(menu, mode == RIGHT ? getChildCount() : 0, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle() {
        if (menu != null) {
            // Switches at once, where the library's toggle() animates the slide.
            menu.setVisibility(menu.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }
}
