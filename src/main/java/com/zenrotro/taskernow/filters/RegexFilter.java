/*
 * Accepts a command only when the whole of it matches the stored regular expression, with case
 * counted; the pattern is parcelled after the base class's punctuation flag.
 */
package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This filter only accept commands matching a specific regex pattern.
 */
public class RegexFilter extends CommandFilter {
    private String pattern;


    RegexFilter(String pattern, boolean ignorePunctuation) {
        super(ignorePunctuation);
        this.pattern = pattern;
    }

    @Override
    public boolean accepts(String command) {
        // String.matches compiles the pattern on every call and needs a full match: "turn
        // (on|off)" accepts "turn on" but not "Turn on" or "turn on lights". An invalid pattern
        // throws PatternSyntaxException here.
        return command.matches(pattern);
    }

    public static final Parcelable.Creator<RegexFilter> CREATOR = new Parcelable.Creator<RegexFilter>() {
        @Override
        public RegexFilter createFromParcel(Parcel in) {
            return new RegexFilter(in);
        }

        @Override
        public RegexFilter[] newArray(int size) {
            return new RegexFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base flag first, then the pattern, the order RegexFilter(Parcel) reads.
        super.writeToParcel(dest, flags);
        dest.writeString(pattern);
    }

    protected RegexFilter(Parcel in) {
        super(in);
        pattern = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
