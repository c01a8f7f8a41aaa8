package unnamed;

/**
 * 由 certificatePinner 的 certificateChainCleaner 根据 handshake 的值与 address 中的 host 计算结果。
 */
public final class ComputedValue extends Computation implements ValueProvider {

    public final CertificatePinner certificatePinner;

    public final TlsHandshake handshake;

    public final ConnectionAddress address;

    public ComputedValue(CertificatePinner certificatePinner, TlsHandshake handshake, ConnectionAddress address) {
        this.certificatePinner = certificatePinner;
        this.handshake = handshake;
        this.address = address;
    }

    @Override
    public Object get() {
        // Looks up by the handshake's value and the address's host on every call; nothing is cached.
        return certificatePinner.certificateChainCleaner.selectByName(handshake.value(), address.url.host);
    }
}
