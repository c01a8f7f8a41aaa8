package unnamed;

public final class Errors {
    public static void requirementFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void invalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument(String message, long value) {
        throw new IllegalArgumentException(message + value);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
