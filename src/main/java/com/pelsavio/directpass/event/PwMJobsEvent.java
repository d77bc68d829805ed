package com.pelsavio.directpass.event;

/**
 * The end of an account-creation job: what = 5500 (done) or 5501 (failed).
 */
public class PwMJobsEvent {
    public int what;
}
