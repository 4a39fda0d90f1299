package com.google.android.accessibility.selecttospeak;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

import app.forward.ForwardHelper;

/**
 * The app's accessibility service: it forwards albums by driving WeChat's screens.
 */
public class SelectToSpeakService extends AccessibilityService {
    /** The run forwards the albums received from the cloud. */
    public static boolean Y5;
    private boolean forwarding;
    private final List<String> albums = new ArrayList<String>();

    @Override
    protected void onServiceConnected() {
        ForwardHelper.accessService = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ForwardHelper.accessService = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    public boolean isForwarding() {
        return forwarding;
    }

    public void setForwarding(boolean on) {
        forwarding = on;
    }

    /** Queues the album folders to forward, in order. */
    public void forwardAlbums(List<String> paths) {
        albums.clear();
        albums.addAll(paths);
    }
}
