/*
 * Closes the wrapped socket when the AsyncTimeout fires, and builds the SocketTimeoutException
 * used to report a timeout. A failed close is logged at WARNING rather than thrown. An
 * AssertionError is logged only if Utils.isSocketNameFailure accepts it; otherwise it is rethrown.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

/**
 * Closes the socket when the timeout fires.
 */
public final class SocketCloser extends AsyncTimeout {

    public final Socket socket;

    public SocketCloser(Socket socket) {
        this.socket = socket;
    }

    @Override
    public final void timedOut() {
        try {
            socket.close();
        } catch (Exception e) {
            Logging.LOGGER.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError e) {
            if (!Utils.isSocketNameFailure(e)) throw e;
            Logging.LOGGER.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        }
    }

    public final IOException newTimeoutException(IOException cause) {
        SocketTimeoutException ste = new SocketTimeoutException("timeout");
        // With a null cause, the returned exception has no cause set.
        if (cause != null) {
            ste.initCause(cause);
        }
        return ste;
    }

}
