/*
 * Callback that fills a fresh SwipeMenu with items, once for each new row view.
 */
package com.garvavia.shian.swipe;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
