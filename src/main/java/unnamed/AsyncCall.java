/*
 * Runs one queued call on a worker thread and delivers the outcome to a callback. run renames the
 * thread after the request URL, starts the call's timeout, fetches the response and hands it to
 * responseCallback. A failure before that hand-off goes to the callback's delegate as onFailure,
 * while a failure after it is only logged. In every case the client's dispatcher is told the call
 * finished, which frees its slot, and the thread's old name is restored.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncCall implements Runnable {
    public final ActiveCall call;
    public final CallbackPair responseCallback;
    /**
     * Per-call counter that AuthRepository.promoteAndExecute increments when it starts this call
     * and finished decrements; the promoter compares it against a per-host limit of 5.
     */
    public volatile AtomicInteger callsPerHost;

    public AsyncCall(ActiveCall call, CallbackPair responseCallback) {
        this.call = call;
        this.responseCallback = responseCallback;
        this.callsPerHost = new AtomicInteger(0);
    }

    @Override
    public final void run() {
        ActiveCall activeCall = call;
        String concat = "OkHttp ".concat(activeCall.request.url.redact());
        Thread currentThread = Thread.currentThread();
        String name = currentThread.getName();
        currentThread.setName(concat);
        try {
            activeCall.timeout.enter();
            // Set once the response has been handed to the callback
            boolean signalledCallback = false;
            try {
                HttpResponse responseWithChainCall = activeCall.getResponse();
                // Set before onResponse runs, so an IOException thrown by the callback itself is
                // logged instead of being reported as a second failure.
                signalledCallback = true;
                responseCallback.onResponse(activeCall, responseWithChainCall);
            } catch (IOException e) {
                if (signalledCallback) {
                    PlatformHolder platformHolder2 = PlatformHolder.current;
                    String message = "Callback failure for ".concat(ActiveCall.describe(activeCall));
                    platformHolder2.getClass();
                    PlatformHolder.log(message, 4, e);
                } else {
                    ((EventSocket) responseCallback.delegate).onFailure(e);
                }
            } catch (Throwable th) {
                activeCall.cancel();
                if (!signalledCallback) {
                    IOException iOException = new IOException("canceled due to " + th);
                    Checks.addSuppressed(iOException, th);
                    ((EventSocket) responseCallback.delegate).onFailure(iOException);
                }
                throw th;
            } finally {
                activeCall.client.dispatcher.finished(this);
            }
        } finally {
            currentThread.setName(name);
        }
    }
}
