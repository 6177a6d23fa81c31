package com.lanvera.pojo;

import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

public class LyricLine {

    private String source;
    private String text;
    private int timeMs;

    public int getTimeMs() {
        return timeMs;
    }

    public void setTimeMs(int timeMs) {
        this.timeMs = timeMs;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Single quotes are stripped from text and source. A null text or src throws.
     */
    public LyricLine(String text, String src, int time) {
        text = text.replace("'", "");
        setSource(src.replace("'", ""));
        setText(text);
        setTimeMs(time);
    }

    /**
     * Always true unless paused. When paused, it is true only while the current timestamp minus
     * timeMs lies strictly between 0 and networkTimeout. With timeMs 90 and timeout 30, a
     * timestamp of 100 gives true, and 90 or 120 gives false.
     */
    public boolean isActive() {
        boolean result = true;
        if (AppState.paused) {
            // currentTimestamp must parse as an int, or Integer.valueOf throws.
            int currentSec = Integer.valueOf(AppUtils.currentTimestamp());

            if (currentSec - getTimeMs() <= 0 || currentSec - getTimeMs() >= AppState.networkTimeout)
                result = false;
            else
                result = true;
        }

        return result;
    }
}
