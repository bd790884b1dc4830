/*
 * Runs jobs scheduled through FirebaseJobDispatcher; each job only logs its parameters.
 */
package com.Valbetor.java;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    public static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job jobParameters:"+jobParameters);
        // Returning false reports the work as finished, so no background work continues after this
        // returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
