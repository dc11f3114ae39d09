package com.prisario.push.trigger;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.prisario.push.DaemonManager;

/**
 * The job Trigger21 schedules. The work is done at once, so no job is left running.
 */
public class PushJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
	DaemonManager.getManager().sendNotification(this);
	return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
	return false;
    }
}
