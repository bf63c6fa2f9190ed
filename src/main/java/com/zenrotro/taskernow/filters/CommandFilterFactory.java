package com.zenrotro.taskernow.filters;

/**
 * Factory class to create a CommandFilter based on filter text and their type
 */
public class CommandFilterFactory {
    /**
     * Type of filter
     */
    public enum FilterType {
        EXACT, REGEX, CONTAINS_ALL, CONTAINS_ONE, START_WITH, END_WITH, SUBSTRING, TEMPLATE, ENHANCED_TEMPLATE;
    }

    /**
     * Factory method to create a new filter
     * @param text The filter rule
     * @param type The filter's type
     * @param removePunctuation Whether to remove punctuation before making the match
     * @return A filter subtype instance
     */
    public static CommandFilter create(String text, FilterType type, boolean removePunctuation) {
        // A null rule gives no filter, so callers must handle a null result.
        if(text == null) {
            return null;
        }
        // A null type throws NullPointerException from the switch. removePunctuation becomes the
        // filter's ignorePunctuation flag.
        switch (type) {
            case EXACT:
                return new ExactFilter(text, removePunctuation);
            case REGEX:
                return new RegexFilter(text, removePunctuation);
            case CONTAINS_ALL:
                return new ContainsAllFilter(text, removePunctuation);
            case CONTAINS_ONE:
                return new ContainsOneFilter(text, removePunctuation);
            case START_WITH:
                return new StartWithFilter(text, removePunctuation);
            case END_WITH:
                return new EndWithFilter(text, removePunctuation);
            case SUBSTRING:
                return new SubstringFilter(text, removePunctuation);
            case TEMPLATE:
                return new TemplateFilter(text, removePunctuation);
            case ENHANCED_TEMPLATE:
                return new EnhancedTemplateFilter(text, removePunctuation);
        }
        // Reached only by a FilterType value that has no case above.
        return null;
    }
}
