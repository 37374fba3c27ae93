package com.ixvonix.BibliaSagradaAlmeida.utils;

/**
 * Time and progress conversions of the audio bar, whose progress runs from 0 to 100.
 */
public class SongUtilities {

    /** "m:ss", or "h:mm:ss" from an hour on. For example, 65000 gives "1:05". */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /** The share of total that current has played, 0 to 100; 0 while total is unknown. */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /** The position in ms of a bar progress. For example, 50 on 120000 ms gives 60000. */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
