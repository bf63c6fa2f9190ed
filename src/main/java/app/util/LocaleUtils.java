package app.util;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Check if the provided BCP 47 locale is valid based
     * on the criteria we need.
     *
     * @param bcpString A valid BCP-47 string
     * @return true if the locale is suitable
     */
    public static boolean isValidLocale(String bcpString) {
        Locale loc = parseLocale(bcpString);
        // The string is valid only when it splits into one to three parts and both three-letter
        // codes resolve.
        return loc != null && hasIso3Codes(loc);
    }

    /**
     * Simple, minimal parsing of valid BCP-47 strings.
     * May return null for uncommon strings.
     *
     * @param bcpString A valid BCP-47 string
     * @return A Locale matching the input
     */
    private static Locale parseLocale(String bcpString) {
        // "en-US" splits into ["en", "US"], giving language "en" and country "US". Four or more
        // parts return null.
        String[] bits = bcpString.split("-");
        switch (bits.length) {
            case 1:
                return new Locale(bits[0]);
            case 2:
                return new Locale(bits[0], bits[1]);
            case 3:
                return new  Locale(bits[0], bits[1], bits[2]);
        }
        return null;
    }

    /**
     * Fairly simple check for ISO 3 strings being returned.
     * @param loc The Locale to check
     * @return true if ISO 3 strings are retrievable
     */
    private static boolean hasIso3Codes(Locale loc) {
        try {
            // These getters throw MissingResourceException when no three-letter code exists. Any
            // exception counts as invalid.
            return (loc.getISO3Language() != null && loc.getISO3Country() != null);
        } catch (Exception e) {
            return false;
        }
    }

}
