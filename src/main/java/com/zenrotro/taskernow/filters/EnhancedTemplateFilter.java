/*
 * Matches a command against a template whose <name> placeholders are stripped out, leaving a
 * regular expression searched case-insensitively anywhere in the command. On a hit, capturing
 * groups are paired with placeholders by position and stored as "%name" variables, which
 * getVariables returns as a copy until the next accepts call clears them. Only the template is
 * parcelled; placeholders and pattern are rebuilt from it.
 */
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
 * Enhanced variant of the template filter using regular expressions.
 * The names written between '&lt;' and '&gt;' are removed from the template and the rest is used
 * as a case-insensitive regular expression. The values of its capturing groups are stored, in
 * order, as variables named after the placeholders with a leading '%'.
 */
public class EnhancedTemplateFilter extends CommandFilter {
    private String template;
    private String pattern;
    /**
     * Placeholder names in template order; entry i takes the value of capturing group i + 1.
     */
    private List<String> placeholders = new ArrayList<>();
    private Map<String, String> values = new HashMap<>();

    EnhancedTemplateFilter(String command, boolean ignorePunctuation) {
        super(ignorePunctuation);
        template = command;
        // The lazy "<(.*?)>" stops at the first '>', so "<a> and <b>" yields the two names "a" and
        // "b".
        Matcher matcher = Pattern.compile("<(.*?)>").matcher(command);
        while(matcher.find()) {
            placeholders.add(matcher.group(1));
        }
        pattern = template;
        for(String var : placeholders) {
            // For example "set volume (\d+)<level>" becomes the pattern "set volume (\d+)" with
            // placeholders ["level"].
            pattern = pattern.replace("<" + var + ">", "");
        }
    }

    /**
     * Returns one array per match of regex in command, holding group 0 (the whole match) followed
     * by each capturing group; groups that took no part are null.
     */
    private List<String[]> findGroups(String command, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(command);
        int count = m.groupCount() + 1;
        ArrayList<String[]> results = new ArrayList<>();
        while (m.find()) {
            String groups[] = new String[count];
            for (int i = 0; i < count; i ++) {
                groups[i] = m.group(i);
            }
            results.add(groups);
        }
        return results;
    }

    /**
     * Strips the placeholders the same way and reports whether the rest compiles as a regular
     * expression; any exception from compiling gives false.
     */
    public static boolean isValidTemplate(String command) {
        List<String> placeholders = new ArrayList<>();
        Matcher matcher = Pattern.compile("<(.*?)>").matcher(command);
        while(matcher.find()) {
            placeholders.add(matcher.group(1));
        }
        String tmp = command;
        for(String var : placeholders) {
            tmp = tmp.replace("<" + var + ">", "");
        }
        try {
            Pattern.compile(tmp);
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean accepts(String command) {
        // Drops the previous command's variables so that values from an earlier match do not leak
        // into this one.
        if(!values.isEmpty()) {
            values.clear();
        }
        try {
            if (Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(command).find()) {
                List<String[]> groups = findGroups(command, pattern);
                // Later matches overwrite earlier ones: with the template above, "set volume 3 set
                // volume 7" leaves "%level" as "7". Placeholders with no matching group, or whose
                // group is null, are skipped.
                for(int j = 0; j < groups.size(); j ++) {
                    for (int i = 0; i < placeholders.size(); i++) {
                        if(groups.get(j).length > i + 1 && groups.get(j)[i + 1] != null) {
                            values.put("%" + placeholders.get(i), groups.get(j)[i + 1]);
                        }
                    }
                }
                return true;
            }
        } catch(Exception e) {
            return false;
        }
        return false;
    }

    public static final Parcelable.Creator<EnhancedTemplateFilter> CREATOR = new Parcelable.Creator<EnhancedTemplateFilter>() {
        @Override
        public EnhancedTemplateFilter createFromParcel(Parcel in) {
            return new EnhancedTemplateFilter(in);
        }

        @Override
        public EnhancedTemplateFilter[] newArray(int size) {
            return new EnhancedTemplateFilter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(template);
    }

    /**
     * Repeats the other constructor's parsing, since writeToParcel stores only the template;
     * stored variables are not carried across.
     */
    protected EnhancedTemplateFilter(Parcel in) {
        super(in);
        template = in.readString();
        Matcher matcher = Pattern.compile("<(.*?)>").matcher(template);
        while(matcher.find()) {
            placeholders.add(matcher.group(1));
        }
        pattern = template;
        for(String var : placeholders) {
            pattern = pattern.replace("<" + var + ">", "");
        }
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
