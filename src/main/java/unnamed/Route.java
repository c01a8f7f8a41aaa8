/*
 * Immutable route made of a connection address, a proxy and a resolved socket address. Equality
 * and hashing cover all three, while toString shows only the socket address.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class Route {
    public final ConnectionAddress address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;

    public Route(ConnectionAddress connectionAddress, Proxy proxy, InetSocketAddress inetSocketAddress) {
        // A null socket address fails here with NullPointerException.
        inetSocketAddress.getClass();
        this.address = connectionAddress;
        this.proxy = proxy;
        this.socketAddress = inetSocketAddress;
    }

    public final boolean equals(Object obj) {
        return obj instanceof Route && ((Route) obj).address.equals(this.address) && ((Route) obj).proxy.equals(this.proxy) && Checks.areEqual(((Route) obj).socketAddress, this.socketAddress);
    }

    public final int hashCode() {
        // Follows the 17-and-31 pattern: ((527 + address) × 31 + proxy) × 31 + socketAddress,
        // where 527 is 17 × 31.
        return this.socketAddress.hashCode() + ((this.proxy.hashCode() + ((this.address.hashCode() + 527) * 31)) * 31);
    }

    public final String toString() {
        return "Route{" + this.socketAddress + "}";
    }
}
