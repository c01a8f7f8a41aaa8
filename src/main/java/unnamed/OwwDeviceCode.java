/*
 * Immutable value for a device-code grant: a ticket, a user code, a full verification URI, an
 * expiry and a poll interval, both in seconds. equals, hashCode and toString each use all five
 * fields, so two instances built from the same values are equal and hash alike.
 */
package unnamed;

public final class OwwDeviceCode {
    public final int expiresInSeconds;
    public final int pollIntervalSeconds;
    public final String ticket;
    public final String userCode;
    public final String verificationUriComplete;

    public OwwDeviceCode(String ticket, String userCode, String verificationUriComplete, int expiresInSeconds, int pollIntervalSeconds) {
        this.ticket = ticket;
        this.userCode = userCode;
        this.verificationUriComplete = verificationUriComplete;
        this.expiresInSeconds = expiresInSeconds;
        this.pollIntervalSeconds = pollIntervalSeconds;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OwwDeviceCode) {
                OwwDeviceCode owwDeviceCode = (OwwDeviceCode) obj;
                // The strings are compared with equals on this instance's fields, so a null
                // ticket, userCode or verificationUriComplete here throws NullPointerException.
                if (this.ticket.equals(owwDeviceCode.ticket) && this.userCode.equals(owwDeviceCode.userCode) && this.verificationUriComplete.equals(owwDeviceCode.verificationUriComplete) && this.expiresInSeconds == owwDeviceCode.expiresInSeconds && this.pollIntervalSeconds == owwDeviceCode.pollIntervalSeconds) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Starts from ticket.hashCode() times 31 and feeds it through MiscUtils.combineHash with
        // userCode, then with verificationUriComplete. It then adds expiresInSeconds and
        // pollIntervalSeconds, multiplying the running value by 31 before each addition. Because
        // of this order, swapping the two ints changes the hash, and a null ticket throws.
        return Integer.hashCode(this.pollIntervalSeconds) + ((Integer.hashCode(this.expiresInSeconds) + MiscUtils.combineHash(this.verificationUriComplete, MiscUtils.combineHash(this.userCode, this.ticket.hashCode() * 31, 31), 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "OwwDeviceCode(ticket=" + this.ticket + ", userCode=" + this.userCode
                + ", verificationUriComplete=" + this.verificationUriComplete
                + ", expiresInSeconds=" + this.expiresInSeconds
                + ", pollIntervalSeconds=" + this.pollIntervalSeconds + ")";
    }
}
