/*
 * Decides whether an action string and a list of item strings pass filters read from a Bundle.
 * fromBundle turns each filter text into a Java regex once, unless its REGEX flag is set, and
 * records negation and whether the key was present. matchesAction and matchesItems then test
 * against those stored regexes. The object travels through a Parcel, with writeToParcel and the
 * Parcel constructor sharing one fixed field order.
 */
package com.zenrotro.taskernow.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TaskerFilter implements Parcelable
{
    /**
     * Set from a leading "!" in simple mode, and flips every match result, including the result
     * for a null action or empty item list when a filter key is present.
     */
    private boolean actionNegated = false;
    private boolean itemNegated = false;

    private String actionFilter = ".*";
    private String itemFilter = ".*";
    private boolean actionRegex = true;
    private boolean itemRegex = true;
    /**
     * True only when the Bundle had the filter key, so a null action or empty list passes when no
     * filter was given.
     */
    private boolean hasActionFilter = false;
    private boolean hasItemFilter = false;

    private TaskerFilter() {}

    /**
     * Without the REGEX flag, the text is a simple pattern: a leading "!" negates it, "/"
     * separates alternatives, "*" means any run of characters and "+" one or more. For example,
     * "!*foo/bar" becomes the regex "(?i).*foo|(?i)bar" with negation on.
     */
    public static TaskerFilter fromBundle(Bundle bundle) {
        TaskerFilter filter = new TaskerFilter();

        filter.hasItemFilter = bundle.containsKey("com.zenrotro.taskernow.extra.ITEMS_FILTER");
        // A missing key yields "*", which the conversion below turns into "(?i).*", matching any
        // text.
        filter.itemFilter = bundle.getString("com.zenrotro.taskernow.extra.ITEMS_FILTER", "*");

        filter.itemRegex = bundle.getBoolean("com.zenrotro.taskernow.extra.ITEMS_REGEX",false);

        if (!filter.itemRegex) {
            if (filter.itemFilter.startsWith("!")) {
                filter.itemNegated = true;
                filter.itemFilter = filter.itemFilter.substring(1);
            }
            // The -1 limit keeps empty segments, so "a/" gives ["a", ""] and the regex
            // "(?i)a|(?i)", which also matches an empty string.
            String split[] = filter.itemFilter.split("/",-1);
            StringBuilder out = new StringBuilder();

            for (int i=0;i<split.length;i++) {
                // A segment with no uppercase letters is matched ignoring case. A segment with any
                // uppercase letter is copied without "(?i)" and matched case-sensitively, so "Foo"
                // matches only "Foo".
                if (split[i].equals(split[i].toLowerCase())) {
                    if (split[i].startsWith("*")) {
                        String content = split[i].substring(1);
                        out.append("(?i)*").append(content);
                    } else if (split[i].startsWith("+")) {
                        String content = split[i].substring(1);
                        out.append("(?i)+").append(content);
                    } else {
                        // Characters other than "*" and "+" are copied unchanged, so regex
                        // metacharacters such as "." keep their regex meaning.
                        out.append("(?i)").append(split[i]);
                    }
                } else
                    out.append(split[i]);
                if (i != split.length-1)
                    out.append("|");
            }

            // Every "*" and "+" is replaced here, including ones in the middle of a segment: "*"
            // matches any run of characters and "+" one or more.
            filter.itemFilter = out.toString().replaceAll("\\*",".*").replaceAll("\\+",".+");
        }

        filter.hasActionFilter = bundle.containsKey("com.zenrotro.taskernow.extra.ACTION_FILTER");
        filter.actionRegex = bundle.getBoolean("com.zenrotro.taskernow.extra.ACTION_REGEX",false);

        filter.actionFilter = bundle.getString("com.zenrotro.taskernow.extra.ACTION_FILTER", "*");

        // The action filter goes through the same simple-pattern conversion as the item filter
        // above.
        if (!filter.actionRegex) {
            if (filter.actionFilter.startsWith("!")) {
                filter.actionNegated = true;
                filter.actionFilter = filter.actionFilter.substring(1);
            }
            String split[] = filter.actionFilter.split("/",-1);
            StringBuilder out = new StringBuilder();

            for (int i=0;i<split.length;i++) {
                if (split[i].equals(split[i].toLowerCase())) {
                    if (split[i].startsWith("*")) {
                        String content = split[i].substring(1);
                        out.append("(?i)*").append(content);
                    } else if (split[i].startsWith("+")) {
                        String content = split[i].substring(1);
                        out.append("(?i)+").append(content);
                    } else {
                        out.append("(?i)").append(split[i]);
                    }
                } else
                    out.append(split[i]);
                if (i != split.length-1)
                    out.append("|");
            }

            filter.actionFilter = out.toString().replaceAll("\\*",".*").replaceAll("\\+",".+");
        }

        return filter;
    }

    public boolean matchesAction(String action) {
        // With no filter key, a null action passes. With a key, a null action counts as not
        // matching and passes only when negated.
        if (!hasActionFilter && action == null)
            return true;
        if (action == null)
            return actionNegated;
        // String.matches needs the whole action to match. With the filter "(?i).*foo|(?i)bar"
        // negated, "myFoo" matches, so the method returns false.
        if (action.matches(actionFilter))
            return !actionNegated;

        return actionNegated;
    }

    public boolean matchesItems(List<String> items) {
        if (!hasItemFilter && (items == null || items.size() == 0))
            return true;
        if (items == null || items.size() == 0)
            return itemNegated;

        // Stops at the first item that matches the whole regex. For items ["a","Bar"] against
        // "(?i)bar", it returns true at "Bar" unless negated.
        for (String item : items) {
            if (item.matches(itemFilter))
                return !itemNegated;
        }

        return itemNegated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields back in exactly this order, so changing one side
        // alone mixes up the values.
        dest.writeString(actionFilter);
        dest.writeString(itemFilter);
        dest.writeByte((byte) (actionRegex ? 1 : 0));
        dest.writeByte((byte) (itemRegex ? 1 : 0));
        dest.writeByte((byte) (actionNegated ? 1 : 0));
        dest.writeByte((byte) (itemNegated ? 1 : 0));
        dest.writeByte((byte) (hasActionFilter ? 1 : 0));
        dest.writeByte((byte) (hasItemFilter ? 1 : 0));
    }

    protected TaskerFilter(Parcel in) {
        actionFilter = in.readString();
        itemFilter = in.readString();
        actionRegex = in.readByte() != 0;
        itemRegex = in.readByte() != 0;
        actionNegated = in.readByte() != 0;
        itemNegated = in.readByte() != 0;
        hasActionFilter = in.readByte() != 0;
        hasItemFilter = in.readByte() != 0;
    }

    public static final Creator<TaskerFilter> CREATOR = new Creator<TaskerFilter>() {
        @Override
        public TaskerFilter createFromParcel(Parcel in) {
            return new TaskerFilter(in);
        }

        @Override
        public TaskerFilter[] newArray(int size) {
            return new TaskerFilter[size];
        }
    };
}
