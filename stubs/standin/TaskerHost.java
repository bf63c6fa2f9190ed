/*
 * Registers the host's package, then keeps two receivers on the application. One matches each
 * completion intent to its fire's Answer through the id extra that fire puts on that intent. The
 * other answers REQUEST_QUERY by querying every bundle stored under the named editor and appending
 * the results to queries. fire and query idle the main looper before returning, so the ordered
 * result is already in the Answer when it comes back. finishCode stays null until a completion
 * arrives.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import locale.plugin.tasker.PluginApi;
import tasker.TaskerPlugin;

/**
 * STAND-IN for Tasker, the host program that loads the plug-in (not rebuilt here; Robolectric
 * stands in for Android). It does only the host's part of the plug-in protocol: opens an editor
 * for result with the stored bundle and the host's extras and reads back what the editor saved;
 * fires a stored action as an ordered FIRE_SETTING broadcast with a completion intent and collects
 * the first reply and what signalFinish sends; answers a REQUEST_QUERY with an ordered
 * QUERY_CONDITION, carrying the pass-through data, for each stored event of the editor it names.
 * It uses the constants of TaskerPlugin and PluginApi, so both sides agree.
 */
public class TaskerHost {

    public static final String PACKAGE = "net.dinglisch.android.taskerm";
    private static final String COMPLETION = "net.dinglisch.android.tasker.standin.COMPLETION";
    private static final int CAPABILITIES = TaskerPlugin.EXTRA_HOST_CAPABILITY_SETTING_RETURN_VARIABLES
            | TaskerPlugin.EXTRA_HOST_CAPABILITY_CONDITION_RETURN_VARIABLES
            | TaskerPlugin.EXTRA_HOST_CAPABILITY_SETTING_FIRE_VARIABLE_REPLACEMENT
            | TaskerPlugin.EXTRA_HOST_CAPABILITY_RELEVANT_VARIABLES
            | TaskerPlugin.EXTRA_HOST_CAPABILITY_SETTING_SYNCHRONOUS_EXECUTION
            | TaskerPlugin.EXTRA_HOST_CAPABILITY_REQUEST_QUERY_DATA_PASS_THROUGH;

    /** What an editor saved; resultCode is RESULT_CANCELED when it saved nothing. */
    public static class Edit {
        public int resultCode;
        public Bundle bundle;
        public String blurb;
        public String[] relevantVariables;
        public int timeout = -1;
    }

    /** The answer to a fire or a query: the ordered result, then what signalFinish sent. */
    public static class Answer {
        public String editor;
        public int code;
        public Bundle variables;
        public Integer finishCode;
        public Bundle finishVariables;

