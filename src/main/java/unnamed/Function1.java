/*
 * One-argument callback; AccessController hands it error messages, CallbackPair the closed or
 * failed socket.
 */
package unnamed;

public interface Function1 {
    Object invoke(Object value);
}
