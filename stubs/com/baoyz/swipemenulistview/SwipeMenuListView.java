/*
 * Stand-in for the swipe menu list library, which no registry here serves: a small working
 * replacement written from this app's calls. A swipe over a row in the set direction shows that
 * row's menu at its end; tapping item i calls OnMenuItemClickListener.onMenuItemClick(position,
 * menu, i), and the menu closes when that returns false.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private float downX;
    private int downPosition = INVALID_POSITION;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
                && (downX - ev.getX()) * direction > getWidth() / 5f) {
            // A swipe, not a tap: the list forgets the touch and the row's menu opens.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(ev);
            showMenu(downPosition);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void showMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || menuCreator == null)
            return;
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);

        LinearLayout strip = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(strip, LayoutParams.WRAP_CONTENT, row.getHeight(), true);
        int menuWidth = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(getContext());
            button.setBackgroundResource(item.getBackground());
            button.setImageResource(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            strip.addView(button, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            menuWidth += item.getWidth();
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        popup.dismiss();
                    }
                }
            });
        }
        // Right-aligned over the swiped row for a left swipe, left-aligned for a right swipe.
        int x = direction == DIRECTION_LEFT ? row.getWidth() - menuWidth : 0;
        popup.showAsDropDown(row, x, -row.getHeight());
    }
}
