/*
 * A RecyclerView that lets go of its adapter whenever it leaves the window; the three constructors
 * only forward to the matching RecyclerView constructors.
 */
package com.mivorio.dev397326.app1035927;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

// Drops its adapter when the view is detached from the window.
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the existing item views while the adapter is set
        // to null.
        swapAdapter(null, true);
    }
}
