/*
 * Accepts a command when at least one space-separated word of the filter text equals one of the
 * command's words, ignoring case; the keyword text is parcelled after the base class's punctuation
 * flag.
 */
package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Accepts commands that contain at least one space-separated word of the filter text, ignoring case.
 */
public class ContainsOneFilter extends CommandFilter {
    private String keywords;

    ContainsOneFilter(String keywords, boolean ignorePunctuation) {
        super(ignorePunctuation);
        this.keywords = keywords;
    }

    @Override
    public boolean accepts(String command) {
        // Both strings are split on single spaces with their case kept, so whole words are
        // compared: "lamp" matches "LAMP" but not "lamps".
        String[] keywordsArray = keywords.split(" ");
        String[] commandArray = command.split(" ");
        // Returns at the first keyword found; keywords "lamp light" with "turn on the lamp" give
        // true, while a command sharing no word gives false.
        for(String keyword : keywordsArray) {
            for(String word : commandArray) {
                if(word.equalsIgnoreCase(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final Parcelable.Creator<ContainsOneFilter> CREATOR = new Parcelable.Creator<ContainsOneFilter>() {
        @Override
        public ContainsOneFilter createFromParcel(Parcel in) {
            return new ContainsOneFilter(in);
        }

        @Override
        public ContainsOneFilter[] newArray(int size) {
            return new ContainsOneFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the base flag, matching the read order in ContainsOneFilter(Parcel).
        super.writeToParcel(dest, flags);
        dest.writeString(keywords);
    }

    protected ContainsOneFilter(Parcel in) {
        super(in);
        keywords = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
