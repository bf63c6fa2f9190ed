/*
 * Accepts a command only when every space-separated word of the filter text appears in it as a
 * whole word, after both are lowercased with English rules; word order and extra words in the
 * command do not matter, and the filter text is parcelled after the base class's punctuation flag.
 */
package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Locale;

/**
 * Accepts commands that contain every space-separated word of the filter text, ignoring case.
 */
public class ContainsAllFilter extends CommandFilter {
    private String keywords;

    ContainsAllFilter(String keywords, boolean ignorePunctuation) {
        super(ignorePunctuation);
        this.keywords = keywords;
    }

    @Override
    public boolean accepts(String command) {
        String[] keywordsArray = keywords.toLowerCase(Locale.ENGLISH).split(" ");
        String[] commandArray = command.toLowerCase(Locale.ENGLISH).split(" ");
        // For keywords "turn on" and command "Please TURN the light on", both "turn" and "on" are
        // found, so the result is true; the first missing keyword returns false at once.
        for(String keyword : keywordsArray) {
            if(!Arrays.asList(commandArray).contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    public static final Parcelable.Creator<ContainsAllFilter> CREATOR = new Parcelable.Creator<ContainsAllFilter>() {
        @Override
        public ContainsAllFilter createFromParcel(Parcel in) {
            return new ContainsAllFilter(in);
        }

        @Override
        public ContainsAllFilter[] newArray(int size) {
            return new ContainsAllFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base flag is written first and the keywords second; ContainsAllFilter(Parcel) must
        // read them back in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(keywords);
    }

    protected ContainsAllFilter(Parcel in) {
        super(in);
        keywords = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
