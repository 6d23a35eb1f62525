package com.dalvino.live2d.version.model;

public final class PlaybackState {

    private static PlaybackState instance = null;

    // Returns the shared instance, reset to its defaults
    public static PlaybackState getInstance() {
        if (instance == null) {
            instance = new PlaybackState();
        }
        // Reset runs on every call, so fields set by an earlier caller are wiped whenever anyone
        // fetches the instance.
        instance.reset();
        return instance;
    }

    public boolean enabled;

    public String key;

    public String label;

    public String source;

    public String tag;

    public String title;

    public boolean active;

    public int count;
    public int order;
    public int priority;
    public int rank;

    /**
     * -1 marks priority, rank and order as unset; title starts empty rather than null.
     */
    private void reset() {
        title = "";
        count = 0;
        source = null;
        priority = -1;
        key = null;
        label = null;
        enabled = true;
        rank = -1;
        order = -1;
        tag = null;
        active = true;
    }

    protected PlaybackState() {
    }

}
