/*
 * Stand-in for the swipe menu list library, which no registry here serves: a small working
 * replacement written from this app's calls. Builds the menu of a swiped row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
