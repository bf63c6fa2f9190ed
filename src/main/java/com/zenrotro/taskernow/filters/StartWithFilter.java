/*
 * Accepts a command whose text begins with the prefix, compared case-insensitively; the prefix is
 * parcelled after the base class's punctuation flag.
 */
package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Accepts commands that start with the filter text, ignoring case.
 */
public class StartWithFilter extends CommandFilter {
    private String prefix;

    StartWithFilter(String prefix, boolean ignorePunctuation) {
        super(ignorePunctuation);
        this.prefix = prefix;
    }

    @Override
    public boolean accepts(String command) {
        // Both sides are lowercased with English rules so the result does not depend on the device
        // locale; "Call" accepts "call mom" and also "calling", and an empty prefix accepts every
        // command.
        return command.toLowerCase(Locale.ENGLISH).startsWith(prefix.toLowerCase(Locale.ENGLISH));
    }

    public static final Parcelable.Creator<StartWithFilter> CREATOR = new Parcelable.Creator<StartWithFilter>() {
        @Override
        public StartWithFilter createFromParcel(Parcel in) {
            return new StartWithFilter(in);
        }

        @Override
        public StartWithFilter[] newArray(int size) {
            return new StartWithFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base flag first, then the prefix, the order StartWithFilter(Parcel) reads.
        super.writeToParcel(dest, flags);
        dest.writeString(prefix);
    }

    protected StartWithFilter(Parcel in) {
        super(in);
        prefix = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
