package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Base class for filters. 
 */

public abstract class CommandFilter implements Parcelable {
    /**
     * Each of ! ? , . ; : is removed on its own while spaces and other symbols stay, so "hi,
     * there!" becomes "hi there".
     */
    private static final Pattern PUNCTUATION_PATTERN = Pattern.compile("!|\\?|,|\\.|;|:");

    //Should we filter punctuation from the input?
    private boolean ignorePunctuation;

    CommandFilter(boolean ignorePunctuation) {
        this.ignorePunctuation = ignorePunctuation;
    }

    /**
     * Main method for filters subclasses
     * @param command Voice command recognized
     * @return True if this filter accepts the command
     */
    protected abstract boolean accepts(String command);

    /**
     * Check if voice command satisfying the filter criterion.
     * This method removes punctuation if required and calls the filter's accept method
     * @param command String with command pronounced
     * @return True if this commands ir accepted by the filter rules
     */
    public boolean matches(String command) {
        boolean result;
        if(ignorePunctuation) {
            result = accepts(removePunctuation(command));
        } else {
            result = accepts(command);
        }
        return result;
    }

    /**
     * Remove punctuation sign from a message
     * @param message String to clean up
     * @return String without punctuation
     */
    public static String removePunctuation(String message) {
        // A null message throws NullPointerException from the matcher.
        return PUNCTUATION_PATTERN.matcher(message).replaceAll("");
    }


    /**
     * Get the a list of variables found by the filter during the matching phase
     * @return A list of variables name paired with their value.
     */
    public Map<String, String> getVariables() {
        // Filters that capture nothing return null, not an empty map, so callers must check for
        // null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses write their own field after this byte, and their Parcel constructors must
        // call super first to read it back in the same order.
        dest.writeByte((byte) (ignorePunctuation ? 1 : 0));
    }

    protected CommandFilter(Parcel in) {
        ignorePunctuation = in.readByte() != 0;
    }
}
