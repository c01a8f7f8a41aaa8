package unnamed;

/**
 * Future whose value, waiters and listeners are updated through ApkInstaller's atomic helper.
 */
public class BaseTask {
}
