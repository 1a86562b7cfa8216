package com.eldara.crm.widget;

/**
 * The menu of a swiped list item that a SwipeMenuCreator fills. The first commit holds no swipe
 * list and nothing in it uses SwipeMenuCreator, so this is only the type it takes.
 */
public class SwipeMenu {
}
