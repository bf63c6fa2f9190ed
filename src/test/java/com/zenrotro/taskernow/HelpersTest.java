/*
 * Exercises standalone helpers directly, each on its own: `PackageHelperProvider` and the
 * `PackageHelper` it returns, `ActivityCompatHelper.launchForResult`, `MessageDialogFragment` and
 * `NotificationChannels`. The Robolectric application context serves as the installed app and as
 * the system services.
 */
package com.zenrotro.taskernow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.compat.ActivityCompatHelper;
import app.packages.PackageHelper;
import app.packages.PackageHelperProvider;
import app.util.NotificationChannels;
import locale.plugin.ui.MessageDialogFragment;

/** The first commit's helpers that no job calls yet. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * The Robolectric application context stands for the installed app and its package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void packageHelperReadsInstalledPackages() throws Exception {
        PackageHelper helper = PackageHelperProvider.get(context);
        // Two calls give the same instance, so the helper is cached per process.
        assertSame(helper, PackageHelperProvider.get(context));
        // The app label is read from the manifest of this package.
        assertEquals("Tasker Now", helper.getAppLabel(context.getPackageName()).toString());
        try {
            // An unknown package name throws `NameNotFoundException` rather than returning null.
            helper.getAppLabel("net.example.absent");
            fail();
        } catch (PackageManager.NameNotFoundException expected) {
        }
        // The package belongs to this process's uid, while an unknown name does not.
        assertTrue(helper.isPackageInUid(Process.myUid(), context.getPackageName()));
        assertFalse(helper.isPackageInUid(Process.myUid(), "net.example.absent"));
    }

    @Test
    public void launchForResultStartsTheIntentWithItsRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The request code 7 reaches the started activity unchanged.
        ActivityCompatHelper.launchForResult(activity, intent, 7, null);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void messageDialogLinksItsAddresses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown through the fragment manager; idling the main looper lets the dialog
        // actually appear.
        MessageDialogFragment.newInstance(R.string.help, R.string.main_text)
                .show(activity.getFragmentManager(), "msg");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        CharSequence message = ((TextView) dialog.findViewById(android.R.id.message)).getText();
        // Exactly one address in the message text was turned into a link span.
        URLSpan[] spans = ((Spanned) message).getSpans(0, message.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals("https://tasker.joaoapps.com", spans[0].getURL());
    }

    @Test
    public void createAllChannelsMakesEveryChannel() {
        NotificationChannels.createAllChannels(context);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Every `ChannelSpec` gets a channel under its id, named with its own label.
        for (NotificationChannels.ChannelSpec spec : NotificationChannels.ChannelSpec.values())
            assertEquals(spec.getName(context), manager.getNotificationChannel(spec.getId()).getName());
    }
}
