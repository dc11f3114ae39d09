package com.prisario.push.trigger;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.prisario.push.DaemonManager;
import com.prisario.push.DaemonParams;

/**
 * API 21 and up: a periodic job, PushJobService, every interval.
 */
public class Trigger21 implements ITrigger {

    @Override
    public void beginTrigger(Context context, DaemonParams params) {
	JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
	// A job already there is kept: scheduling its id again would stop it if it is the job that
	// has just started this process.
	for (JobInfo job : scheduler.getAllPendingJobs()) {
	    if (job.getId() == DaemonManager.PUSH_JOB_ID) {
		return;
	    }
	}
	scheduler.schedule(new JobInfo.Builder(DaemonManager.PUSH_JOB_ID,
		new ComponentName(context, PushJobService.class)).setPeriodic(params.getIntervalTime()).build());
    }

    @Override
    public void cancelTrigger(Context context, DaemonParams params) {
	JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
	scheduler.cancel(DaemonManager.PUSH_JOB_ID);
    }
}
