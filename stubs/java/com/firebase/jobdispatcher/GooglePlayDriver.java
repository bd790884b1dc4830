// Stand-in for the outside library firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/** Runs a scheduled job at once by starting its JobService with ACTION_EXECUTE (no Play services here). */
public final class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) { this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

    int schedule(Job job) {
        Intent i = JobService.executeIntent(context, job.getService(), job.getTag());
        return context.startService(i) != null ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }
}