        @Override
        public String toString() {
            String text = "result " + code + (variables == null ? "" : " " + variables);
            if (finishCode != null)
                text += ", finished " + finishCode + (finishVariables == null ? "" : " " + finishVariables);
            return text;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, List<Bundle>> events = new HashMap<>();
    private final Map<Integer, Answer> fired = new HashMap<>();
    /** The answers of the stored events to every query request of the plug-in. */
    public final List<Answer> queries = new ArrayList<>();

    public TaskerHost() {
        PackageInfo tasker = new PackageInfo();
        tasker.packageName = PACKAGE;
        tasker.applicationInfo = new ApplicationInfo();
        tasker.applicationInfo.packageName = PACKAGE;
        tasker.applicationInfo.nonLocalizedLabel = "Tasker";
        shadowOf(app.getPackageManager()).installPackage(tasker);

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Answer answer = fired.get(intent.getIntExtra("id", -1));
                answer.finishCode = intent.getIntExtra(TaskerPlugin.Setting.EXTRA_RESULT_CODE, 0);
                answer.finishVariables = intent.getBundleExtra(TaskerPlugin.EXTRA_VARIABLES_BUNDLE);
            }
        }, new IntentFilter(COMPLETION), Context.RECEIVER_EXPORTED);

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String editor = intent.getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY");
                Bundle data = intent.getBundleExtra(TaskerPlugin.Event.EXTRA_PASS_THROUGH_DATA);
                List<Bundle> stored = events.get(editor);
                if (stored != null)
                    for (Bundle event : stored)
                        queries.add(query(editor, event, data));
            }
        }, new IntentFilter("com.twofortyfouram.locale.intent.action.REQUEST_QUERY"), Context.RECEIVER_EXPORTED);
    }

    private boolean isEventEditor(Class<?> editor) {
        Intent editEvent = new Intent("net.dinglisch.android.tasker.ACTION_EDIT_EVENT").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(editEvent, 0))
            if (info.activityInfo.name.equals(editor.getName()))
                return true;
        return false;
    }

    /** Opens an editor for result as Tasker does, with the stored bundle when there is one. */
    public <A extends Activity> A open(Class<A> editor, Bundle stored) {
        Intent edit = new Intent(isEventEditor(editor) ? "net.dinglisch.android.tasker.ACTION_EDIT_EVENT"
                : "com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .setClassName(app, editor.getName())
                .putExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB", "Tasker > Task")
                .putExtra(TaskerPlugin.EXTRA_HOST_CAPABILITIES, CAPABILITIES)
                .putExtra(PluginApi.EXTRA_RELEVANT_VARIABLES, new String[]{"%location\nLocation\n"});
        if (stored != null)
            edit.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", stored);
        ActivityController<A> controller = Robolectric.buildActivity(editor, edit);
        shadowOf(controller.get()).setCallingPackage(PACKAGE);
        return controller.setup().get();
    }

    /** What the editor returned when it closed. */
    public Edit result(Activity editor) {
        Edit edit = new Edit();
        edit.resultCode = shadowOf(editor).getResultCode();
        Intent result = shadowOf(editor).getResultIntent();
        if (result != null) {
            edit.bundle = result.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            edit.blurb = result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB");
            edit.relevantVariables = result.getStringArrayExtra(PluginApi.EXTRA_RELEVANT_VARIABLES);
            edit.timeout = result.getIntExtra(PluginApi.Variables.EXTRA_REQUESTED_TIMEOUT, -1);
        }
        return edit;
    }

    /** Stores an event: its editor's queries are answered from now on. */
    public void addEvent(Class<? extends Activity> editor, Bundle bundle) {
        events.computeIfAbsent(editor.getName(), k -> new ArrayList<>()).add(bundle);
    }

    /** Fires a stored action with the given timeout (ms, or -1 for none). */
    public Answer fire(Bundle stored, int timeout) {
        final Answer answer = new Answer();
        int id = fired.size();
        fired.put(id, answer);
        Intent completion = new Intent(COMPLETION).setPackage(app.getPackageName()).putExtra("id", id);
        Intent fire = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setPackage(app.getPackageName())
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", stored)
                .putExtra(TaskerPlugin.EXTRA_HOST_CAPABILITIES, CAPABILITIES)
                .putExtra(TaskerPlugin.Setting.EXTRA_PLUGIN_COMPLETION_INTENT, completion.toUri(Intent.URI_INTENT_SCHEME));
        if (timeout >= 0)
            fire.putExtra(TaskerPlugin.Event.EXTRA_TIMEOUT, timeout);
        send(fire, answer);
        return answer;
    }

    /** Sends one query for a stored event, with the pass-through data (none when null). */
    public Answer query(String editor, Bundle event, Bundle passThrough) {
        Answer answer = new Answer();
        answer.editor = editor;
        Intent query = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
                .setPackage(app.getPackageName())
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", event)
                .putExtra(TaskerPlugin.EXTRA_HOST_CAPABILITIES, CAPABILITIES);
        if (passThrough != null)
            TaskerPlugin.Event.addPassThroughData(query, passThrough);
        send(query, answer);
        return answer;
    }

    private void send(Intent intent, final Answer answer) {
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer.code = getResultCode();
                answer.variables = getResultExtras(true).getBundle(TaskerPlugin.EXTRA_VARIABLES_BUNDLE);
            }
        }, null, 0, null, null);
        ShadowLooper.idleMainLooper();
    }

    /** Waits, as Tasker does, up to the given time for the plug-in to signal that it finished. */
    public void awaitFinish(Answer answer, long ms) {
        for (long waited = 0; answer.finishCode == null && waited < ms; waited += 10) {
            ShadowLooper.idleMainLooper();
            if (answer.finishCode == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
