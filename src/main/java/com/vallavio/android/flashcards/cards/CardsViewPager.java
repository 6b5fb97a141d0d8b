/*
 * A pager whose touch paging can be switched off at run time; pages still change when code calls
 * setCurrentItem.
 */
package com.vallavio.android.flashcards.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be turned off; its pages still change from code.
 */
public class CardsViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public CardsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, false is returned here and in onTouchEvent without calling the base
        // class, so it neither intercepts nor tracks a drag and touches stay with the page.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
