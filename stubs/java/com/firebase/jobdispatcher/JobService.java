// Stand-in for the outside library firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Service that runs jobs: each ACTION_EXECUTE start calls onStartJob on the main thread; the job ends when
 * onStartJob returns false or jobFinished is called, and the service stops once no job is running.
 * A job asking to be rescheduled is started again after RETRY_DELAY_MS.
 */
public abstract class JobService extends Service {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final long RETRY_DELAY_MS = 30_000;
    private final Map<String, JobParameters> running = new LinkedHashMap<>();
    private int lastStartId;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    static Intent executeIntent(Context ctx, Class<?> service, String tag) {
        return new Intent(ACTION_EXECUTE).setClass(ctx, service).putExtra("tag", tag);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent == null || !ACTION_EXECUTE.equals(intent.getAction())) {
            if (running.isEmpty()) stopSelf(startId);
            return START_NOT_STICKY;
        }
        JobParameters p = new JobParameters(intent.getStringExtra("tag"), getClass().getName());
        if (running.containsKey(p.getTag())) return START_NOT_STICKY; // that job is already running
        running.put(p.getTag(), p);
        if (!onStartJob(p)) jobFinished(p, false);
        return START_NOT_STICKY;
    }

    /** Ends a job started by onStartJob; with needsReschedule it runs again later. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (running.remove(job.getTag()) == null) return;
        if (needsReschedule) reschedule(job);
        if (running.isEmpty()) stopSelf(lastStartId);
    }

    @Override
    public void onDestroy() {
        for (JobParameters p : new ArrayList<>(running.values())) if (onStopJob(p)) reschedule(p);
        running.clear();
        super.onDestroy();
    }

    private void reschedule(JobParameters p) {
        final Context app = getApplicationContext() != null ? getApplicationContext() : this;
        final Intent again = executeIntent(app, getClass(), p.getTag());
        new Handler(Looper.getMainLooper()).postDelayed(() -> app.startService(again), RETRY_DELAY_MS);
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
