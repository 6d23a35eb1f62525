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

    public boolean voiceEnabled;

    public String expressionName;

    public String voicePath;

    public String motionFile;

    public String serif;

    public String motionGroup;

    public boolean showSerif;

    public int motionIndex;
    public int fadeOutMillis;
    public int expressionIndex;
    public int fadeInMillis;

    /**
     * -1 marks the expression index and the fades as unset; motionGroup starts empty rather than null.
     */
    private void reset() {
        motionGroup = "";
        motionIndex = 0;
        motionFile = null;
        expressionIndex = -1;
        expressionName = null;
        voicePath = null;
        voiceEnabled = true;
        fadeInMillis = -1;
        fadeOutMillis = -1;
        serif = null;
        showSerif = true;
    }

    protected PlaybackState() {
    }

}
