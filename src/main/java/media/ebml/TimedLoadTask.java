/*
 * Runs an extractor's loadIndex on the task's thread, recording that thread in loadingThread
 * first. It times the whole load with elapsedRealtime, which is unaffected by wall-clock changes.
 * The elapsed milliseconds are then reported to the listener through onLoadTime with code 11111,
 * but only when a listener is set.
 */
package media.ebml;

import android.os.SystemClock;

import app.media.kit.library.player.source.task.Task;
import e.l.a.c.ParserException;

public class TimedLoadTask extends Task {
    public final EbmlExtractor extractor;

    public TimedLoadTask(EbmlExtractor ebmlExtractor) {
        this.extractor = ebmlExtractor;
    }

    @Override
    public void run() {
        long startTime;
        long cost;
        extractor.loadingThread = Thread.currentThread();
        startTime = SystemClock.elapsedRealtime();
        extractor.loadIndex();
        cost = SystemClock.elapsedRealtime() - startTime;
        try {
            if (extractor.listener != null) {
                ((EbmlEvents.EbmlEventSink) extractor.listener).onLoadTime(11111, String.valueOf(cost));
            }
        } catch(ParserException e) {
            e.printStackTrace();
        }
    }
}
