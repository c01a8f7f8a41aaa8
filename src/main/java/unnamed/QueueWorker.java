/*
 * Runs a worker loop that takes the next task from its TaskRunner and runs it, returning once no
 * task is left. The task is picked under the runner's lock but runs outside it, so other threads
 * can pick tasks meanwhile. With FINE logging on, each run's start, finish or failure is logged
 * with the elapsed time.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

public final class QueueWorker implements Runnable {
    public final TaskRunner owner;

    public QueueWorker(TaskRunner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        for (; ; ) {
            NamedTask task;
            synchronized (owner) {
                task = owner.nextTask();
            }
            if (task == null) return;

            var queue = task.owner;
            TaskRunner runner = owner;
            boolean fineLogging = TaskRunner.logger.isLoggable(Level.FINE);
            // The clock is read only when the time will be logged, and -1 marks it as unused.
            long startNs = fineLogging ? System.nanoTime() : -1L;
            if (fineLogging) {
                StoreUtils.logEvent(task, queue, "starting");
            }

            try {
                TaskRunner.runTask(runner, task);
            } catch (Throwable e) {
                try {
                    // Hand the loop to a fresh worker before propagating the failure
                    ((ThreadPoolExecutor) runner.backend.executor).execute(this);
                    throw e;
                } finally {
                    if (fineLogging) {
                        StoreUtils.logEvent(task, queue, "failed a run in "
                                + StoreUtils.formatNanos(System.nanoTime() - startNs));
                    }
                }
            }

            if (fineLogging) {
                StoreUtils.logEvent(task, queue, "finished run in "
                        + StoreUtils.formatNanos(System.nanoTime() - startNs));
            }
        }
    }
}
