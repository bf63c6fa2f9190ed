/*
 * Checks the matching rules on their own, without a host. `CommandFilterFactory.create` builds a
 * filter from rule, type and punctuation flag, and `matches` then decides a command. Template
 * filters also expose the captured variables afterward, and a filter must survive a `Parcel` round
 * trip. `TaskerFilter.fromBundle` covers the action and items filters, read from the bundle keys,
 * and `LocaleUtils` decides which language tags are accepted.
 */
package com.zenrotro.taskernow;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import com.zenrotro.taskernow.core.TaskerFilter;
import com.zenrotro.taskernow.filters.CommandFilter;
import com.zenrotro.taskernow.filters.CommandFilterFactory;
import com.zenrotro.taskernow.filters.CommandFilterFactory.FilterType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.LocaleUtils;

/** The matching rules that the recognize action and the voice-command event rest on. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /**
     * Builds a filter and tests a single command; because `create` returns null for a null rule,
     * this helper would throw on one.
     */
    private static boolean matches(String rule, FilterType type, boolean punct, String command) {
        return CommandFilterFactory.create(rule, type, punct).matches(command);
    }

    @Test
    public void eachFilterTypeAcceptsAndRefuses() {
        // Matching ignores case: "Lights ON" equals "lights on" under EXACT.
        assertTrue(matches("lights on", FilterType.EXACT, false, "Lights ON"));
        assertFalse(matches("lights on", FilterType.EXACT, false, "lights on please"));
        assertTrue(matches("^turn (on|off)$", FilterType.REGEX, false, "turn off"));
        assertFalse(matches("^turn (on|off)$", FilterType.REGEX, false, "turn it off"));
        // Both rule words are found apart and anywhere in the command; 201 shows that words are
        // compared whole, since "light" is not found in "lights".
        assertTrue(matches("turn on", FilterType.CONTAINS_ALL, false, "please TURN the light on"));
        assertFalse(matches("light on", FilterType.CONTAINS_ALL, false, "lights on"));
        // One rule word is enough: "music" is in the command, while "radio" is not.
        assertTrue(matches("radio music", FilterType.CONTAINS_ONE, false, "play some music"));
        assertFalse(matches("radio music", FilterType.CONTAINS_ONE, false, "play a song"));
        assertTrue(matches("call", FilterType.START_WITH, false, "Call mom"));
        assertFalse(matches("call", FilterType.START_WITH, false, "please call mom"));
        assertTrue(matches("now", FilterType.END_WITH, false, "do it NOW"));
        assertFalse(matches("now", FilterType.END_WITH, false, "now do it"));
        // SUBSTRING also ignores case, finding "kitchen" inside "the KITCHEN light".
        assertTrue(matches("kitchen", FilterType.SUBSTRING, false, "the KITCHEN light"));
        assertFalse(matches("kitchen", FilterType.SUBSTRING, false, "the garage light"));
        assertNull(CommandFilterFactory.create(null, FilterType.EXACT, false));
    }

    @Test
    public void punctuationIsRemovedOnlyWhenAsked() {
        // With the flag set, the comma and "!" are dropped before comparing, so "Hello, there!"
        // equals "hello there".
        assertTrue(matches("hello there", FilterType.EXACT, true, "Hello, there!"));
        assertFalse(matches("hello there", FilterType.EXACT, false, "Hello, there!"));
        // Punctuation is removed while the spaces between words are kept.
        assertEquals("hi there", CommandFilter.removePunctuation("hi, there!"));
    }

    @Test
    public void templatesFillTheirVariables() {
        // "<what>" captures the words between "turn" and "on" and is stored under "%what".
        CommandFilter template = CommandFilterFactory.create("turn <what> on", FilterType.TEMPLATE, false);
        assertTrue(template.matches("Turn the kitchen light on"));
        assertEquals("the kitchen light", template.getVariables().get("%what"));
        // A failed match also leaves no variables behind, so stale values from the earlier match
        // are not kept.
        assertFalse(template.matches("turn  off"));
        assertTrue(template.getVariables().isEmpty());
        // Parentheses in a template are matched literally, not as a regex group.
        CommandFilter parentheses = CommandFilterFactory.create("(home) call <who>", FilterType.TEMPLATE, false);
        assertTrue(parentheses.matches("(home) call Bob"));
        assertEquals("Bob", parentheses.getVariables().get("%who"));
        // A lone ")" in the rule does not throw; the rule simply fails against a command that
        // lacks ":)".
        assertFalse(matches("smile :)", FilterType.TEMPLATE, false, "smile"));

        // Each variable here carries its own regex, and the match may start inside the command, so
        // the leading "please" is allowed.
        CommandFilter enhanced = CommandFilterFactory.create("call <who>(\\w+) at <when>(\\d+)",
                FilterType.ENHANCED_TEMPLATE, false);
        assertTrue(enhanced.matches("please call Bob at 5"));
        assertEquals("Bob", enhanced.getVariables().get("%who"));
        assertEquals("5", enhanced.getVariables().get("%when"));
        assertFalse(enhanced.matches("call Bob"));
    }

    @Test
    public void filterSurvivesParcelAsSentToTheRecognizer() {
        CommandFilter sent = CommandFilterFactory.create("call <who>", FilterType.TEMPLATE, true);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent, 0);
        parcel.setDataPosition(0);
        CommandFilter received = parcel.readParcelable(CommandFilter.class.getClassLoader());
        parcel.recycle();
        // The punctuation flag survived the trip, since "Call Anna!" still matches and "%who" is
        // "Anna".
        assertTrue(received.matches("Call Anna!"));
        assertEquals("Anna", received.getVariables().get("%who"));
    }

    /**
     * A null argument leaves its key out of the bundle, so the tests can check what `fromBundle`
     * does with absent keys.
     */
    private static TaskerFilter taskerFilter(String action, Boolean actionRegex, String items, Boolean itemsRegex) {
        Bundle bundle = new Bundle();
        if (action != null) bundle.putString("com.zenrotro.taskernow.extra.ACTION_FILTER", action);
        if (actionRegex != null) bundle.putBoolean("com.zenrotro.taskernow.extra.ACTION_REGEX", actionRegex);
        if (items != null) bundle.putString("com.zenrotro.taskernow.extra.ITEMS_FILTER", items);
        if (itemsRegex != null) bundle.putBoolean("com.zenrotro.taskernow.extra.ITEMS_REGEX", itemsRegex);
        return TaskerFilter.fromBundle(bundle);
    }

    @Test
    public void taskerFilterSimplePatternsAndNegation() {
        // "/" separates alternatives, "*" is a wildcard and a leading "!" negates the items rule;
        // the action match ignores case.
        TaskerFilter filter = taskerFilter("play*/stop", null, "!*song", null);
        assertTrue(filter.matchesAction("Play music"));
        assertTrue(filter.matchesAction("stop"));
        assertFalse(filter.matchesAction("pause"));
        // Once an action filter is set, a missing action fails it.
        assertFalse(filter.matchesAction(null));
        assertFalse(filter.matchesItems(Arrays.asList("a song")));
        assertTrue(filter.matchesItems(Arrays.asList("a podcast")));
        // An empty item list passes the negated items filter.
        assertTrue(filter.matchesItems(Collections.<String>emptyList()));

        // "+" accepts "replay" but refuses "play" alone, and likewise accepts "a song" but refuses
        // "song".
        TaskerFilter plus = taskerFilter("+play", null, "+song", null);
        assertTrue(plus.matchesAction("replay"));
        assertFalse(plus.matchesAction("play"));
        assertTrue(plus.matchesItems(Arrays.asList("a song")));
        assertFalse(plus.matchesItems(Arrays.asList("song")));
    }

    @Test
    public void taskerFilterRegexModeAndAbsentFilters() {
        // In regex mode case counts ("Play" fails), and the items pass when any one item matches,
        // here "42".
        TaskerFilter regex = taskerFilter("^pl.y$", true, "\\d+", true);
        assertTrue(regex.matchesAction("play"));
        assertFalse(regex.matchesAction("Play"));
        assertTrue(regex.matchesItems(Arrays.asList("x", "42")));
        assertFalse(regex.matchesItems(null));

        // With no keys at all, every action passes, including null, and so do null items.
        TaskerFilter none = taskerFilter(null, null, null, null);
        assertTrue(none.matchesAction(null));
        assertTrue(none.matchesAction("anything"));
        assertTrue(none.matchesItems(null));
    }

    @Test
    public void localeUtilsAcceptsOnlyKnownLocales() {
        // Accepts a bare language or a language with a region, and refuses unknown tags, variable
        // names and extra subtags.
        assertTrue(LocaleUtils.isValidLocale("en"));
        assertTrue(LocaleUtils.isValidLocale("es-ES"));
        assertFalse(LocaleUtils.isValidLocale("xx-YY"));
        assertFalse(LocaleUtils.isValidLocale("%lang"));
        assertFalse(LocaleUtils.isValidLocale("en-US-x-y"));
    }
}
