package com.garrotor.advert;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.garrotor.advert.config.RemoteConfig;

import java.util.List;

/**
 * Schedules the SDK's JobScheduler jobs, all run by {@link VerveSupportJobService}.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class AlarmHelper {

    /** The config request job, the only recurring one. */
    private static final int RECURRING_JOB_ID = 1000;

    private AlarmHelper() {
    }

    /**
     * Runs the job once after the delay, replacing a pending job with the same id.
     */
    public static void schedule(Context context, int jobId, long delayMs) {
        JobInfo job = builder(context, jobId).setMinimumLatency(delayMs).build();
        scheduler(context).schedule(job);
    }

    public static void scheduleJob(Context context, int jobId, long delayMs) {
        schedule(context, jobId, delayMs);
    }

    /**
     * Runs the job every interval of the config's schedule section.
     */
    public static void scheduleRecurring(Context context, RemoteConfig config, int jobId) {
        JobInfo job = builder(context, jobId).setPeriodic(config.getScheduleConfig().getInterval()).build();
        scheduler(context).schedule(job);
    }

    public static void cancel(Context context, int jobId) {
        scheduler(context).cancel(jobId);
    }

    public static void cancel(Context context, List<Integer> jobIds) {
        for (int jobId : jobIds) {
            cancel(context, jobId);
        }
    }

    public static boolean isRecurringJob(int jobId) {
        return jobId == RECURRING_JOB_ID;
    }

    public static int getRecurringJobId() {
        return RECURRING_JOB_ID;
    }

    /**
     * True when the recurring job is pending.
     */
    public static boolean isScheduled(Context context) {
        for (JobInfo job : scheduler(context).getAllPendingJobs()) {
            if (job.getId() == RECURRING_JOB_ID) {
                return true;
            }
        }
        return false;
    }

    private static JobInfo.Builder builder(Context context, int jobId) {
        return new JobInfo.Builder(jobId, new ComponentName(context, VerveSupportJobService.class));
    }

    private static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
