/*
 * Holds one sample text and moves it between components as a Parcelable. writeToParcel writes the
 * single string, and CREATOR rebuilds the object through the Parcel constructor, so both must
 * handle the same fields in the same order.
 */
package com.zenrotro.taskernow.ui.regexbuilder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sample sentence of the regex builder.
 */
public class Sentence implements Parcelable {

    private String text;

    public Sentence(String text) {
        this.text = text;
    }

    /**
     * Reads back the one string that writeToParcel wrote. A null text comes back as null.
     */
    protected Sentence(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
        @Override
        public Sentence createFromParcel(Parcel in) {
            return new Sentence(in);
        }

        @Override
        public Sentence[] newArray(int size) {
            return new Sentence[size];
        }
    };
}
