package unnamed;

/**
 * Value holder for a device-code login; two instances are equal only when all five fields match.
 */
public final class OwwDeviceCode {
    public final int expiresInSeconds;
    public final int pollIntervalSeconds;
    public final String ticket;
    public final String userCode;
    public final String verificationUriComplete;

    public OwwDeviceCode(String str, String str2, String str3, int i, int i2) {
        this.ticket = str;
        this.userCode = str2;
        this.verificationUriComplete = str3;
        this.expiresInSeconds = i;
        this.pollIntervalSeconds = i2;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OwwDeviceCode) {
                OwwDeviceCode owwDeviceCode = (OwwDeviceCode) obj;
                // Every string field must be non-null, or this comparison throws.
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
        // Folds ticket, userCode, verificationUriComplete, expiresInSeconds and
        // pollIntervalSeconds in that order with multiplier 31, matching the fields equals
        // compares.
        return Integer.hashCode(this.pollIntervalSeconds) + ((Integer.hashCode(this.expiresInSeconds) + MiscUtils.combineHash(this.verificationUriComplete, MiscUtils.combineHash(this.userCode, this.ticket.hashCode() * 31, 31), 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The output includes the ticket and userCode verbatim.
        return "OwwDeviceCode(ticket=" + this.ticket + ", userCode=" + this.userCode
                + ", verificationUriComplete=" + this.verificationUriComplete
                + ", expiresInSeconds=" + this.expiresInSeconds
                + ", pollIntervalSeconds=" + this.pollIntervalSeconds + ")";
    }
}
