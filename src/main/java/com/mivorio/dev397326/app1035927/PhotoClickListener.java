package com.mivorio.dev397326.app1035927;

/** Told of a tap on a photo of a grid, by its position. */
public interface PhotoClickListener {
    /**
     * The position is the tapped cell's place in the grid, counted from 0.
     */
    void onPhotoClick(int position);
}
