package com.eldara.crm.widget;

/**
 * Creates menu to be displayed on the swiped list item
 *
 */
public interface SwipeMenuCreator {
    /**
     * Called with the menu that should be filled for a swiped list item.
     */
    void create(SwipeMenu menu);
}
