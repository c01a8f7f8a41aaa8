package unnamed;

/** Where an e-mail code went (masked) and the seconds until it may be sent again. */
public final class CodeInfo {
    public final String target;
    public final int seconds;

    public CodeInfo(String target, int seconds) {
        this.target = target;
        this.seconds = seconds;
    }
}
