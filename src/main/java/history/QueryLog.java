/*
 * Keeps the last match time of each text in private preferences and uses it to decide whether a
 * missed text should schedule NoMatchService's job.
 */
package history;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrotro.taskernow.services.jobs.NoMatchService;

/**
 * Logs how the voice-command events answered a text, so that the no-match event fires only for a
 * text that no event matched: a miss schedules NoMatchService for the text, unless a match of it
 * was logged in the last minute; a match cancels it.
 */
public class QueryLog {

    private static final long MATCH_WINDOW_MS = 60 * 1000;

    private static SharedPreferences matches(Context context) {
        return context.getSharedPreferences("query_log", Context.MODE_PRIVATE);
    }

    public static void logMatch(Context context, String text) {
        if (text == null)
            return;
        // The text itself is the preference key, so each text keeps only its latest match time.
        // Cancelling the job drops any no-match that is pending for the same text.
        matches(context).edit().putLong(text, System.currentTimeMillis()).apply();
        NoMatchService.cancelJob(context, text);
    }

    public static void logMiss(Context context, String text) {
        if (text == null)
            return;
        long matched = matches(context).getLong(text, 0);
        // A text that never matched reads 0, so the difference is large and the job is scheduled.
        // A text matched 30 s ago gives 30000 < 60000, and the miss is dropped.
        if (System.currentTimeMillis() - matched < MATCH_WINDOW_MS)
            return;
        NoMatchService.scheduleJob(context, text);
    }
}
