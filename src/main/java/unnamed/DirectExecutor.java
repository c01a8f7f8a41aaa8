package unnamed;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} that runs each task inline.
 */
public final class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        // Runs on the caller's thread, so the task's exceptions reach the caller.
        command.run();
    }
}
