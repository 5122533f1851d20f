/*
 * Builds one viewer page from arguments kept in a Bundle: newInstance packs the asset path, title,
 * caption and caption flag, and onCreateView reads them back to fill the layout. The photo comes
 * from the shared ImageCache, either at once or later through an ImageLoadTask that checks the
 * view's tag first. setCaptionVisible writes the flag back into the arguments, so a page whose
 * view is built again shows the latest caption state.
 */
package com.mivorio.dev397326.app1035927;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of a viewer: the photo, loaded through the image cache, and a caption area with its
 * title and caption. A long press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    private ImageCache imageCache;
    private View captionArea;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The cache is a plain field rather than an argument, so a fragment recreated by the
        // framework loses it; onCreateView then falls back to the app-wide instance.
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(requireContext());
        }

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        String assetPath = args.getString(ARG_ASSET_PATH);
        // As in the grids, the tag names the asset the view waits for until it is shown.
        photo.setTag(assetPath);
        // On a miss loadDrawable returns null and starts the task, which later sets the image and
        // clears the tag. On a hit no task runs, so the tag is cleared here instead.
        BitmapDrawable drawable = imageCache.loadDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionArea = view.findViewById(R.id.caption_area);
        captionArea.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    /** Shows or hides the caption area, fading it when animate is set, at once otherwise. */
    public void setCaptionVisible(final boolean visible, boolean animate) {
        // Stored even when there is no view yet, so the next onCreateView uses this value.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionArea == null) {
            return;
        }
        // Cancelling stops an earlier fade, and its end action does not run, so it cannot set a
        // visibility that this call has overruled.
        captionArea.animate().cancel();
        if (animate) {
            // A hidden area is first made visible at zero alpha so that it fades in from nothing
            // instead of appearing at once.
            if (captionArea.getVisibility() != View.VISIBLE) {
                captionArea.setAlpha(0f);
                captionArea.setVisibility(View.VISIBLE);
            }
            captionArea.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    captionArea.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Alpha goes back to 1 because a cancelled fade may have left it partway.
            captionArea.setAlpha(1f);
            captionArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
