package com.zenrotro.taskernow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.RecognitionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** What Android does around the plug-in in the tests: services, permissions, the recognizer. */
final class Android {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the services that the plug-in asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    static ServiceController<? extends Service> startNextService() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** A speech recognition service is installed and RECORD_AUDIO granted. */
    static void installRecognizer() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.recognizer";
        info.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }
}
