package com.jd.pub;

/**
 * A row's view was tapped: its id and the row's tag.
 */
public interface ResultListener {
    void onResult(int viewId, String tag);
}
