package unnamed;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * A queue of tasks that run one at a time, in order of their scheduled time. All state is guarded
 * by the task runner's lock.
 */
public final class TaskQueue {
    public final TaskRunner taskRunner;
    public final String label;
    public boolean shutdown;
    public NamedTask activeTask;
    public final ArrayList futureTasks = new ArrayList();
    public boolean cancelActiveTask;

    public TaskQueue(TaskRunner taskRunner, String label) {
        this.taskRunner = taskRunner;
        this.label = label;
    }

    public void schedule(NamedTask task, long delayNanos) {
        synchronized (taskRunner) {
            if (shutdown) {
                if (task.exclusive) {
                    return;
                }
                throw new RejectedExecutionException();
            }
            if (scheduleAndDecide(task, delayNanos)) {
                taskRunner.kickCoordinator(this);
            }
        }
    }

    /**
     * Inserts the task by its run time and returns true when it became the first task. A task
     * already waiting keeps the earlier of its two run times.
     */
    public boolean scheduleAndDecide(NamedTask task, long delayNanos) {
        if (task.owner == null) {
            task.owner = this;
        } else if (task.owner != this) {
            throw new IllegalStateException("task is in multiple queues");
        }
        long now = System.nanoTime();
        long executeNanoTime = now + delayNanos;
        int existingIndex = futureTasks.indexOf(task);
        if (existingIndex != -1) {
            if (task.lastRun <= executeNanoTime) {
                return false;
            }
            futureTasks.remove(existingIndex);
        }
        task.lastRun = executeNanoTime;
        int insertAt = futureTasks.size();
        for (int i = 0; i < futureTasks.size(); i++) {
            if (((NamedTask) futureTasks.get(i)).lastRun - now > delayNanos) {
                insertAt = i;
                break;
            }
        }
        futureTasks.add(insertAt, task);
        return insertAt == 0;
    }

    /**
     * Cancels every cancelable task; a queue that is shut down accepts no new one.
     */
    public void shutdown() {
        synchronized (taskRunner) {
            shutdown = true;
            if (cancelAllAndDecide()) {
                taskRunner.kickCoordinator(this);
            }
        }
    }

    public boolean cancelAllAndDecide() {
        if (activeTask != null && activeTask.exclusive) {
            cancelActiveTask = true;
        }
        boolean tasksCanceled = false;
        for (int i = futureTasks.size() - 1; i >= 0; i--) {
            if (((NamedTask) futureTasks.get(i)).exclusive) {
                futureTasks.remove(i);
                tasksCanceled = true;
            }
        }
        return tasksCanceled;
    }

    @Override
    public String toString() {
        return label;
    }
}
