package com.jaldavan.wybz.view.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed by swiping one row of a {@link SwipeMenuListView} to the left.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
