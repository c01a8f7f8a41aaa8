package unnamed;

/** The state of a device-login ticket and the poll interval in seconds. */
public final class TicketStatus {
    public final String status;
    public final int pollInterval;

    public TicketStatus(String status, int pollInterval) {
        this.status = status;
        this.pollInterval = pollInterval;
    }
}
