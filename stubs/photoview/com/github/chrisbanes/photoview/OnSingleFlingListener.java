/*
 * Replacement for the PhotoView library (not served by any registry here): only what the app calls,
 * written from its callers.
 */
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
