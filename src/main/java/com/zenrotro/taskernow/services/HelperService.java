/*
 * Runs two helper jobs for the host on a worker thread: detecting a text's language among given
 * codes, and ranking comma-separated options by similarity to a text. Callers build the request
 * with createDetectIntent or createBestMatchIntent, which carry the host's fire intent under
 * FEEDBACK; onHandleIntent dispatches on the intent's action and always answers that fire intent
 * with OK plus variables, or FAILED. A foreground notification is started in onCreate and stopped
 * in onDestroy, framing all queued requests.
 */
package com.zenrotro.taskernow.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.zenrotro.taskernow.R;

import org.apache.commons.text.similarity.LevenshteinDistance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tasker.TaskerPlugin;

/**
 * Detects the language of a text and picks the best match among options, off the main thread,
 * one request at a time; answers the host on the fire intent it was given.
 */
public class HelperService extends IntentService {

    private static final String ACTION_DETECT = "com.zenrotro.taskernow.action.DETECT";
    private static final String ACTION_BEST_MATCH = "com.zenrotro.taskernow.action.BEST_MATCH";

    /**
     * Created in onCreate and stopped in onDestroy; the service's whole life runs under its
     * notification.
     */
    private ForegroundNotifier notifier;

    public HelperService() {
        super("HelperService");
    }

    /**
     * The fire intent rides along so the answer can reach the host after the work is done.
     */
    public static Intent createDetectIntent(Context context, String text, ArrayList<String> langs, Intent fireIntent) {
        return new Intent(context, HelperService.class).setAction(ACTION_DETECT)
                .putExtra("com.zenrotro.taskernow.extra.TEXT", text)
                .putStringArrayListExtra("com.zenrotro.taskernow.extra.LANGS", langs)
                .putExtra("com.zenrotro.taskernow.extra.FEEDBACK", fireIntent);
    }

    public static Intent createBestMatchIntent(Context context, String text, String options, Intent fireIntent) {
        return new Intent(context, HelperService.class).setAction(ACTION_BEST_MATCH)
                .putExtra("com.zenrotro.taskernow.extra.TEXT", text)
                .putExtra("com.zenrotro.taskernow.extra.MATCH", options)
                .putExtra("com.zenrotro.taskernow.extra.FEEDBACK", fireIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started before any request is handled, so the service is already foreground when the
        // first job runs.
        notifier = new ForegroundNotifier(this, new ForegroundNotifier.NotificationConfig(
                R.drawable.ic_mic_white, R.string.helper_working, R.string.app_name, 2));
        notifier.start();
    }

    @Override
    public void onDestroy() {
        notifier.stopForegroundNotification();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent gets no answer at all, since there is no fire intent to answer.
        if (intent == null)
            return;
        Intent fireIntent = intent.getParcelableExtra("com.zenrotro.taskernow.extra.FEEDBACK");
        String text = intent.getStringExtra("com.zenrotro.taskernow.extra.TEXT");
        Bundle variables = null;
        try {
            // An unknown action leaves variables null, which the host sees as FAILED.
            if (ACTION_DETECT.equals(intent.getAction()))
                variables = detect(text, intent.getStringArrayListExtra("com.zenrotro.taskernow.extra.LANGS"));
            else if (ACTION_BEST_MATCH.equals(intent.getAction()))
                variables = bestMatch(text, intent.getStringExtra("com.zenrotro.taskernow.extra.MATCH"));
        } catch (Exception e) {
            // Any exception from either job, such as an unknown language code when profiles are
            // loaded, becomes a failure instead of crashing the worker.
            variables = null;
        }
        // Exactly one answer per handled intent: FAILED when the job gave no variables, otherwise
        // OK with them.
        TaskerPlugin.Setting.signalFinish(this, fireIntent, variables == null
                ? TaskerPlugin.Setting.RESULT_CODE_FAILED : TaskerPlugin.Setting.RESULT_CODE_OK, variables);
    }

    /** %tnlang: the code, among langs, of the language the text is most likely written in. */
    private static Bundle detect(String text, ArrayList<String> langs) throws Exception {
        // Needs a non-empty text and at least two candidates; otherwise no detection is attempted
        // and the request fails.
        if (TextUtils.isEmpty(text) || langs == null || langs.size() < 2)
            return null;
        // A detector is built per request from the built-in profiles of just the requested codes,
        // so only those languages can be reported.
        LanguageDetector detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                .withProfiles(new LanguageProfileReader().read(langs))
                .build();
        List<DetectedLanguage> found = detector.getProbabilities(text);
        // An empty list means no candidate language was found likely enough; that counts as
        // failure.
        if (found.isEmpty())
            return null;
        Bundle variables = new Bundle();
        // Only the first, most probable entry is kept, reduced to its language code.
        variables.putString("%tnlang", found.get(0).getLocale().getLanguage());
        return variables;
    }

    /**
     * %tnbest(): the options best first; %tnscore(): their scores, 100 for the same text, by
     * Levenshtein distance over the longer one's length.
     */
    private static Bundle bestMatch(String text, String options) {
        if (TextUtils.isEmpty(text) || options == null)
            return null;
        // Case is ignored by lowering both sides with the root locale, independent of the device
        // language.
        String lower = text.toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        // Options are split on commas and trimmed; blank parts are skipped, and the original
        // casing is kept in the output.
        for (String option : options.split(",")) {
            option = option.trim();
            if (option.isEmpty())
                continue;
            String candidate = option.toLowerCase(Locale.ROOT);
            int distance = LevenshteinDistance.getDefaultInstance().apply(lower, candidate);
            // Score = 100 × (1 − distance ∕ longer length), rounded: text "lights on" against
            // "light on" has distance 1 over length 9, so 88.9 rounds to 89. The text is
            // non-empty, so the divisor is never zero, and the score stays within 0 to 100.
            int score = (int) Math.round(100.0 * (1 - (double) distance / Math.max(lower.length(), candidate.length())));
            int at = 0;
            // Insertion keeps both lists sorted by descending score; an option goes after those
            // with equal score, so ties keep their input order.
            while (at < scores.size() && scores.get(at) >= score)
                at++;
            names.add(at, option);
            scores.add(at, score);
        }
        // Options holding only commas or spaces leave nothing to rank, so the request fails.
        if (names.isEmpty())
            return null;
        ArrayList<String> scoreTexts = new ArrayList<>();
        for (int score : scores)
            scoreTexts.add(Integer.toString(score));
        Bundle variables = new Bundle();
        // The names and scores lists stay aligned: the nth score belongs to the nth name.
        variables.putStringArrayList("%tnbest", new ArrayList<>(names));
        variables.putStringArrayList("%tnscore", scoreTexts);
        return variables;
    }
}
