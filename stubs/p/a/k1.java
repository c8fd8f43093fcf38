// Stands for kotlinx.coroutines' Job under its obfuscated name p.a.k1 (kotlinx.coroutines, renamed
// in the shipped app): the members the code calls, handing on to the real Job it wraps.
package p.a;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class k1 {
    private final Job job;

    public k1(Job job) {
        this.job = job;
    }

    public boolean isActive() {
        return job.isActive();
    }

    /** cancel(cause). */
    public void a(CancellationException cause) {
        job.cancel(cause);
    }
}
