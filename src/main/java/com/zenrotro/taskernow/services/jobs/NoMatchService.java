/*
 * Schedules and runs a one-shot JobScheduler job that requests a no-match query. The caller's
 * string id serves as the job key: its hashCode is the JobScheduler job id. scheduleJob adds
 * nothing if a job with that id is already pending, and cancelJob removes it. When the job runs,
 * onStartJob reads the no-match text from the job's extras, hands it to
 * JobExtras.requestNoMatchQuery and finishes at once.
 */
package com.zenrotro.taskernow.services.jobs;

import jobs.JobExtras;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NoMatchService extends JobService {

    /**
     * Cancels by the same hashCode id that scheduleJob uses, so the same string must be passed;
     * two strings with equal hash codes share one job slot.
     */
    public static void cancelJob(Context context, String jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without a JobScheduler service there is nothing to cancel or schedule, and both methods
        // return silently.
        if (scheduler == null)
            return;

        int jobHashId = jobId.hashCode();
        scheduler.cancel(jobHashId);
    }

    public static void scheduleJob(Context context, String jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null)
            return;

        int jobHashId = jobId.hashCode();

        // getPendingJob exists from N; earlier versions scan every pending job for a matching id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobInfo existing = scheduler.getPendingJob(jobHashId);
            if (existing != null)
                return; // job already scheduled
        } else {
            // doing it the old way
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == jobHashId)
                    return;
            }
        }

        // The job waits at least 10000 ms; on N and later an override deadline of 60000 ms also
        // bounds the wait, while below N only the minimum latency is set.
        long minLatency = TimeUnit.SECONDS.toMillis(10);
        JobInfo.Builder builder = new JobInfo.Builder(jobHashId, new ComponentName(context, NoMatchService.class))
                .setMinimumLatency(minLatency);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long maxLatency = TimeUnit.MINUTES.toMillis(1);
            builder.setOverrideDeadline(maxLatency);
        }

        // Transient extras (O and later) are not persisted with the job; earlier versions use
        // persistable extras. onStartJob reads from the matching set using the same version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setTransientExtras(JobExtras.createBundleExtras(jobId));
        else
            builder.setExtras(JobExtras.createPersistableExtras(jobId));

        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String noMatchText;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            noMatchText = params.getTransientExtras().getString("com.zenrotro.taskernow.extra.TEXT_NO_MATCH");
        else
            noMatchText = params.getExtras().getString("com.zenrotro.taskernow.extra.TEXT_NO_MATCH");

        JobExtras.requestNoMatchQuery(this, noMatchText);
        // false tells JobScheduler the work is done on return, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks JobScheduler not to reschedule the job if it is stopped early.
        return false;
    }
}
