package com.alsara.aprenvidaapp;

/**
 * One row of the Stroop audio check: the word shown and the word heard in its place.
 */
public class AprenvidaStroopSpeakResult {

    private String written;
    /**
     * Empty string when nothing was heard at this position, as ResultActivity pads it.
     */
    private String spoken;

    public AprenvidaStroopSpeakResult(String written, String spoken) {
        this.written = written;
        this.spoken = spoken;
    }

    public String getWritten() {
        return written;
    }

    public String getSpoken() {
        return spoken;
    }
}
