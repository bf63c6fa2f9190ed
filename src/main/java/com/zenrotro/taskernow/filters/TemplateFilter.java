package com.zenrotro.taskernow.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Template filter: the names written between '&lt;' and '&gt;' are placeholders that match any
 * text, the rest of the template is matched case-insensitively against the whole command.
 * The text matched by each placeholder is stored as a variable named after it with a leading '%'.
 */
public class TemplateFilter extends CommandFilter {
    private final String template;
    private Map<String, String> values = new HashMap<>();


    TemplateFilter(String command, boolean ignorePunctuation) {
        super(ignorePunctuation);
        template = command;
    }

    /**
     * Returns each distinct name once, prefixed with '%', in order of first appearance. These are
     * the keys accepts() stores.
     */
    public static List<String> findPlaceholders(String command) {
        List<String> placeholders = new ArrayList<>();
        Matcher matcher = Pattern.compile("<(.*?)>").matcher(command);
        while(matcher.find()) {
            if(!placeholders.contains("%" + matcher.group(1))) {
                placeholders.add("%" + matcher.group(1));
            }
        }
        return placeholders;
    }

    @Override
    public boolean accepts(String command) {
        // Placeholders are parsed again for every command, since only the template is kept.
        ArrayList<String> placeholders = new ArrayList<>();
        if(!values.isEmpty()) {
            values.clear();
        }
        Matcher matcher = Pattern.compile("<(.*?)>").matcher(template);
        while(matcher.find()) {
            placeholders.add(matcher.group(1));
        }
        // Escapes ? . * + | ( ) [ ] { } \ so they match literally, and "(?i)" ignores case. For
        // example, "what is <x>?" becomes "(?i)what is <x>\?".
        String pattern = "(?i)" + template.replaceAll("([\\?\\.\\*\\+\\|\\(\\)\\[\\]\\{\\}\\\\])", "\\\\$1");
        for(String var : placeholders) {
            // Each placeholder becomes a lazy group needing at least one character. With matches()
            // below, "call <who>" accepts "call Bob" with %who = "Bob" but rejects "call ".
            pattern = pattern.replaceAll("<" + var + ">", "(.+?)");
        }
        Matcher match = Pattern.compile(pattern).matcher(command);
        if(match.matches()) {
            int index = 0;
            // Group numbers follow the placeholder order in the template, and a repeated name
            // keeps the value of its last occurrence.
            for (String name : placeholders) {
                try {
                    values.put("%" + name, match.group(index + 1));
                } catch (Exception e) {
                    return false;
                }
                index++;
            }
            return true;
        }
        return false;
    }

    public static final Creator<TemplateFilter> CREATOR = new Creator<TemplateFilter>() {
        @Override
        public TemplateFilter createFromParcel(Parcel in) {
            return new TemplateFilter(in);
        }

        @Override
        public TemplateFilter[] newArray(int size) {
            return new TemplateFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(template);
    }

    protected TemplateFilter(Parcel in) {
        super(in);
        template = in.readString();
    }

    @Override
    public Map<String, String> getVariables() {
        return new HashMap<>(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
