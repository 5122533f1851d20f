package com.mivorio.dev397326.app1035927;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;

/**
 * Base of the gallery screens: inflates the screen's layout, makes its toolbar the action bar
 * with Up to the home screen, and loads the ad banner again once the screen is up.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Inflates the screen's layout. */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** The class names of the screens that the home screen opens. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDetailActivity()) {
            // The style is applied before the layout is inflated, so the screen's views pick it
            // up.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        // With the toolbar enabled, the layout inflated here must hold R.id.toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            // The action bar is set just above, so it is not null here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Posted, so onDelayedAdLoad runs after onCreate has returned rather than inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    /** No screen has a background image, so the unpinned style without one. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /** Runs once after the screen is created; the screens load their banner again here. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent home = new Intent(this, MainActivity.class);
            // CLEAR_TOP finishes the screens above the home screen when the task holds one, rather
            // than stacking another on top.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether a screen is one that the home screen opens, so Up can lead back there. */
    public static class ParentChecker {
        /**
         * The style is not used. The runtime class is checked, so a subclass must be listed under
         * its own name.
         */
        public boolean isReachable(MivorioActivity activity, String style) {
            return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }
}
