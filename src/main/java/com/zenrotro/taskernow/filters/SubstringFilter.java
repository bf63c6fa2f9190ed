/*
 * Accepts a command that contains the fragment anywhere, compared case-insensitively; the fragment
 * is parcelled after the base class's punctuation flag.
 */
package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Accepts commands that contain the filter text, ignoring case.
 */
public class SubstringFilter extends CommandFilter {
    private String fragment;

    SubstringFilter(String fragment, boolean ignorePunctuation) {
        super(ignorePunctuation);
        this.fragment = fragment;
    }

    @Override
    public boolean accepts(String command) {
        // Both sides are lowercased with English rules so the result does not depend on the device
        // locale; "play" accepts "Replay the song" because the test is on characters, not words,
        // and an empty fragment accepts every command.
        return command.toLowerCase(Locale.ENGLISH).contains(fragment.toLowerCase(Locale.ENGLISH));
    }

    public static final Parcelable.Creator<SubstringFilter> CREATOR = new Parcelable.Creator<SubstringFilter>() {
        @Override
        public SubstringFilter createFromParcel(Parcel in) {
            return new SubstringFilter(in);
        }

        @Override
        public SubstringFilter[] newArray(int size) {
            return new SubstringFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base flag first, then the fragment, the order SubstringFilter(Parcel) reads.
        super.writeToParcel(dest, flags);
        dest.writeString(fragment);
    }

    protected SubstringFilter(Parcel in) {
        super(in);
        fragment = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
