package com.mivorio.dev397326.app1035927;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The viewer screens' pager. */
public class PhotoViewPager extends ViewPager {
    /** State of the page in view; the screens clear it whenever another page is selected. */
    public Object pageState;

    /**
     * For creating the pager in code.
     */
    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Needed so the pager can be inflated from a layout file.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
