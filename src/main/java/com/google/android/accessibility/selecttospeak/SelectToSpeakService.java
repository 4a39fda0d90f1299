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
    /** Where the queued albums go: Moments, or Douyin. */
    private boolean toDouyin;
    private boolean withMusic;
    /** Reading the WeChat labels (true) or groups (false) of ForwardHelper.lastText. */
    private boolean readingLabels;
    private boolean reading;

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
        toDouyin = false;
    }

    /** Queues the album folders to post on Douyin, with or without music. */
    public void sendToDouyin(List<String> paths, boolean music) {
        forwardAlbums(paths);
        toDouyin = true;
        withMusic = music;
    }

    /** Ends the run: the queue is dropped. */
    public void stopForward() {
        forwarding = false;
        albums.clear();
        ForwardHelper.stopRequested = true;
    }

    /** Starts reading the groups or labels of the current WeChat account. */
    public void startReading(boolean labels) {
        readingLabels = labels;
        reading = true;
    }
}
