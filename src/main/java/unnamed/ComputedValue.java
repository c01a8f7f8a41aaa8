package unnamed;

/**
 * 由 owner 的 extra 根据 key 的值与 context 配置中的 host 计算结果。
 */
public final class ComputedValue extends Computation implements ValueProvider {

    public final KeyedSet owner;

    public final TlsHandshake key;

    public final ConnectionAddress context;

    public ComputedValue(KeyedSet owner, TlsHandshake key, ConnectionAddress context) {
        this.owner = owner;
        this.key = key;
        this.context = context;
    }

    @Override
    public Object get() {
        // Looks up by the key's value and the config host on every call; nothing is cached.
        return owner.extra.selectByName(key.value(), context.url.host);
    }
}
