/*
 * Accepts a command only when it equals the filter text ignoring case, so extra or reordered words
 * reject it; the text is parcelled after the base class's punctuation flag.
 */
package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Accepts commands equal to the filter text, ignoring case.
 */
public class ExactFilter extends CommandFilter {
    private String text;

    ExactFilter(String text, boolean ignorePunctuation) {
        super(ignorePunctuation);
        this.text = text;
    }

    @Override
    public boolean accepts(String command) {
        // With text "lights on", "Lights On" passes but "lights on please" fails; a null command
        // gives false.
        return text.equalsIgnoreCase(command);
    }

    public static final Parcelable.Creator<ExactFilter> CREATOR = new Parcelable.Creator<ExactFilter>() {
        @Override
        public ExactFilter createFromParcel(Parcel in) {
            return new ExactFilter(in);
        }

        @Override
        public ExactFilter[] newArray(int size) {
            return new ExactFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the base flag, the order ExactFilter(Parcel) reads back.
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }

    protected ExactFilter(Parcel in) {
        super(in);
        text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
