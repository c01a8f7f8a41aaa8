/*
 * Wraps an Exchange's source so that reads pass straight through to it, while exposing a
 * ForwardingTimeout that delegates to the source's own timeout. An IOException during a read marks
 * the connection as taking no new exchanges and closes the source before the exception is
 * rethrown. closeSource moves the exchange from status 5 to 6, returns quietly when the status is
 * already 6, and throws for any other status.
 */
package unnamed;

import java.io.IOException;

public abstract class ForwardingSource implements Source {
    public boolean closed;
    public final Exchange exchange;
    public final ForwardingTimeout timeout;

    public ForwardingSource(Exchange exchange) {
        this.exchange = exchange;
        Timeout timeout = exchange.source.timeout();
        // The timeout is wrapped so that closeSource can later swap its delegate for Timeout.UNSET
        // without replacing the object that timeout() returns.
        ForwardingTimeout delegatingTimeout = new ForwardingTimeout();
        delegatingTimeout.delegate = timeout;
        this.timeout = delegatingTimeout;
    }

    @Override
    public final Timeout timeout() {
        return this.timeout;
    }

    @Override
    public long read(Buffer buffer, long byteCount) throws IOException {
        Exchange exchange = this.exchange;
        try {
            return exchange.source.read(buffer, byteCount);
        } catch (Exception e) {
            // The source may throw IOException without declaring it.
            if (e instanceof IOException) {
                // Only IOExceptions get this handling. Any other exception is rethrown with the
                // exchange untouched.
                exchange.realConnection.noNewExchanges();
                closeSource();
            }
            throw e;
        }
    }

    public final void closeSource() {
        Exchange exchange = this.exchange;
        // Status 6 means the source is already closed, so a repeat call has no effect.
        if (exchange.status == 6) {
            return;
        }
        if (exchange.status != 5) {
            throw new IllegalStateException("state: " + exchange.status);
        }
        ForwardingTimeout delegatingTimeout = this.timeout;
        Timeout timeout = delegatingTimeout.delegate;
        // The delegate is detached before the old timeout is checked. If throwIfReached throws,
        // the deadline is still cleared and status still becomes 6.
        delegatingTimeout.delegate = Timeout.UNSET;
        try {
            timeout.throwIfReached();
        } finally {
            timeout.clearDeadline();
            exchange.status = 6;
        }
    }
}
