package unnamed;

import java.net.SocketTimeoutException;

public final class PingTask extends AsyncTimeout {
    public final ParcelWriter connection;

    public PingTask(ParcelWriter connection) {
        this.connection = connection;
    }

    @Override
    public void timedOut() {
        connection.closeLater(9);
        
        MultiplexedConnection connectionn = connection.connection;
        // The counters are checked and updated under the connection's lock, so two timeouts cannot
        // both send a ping.
        synchronized (connectionn) {
            // skip while an earlier ping is still unanswered
            if (connectionn.pongsReceived < connectionn.pingsSent) {
                return ;
            }
            connectionn.pingsSent++;
            // The pong is due one second (1,000,000,000 ns) after this ping.
            connectionn.pongDeadlineNanos = System.nanoTime() + 1000000000L;
        }

        Direction direction = connectionn.writerQueue;

        direction.schedule(new ConnectionTask(
            0, connectionn,
            connectionn.name + " ping"
        ), 0L);
    }

    /**
     * Throws only when exit() returns true.
     */
    public void throwIfTimedOut() throws SocketTimeoutException {
        if (exit()) {
            throw new SocketTimeoutException("timeout");
        }
    }
}
