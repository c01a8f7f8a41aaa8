/*
 * Schedules NamedTask objects from many TaskQueue instances onto a cached thread pool, with all
 * bookkeeping done under this runner's monitor. Queue changes call kickCoordinator, which wakes
 * the waiting coordinator or submits another worker to the pool. A worker takes a due task through
 * nextTask, whose beforeRun moves its queue from ready to busy. runTask then runs the task, and
 * afterRun reschedules it and returns the queue to the ready list. A queue is ready only while it
 * has no active task, so each queue runs at most one task at a time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Runs the tasks of its queues on a thread pool. One worker at a time waits as coordinator for the
 * next scheduled task; the others run ready tasks.
 */
public final class TaskRunner {
    public static final Logger LOGGER = Logger.getLogger(TaskRunner.class.getName());
    public static final Logger logger = LOGGER;
    public static final TaskRunner INSTANCE = new TaskRunner();
    /** Backend role of AuthRepository: executor is the thread pool. */
    public final AuthRepository backend;
    public final QueueWorker runnable;
    /**
     * Holds the queues whose task is running now; cancelAll reaches their active task through this
     * list.
     */
    public final ArrayList busyQueues = new ArrayList();
    /**
     * Holds the queues with no active task and at least one waiting task. nextTask reads only the
     * head of each, since futureTasks is ordered by run time.
     */
    public final ArrayList readyQueues = new ArrayList();
    /**
     * Numbers new queue labels, so the first queue is "Q10000" and the next "Q10001".
     */
    public int nextQueueName = 10000;
    /**
     * True while one worker is blocked in nextTask's wait; coordinatorWakeUpAt is the nanoTime at
     * which it plans to wake.
     */
    public boolean coordinatorWaiting;
    public long coordinatorWakeUpAt;

