/*
 * Stand-in for the swipe menu list library, which no registry here serves: a small working
 * replacement written from this app's calls. One button of a swipe menu: background colour
 * resource, width in px, icon resource.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    private int background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int colorResource) {
        this.background = colorResource;
    }

    public int getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int drawableResource) {
        this.icon = drawableResource;
    }

    public int getIcon() {
        return icon;
    }
}
