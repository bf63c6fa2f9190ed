/*
 * Accepts a command whose text ends with the suffix, compared case-insensitively; the suffix is
 * parcelled after the base class's punctuation flag.
 */
package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Accepts commands that end with the filter text, ignoring case.
 */
public class EndWithFilter extends CommandFilter {
    private String suffix;

    EndWithFilter(String suffix, boolean ignorePunctuation) {
        super(ignorePunctuation);
        this.suffix = suffix;
    }

    @Override
    public boolean accepts(String command) {
        // Both sides are lowercased with English rules so the result does not depend on the device
        // locale; "lights" accepts "Turn off the Lights" and also "floodlights", and an empty
        // suffix accepts every command.
        return command.toLowerCase(Locale.ENGLISH).endsWith(suffix.toLowerCase(Locale.ENGLISH));
    }

    public static final Parcelable.Creator<EndWithFilter> CREATOR = new Parcelable.Creator<EndWithFilter>() {
        @Override
        public EndWithFilter createFromParcel(Parcel in) {
            return new EndWithFilter(in);
        }

        @Override
        public EndWithFilter[] newArray(int size) {
            return new EndWithFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base flag first, then the suffix, the order EndWithFilter(Parcel) reads.
        super.writeToParcel(dest, flags);
        dest.writeString(suffix);
    }

    protected EndWithFilter(Parcel in) {
        super(in);
        suffix = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
