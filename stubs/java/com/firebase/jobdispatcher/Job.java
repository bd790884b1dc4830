// Stand-in for the outside library firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves.
package com.firebase.jobdispatcher;

/** A job to run: the JobService that runs it and a tag naming it. Built with newJobBuilder(). */
public final class Job {
    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
    }

    public Class<? extends JobService> getService() { return service; }
    public String getTag() { return tag; }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() { }

        public Builder setService(Class<? extends JobService> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }

        public Job build() {
            if (service == null) throw new IllegalStateException("Job needs a service");
            if (tag == null || tag.isEmpty() || tag.length() > 100) throw new IllegalStateException("Job needs a tag of 1-100 chars");
            return new Job(this);
        }
    }
}
