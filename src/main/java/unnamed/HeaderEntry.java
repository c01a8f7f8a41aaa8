package unnamed;

/**
 * One HPACK header field; size is its table size, 32 bytes more than name and value.
 */
public final class HeaderEntry {
    public static final ByteString namePrefix = SyncProtection.toByteString(":");
    public static final ByteString indexedName = SyncProtection.toByteString(":authority");
    public final ByteString name;
    public final ByteString value;
    public final int size;

    public HeaderEntry(ByteString name, ByteString value) {
        this.name = name;
        this.value = value;
        this.size = name.size() + 32 + value.size();
    }

    public HeaderEntry(String name, String value) {
        this(SyncProtection.toByteString(name), SyncProtection.toByteString(value));
    }
}
