package unnamed;

import java.util.concurrent.ThreadFactory;

/** Names the account worker thread; kind 0 makes it a daemon. */
public final class ThreadFactory2 implements ThreadFactory {
    public final int kind;

    public ThreadFactory2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "oww-auth");
        thread.setDaemon(kind == 0);
        return thread;
    }
}
