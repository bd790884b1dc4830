// Stand-in for the outside library firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves.
package com.firebase.jobdispatcher;

/** Hands jobs to its driver. */
public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) { this.driver = driver; }

    public Job.Builder newJobBuilder() { return new Job.Builder(); }

    /** Starts the job's service now; SCHEDULE_RESULT_SUCCESS when the service could be started. */
    public int schedule(Job job) { return driver.schedule(job); }
}