    public TaskRunner() {
        this.backend = new AuthRepository();
        // A core size of 0 with a SynchronousQueue means each execute hands the worker to an idle
        // thread or starts a new one, and idle threads end after 60 seconds.
        this.backend.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), new NamedThreadFactory(IoUtils.clientName + " TaskRunner", true));
        this.runnable = new QueueWorker(this);
    }

    public TaskQueue newQueue() {
        synchronized (this) {
            return new TaskQueue(this, "Q" + nextQueueName++);
        }
    }

    /**
     * Called under this runner's lock when a queue's tasks changed.
     */
    public void kickCoordinator(TaskQueue queue) {
        // Only a queue with no running task is added or removed here; a busy queue returns to
        // readyQueues in afterRun.
        if (queue.activeTask == null) {
            if (!queue.futureTasks.isEmpty()) {
                if (!readyQueues.contains(queue)) {
                    readyQueues.add(queue);
                }
            } else {
                readyQueues.remove(queue);
            }
        }
        // A waiting coordinator is woken so it can recompute its wait, since the change may bring
        // a task due earlier; otherwise a new worker is started to pick the task up.
        if (coordinatorWaiting) {
            notify();
        } else {
            ((ThreadPoolExecutor) backend.executor).execute(runnable);
        }
    }

    /**
     * Called under this runner's lock. Returns the next task to run now, waiting for one when this
     * worker is the coordinator, or null when this worker should end.
     */
    public NamedTask nextTask() {
        while (true) {
            if (readyQueues.isEmpty()) {
                return null;
            }
            long now = System.nanoTime();
            long minDelayNanos = Long.MAX_VALUE;
            NamedTask readyTask = null;
            boolean multipleReadyTasks = false;
            for (Object queue : readyQueues) {
                NamedTask candidate = (NamedTask) ((TaskQueue) queue).futureTasks.get(0);
                // The delay is clamped at zero, so a task past its time counts as ready; for
                // example, a lastRun 5 ms in the past gives a delay of 0.
                long candidateDelay = Math.max(0L, candidate.lastRun - now);
                if (candidateDelay > 0L) {
                    minDelayNanos = Math.min(candidateDelay, minDelayNanos);
                } else if (readyTask != null) {
                    multipleReadyTasks = true;
                    break;
                } else {
                    readyTask = candidate;
                }
            }
            if (readyTask != null) {
                beforeRun(readyTask);
                // Starts one more worker when another task is already due, or when no coordinator
                // waits while other queues remain, so that someone watches their timers.
                if (multipleReadyTasks || (!coordinatorWaiting && !readyQueues.isEmpty())) {
                    ((ThreadPoolExecutor) backend.executor).execute(runnable);
                }
                return readyTask;
            }
            if (coordinatorWaiting) {
                // Another worker already waits as coordinator. It is woken only if some task is
                // due before its planned wake-up, and then this worker ends.
                if (minDelayNanos < coordinatorWakeUpAt - now) {
                    notify();
                }
                return null;
            }
            coordinatorWaiting = true;
            coordinatorWakeUpAt = now + minDelayNanos;
            try {
                // Splits the delay into milliseconds and leftover nanoseconds for Object.wait; for
                // example, 2,500,000 ns waits 2 ms plus 500,000 ns.
                long waitMillis = minDelayNanos / 1000000L;
                wait(waitMillis, (int) (minDelayNanos - waitMillis * 1000000L));
            } catch (InterruptedException e) {
                // Interruption cancels every cancelable task, and then the loop checks the queues
                // again.
                cancelAll();
            } finally {
                // Cleared in finally so that a new coordinator can be chosen whether the wait
                // timed out, was notified or was interrupted.
                coordinatorWaiting = false;
            }
        }
    }

    public void beforeRun(NamedTask task) {
        task.lastRun = -1L;
        TaskQueue queue = task.owner;
        queue.futureTasks.remove(task);
        readyQueues.remove(queue);
        queue.activeTask = task;
        busyQueues.add(queue);
    }

    public void afterRun(NamedTask task, long delayNanos) {
        TaskQueue queue = task.owner;
        if (queue.activeTask != task) {
            throw new AssertionError("Check failed.");
        }
        // The cancel flag is read and cleared before rescheduling, so a task canceled while it ran
        // is not scheduled again even if it asked for a delay.
        boolean cancelActiveTask = queue.cancelActiveTask;
        queue.cancelActiveTask = false;
        queue.activeTask = null;
        busyQueues.remove(queue);
        // A delay of -1 means the task does not repeat, and a shut-down queue takes no repeat
        // either.
        if (delayNanos != -1L && !cancelActiveTask && !queue.shutdown) {
            queue.scheduleAndDecide(task, delayNanos);
        }
        if (!queue.futureTasks.isEmpty()) {
            readyQueues.add(queue);
        }
    }

    public void cancelAll() {
        // Busy queues keep their running task but have it flagged for cancel; ready queues that
        // lose all their tasks leave the ready list.
        for (int i = busyQueues.size() - 1; i >= 0; i--) {
            ((TaskQueue) busyQueues.get(i)).cancelAllAndDecide();
        }
        for (int i = readyQueues.size() - 1; i >= 0; i--) {
            TaskQueue queue = (TaskQueue) readyQueues.get(i);
            queue.cancelAllAndDecide();
            if (queue.futureTasks.isEmpty()) {
                readyQueues.remove(i);
            }
        }
    }

    /**
     * Runs the task on the calling thread under the task's name; a delay of 0 or more schedules it
     * again.
     */
    public static void runTask(TaskRunner runner, NamedTask task) {
        Thread currentThread = Thread.currentThread();
        String oldName = currentThread.getName();
        currentThread.setName(task.name);
        // Starts at -1 so that if computeDelay throws, afterRun treats the task as not repeating;
        // the exception still propagates after the finally block.
        long delayNanos = -1L;
        try {
            delayNanos = task.computeDelay();
        } finally {
            synchronized (runner) {
                runner.afterRun(task, delayNanos);
            }
            currentThread.setName(oldName);
        }
    }
}
