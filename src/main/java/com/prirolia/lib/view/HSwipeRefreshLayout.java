/*
 * A SwipeRefreshLayout subclass that adds no behaviour; both constructors only pass through, and
 * the attribute one is the one XML inflation calls.
 */
package com.prirolia.lib.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the list screens.
 */
public class HSwipeRefreshLayout extends SwipeRefreshLayout {

    public HSwipeRefreshLayout(Context context) {
        super(context);
    }

    public HSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
