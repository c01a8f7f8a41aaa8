package unnamed;

/**
 * An open event socket; close starts an orderly close and returns false when one was already
 * started or the socket failed.
 */
public interface StoreSocket {
    boolean close(int code, String reason);
}
