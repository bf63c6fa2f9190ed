/*
 * Packs a text under one key for NoMatchService's job, either as transient extras or as
 * persistable extras. It also turns a job that has run into a query request for the no-match
 * event.
 */
package jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.zenrotro.taskernow.services.RecognizeService;
import com.zenrotro.taskernow.ui.QueryNoMatchActivity;

import tasker.TaskerPlugin;

/**
 * The extras of NoMatchService's job, and what it does: it fires the no-match event.
 */
public class JobExtras {

    /**
     * The one key used by both bundle builders, so the text is stored under the same name in
     * either kind of extras.
     */
    private static final String TEXT_NO_MATCH = "com.zenrotro.taskernow.extra.TEXT_NO_MATCH";

    /** For JobInfo.Builder.setTransientExtras. */
    public static Bundle createBundleExtras(String text) {
        Bundle extras = new Bundle();
        extras.putString(TEXT_NO_MATCH, text);
        return extras;
    }

    /** For JobInfo.Builder.setExtras. */
    public static PersistableBundle createPersistableExtras(String text) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(TEXT_NO_MATCH, text);
        return extras;
    }

    /** Requests the query of the no-match event, which answers with the text as %tntext. */
    public static void requestNoMatchQuery(Context context, String text) {
        // The text travels as pass-through data on the query request.
        // TaskerPlugin.Setting.getBundle reads the same extra back from a query.
        Bundle data = new Bundle();
        data.putString("com.zenrotro.taskernow.text", text);
        Intent query = RecognizeService.createQueryIntent(QueryNoMatchActivity.class);
        TaskerPlugin.Event.addPassThroughData(query, data);
        context.sendBroadcast(query);
    }
}
