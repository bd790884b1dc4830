// Stand-in for the outside library firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves.
package com.firebase.jobdispatcher;

/** What a JobService is told about the job it runs. */
public final class JobParameters {
    private final String tag;
    private final String service;

    JobParameters(String tag, String service) {
        this.tag = tag;
        this.service = service;
    }

    public String getTag() { return tag; }
    public String getService() { return service; }

    @Override public String toString() { return "JobParameters{tag=" + tag + ", service=" + service + "}"; }
}
