/*
 * Test helpers that play the system's part around the plug-in under Robolectric. They start the
 * services the code asked for, run scheduled jobs, and make a speech recognizer appear installed.
 * Each helper works on the shared test application, so effects from one call, such as granted
 * permissions or queued service starts, stay visible to later calls in the same test.
 */
package com.zenrotro.taskernow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.speech.RecognitionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What Android does around the plug-in in the tests: services, permissions, the recognizer. */
final class Android {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the services that the plug-in asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    static ServiceController<? extends Service> startNextService() throws Exception {
        // Takes the earliest start request that the application recorded. The service class is
        // then loaded by the name in the intent's component.
        Intent intent = shadowOf(app()).getNextStartedService();
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Runs create and then one onStartCommand with flags 0 and start id 1, in the order of a
        // first start.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Runs a scheduled job as JobScheduler would, with the job's extras. */
    static void runJob(JobInfo job) throws Exception {
        // JobParameters is built reflectively, so this argument list must match the constructor of
        // the Android version the tests run on. Only the id and the two kinds of extras come from
        // the job; everything else is empty or false.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()),
                ClassParameter.from(ClipData.class, null), ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(Uri[].class, null),
                ClassParameter.from(String[].class, null), ClassParameter.from(Network.class, null));
        Class<?> type = Class.forName(job.getService().getClassName());
        ((JobService) Robolectric.buildService(type.asSubclass(JobService.class)).create().get()).onStartJob(params);
        // Drains the main looper so that any work onStartJob posted has run before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** A speech recognition service is installed and RECORD_AUDIO granted. */
    static void installRecognizer() {
        // Granting RECORD_AUDIO and registering a service for the RecognitionService interface
        // lets code that queries the package manager find a recognizer.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.recognizer";
        info.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }
}
