package unnamed;

import java.lang.reflect.Method;

/**
 * The TLS extension methods of a provider's socket class, found by reflection; a class without
 * them throws NoSuchMethodException.
 */
public class ReflectiveBase {
    public final Class<?> sslSocketClass;
    public final Method setUseSessionTickets;
    public final Method setHostname;
    public final Method getAlpnSelectedProtocol;
    public final Method setAlpnProtocols;

    public ReflectiveBase(Class<?> sslSocketClass) throws NoSuchMethodException {
        this.sslSocketClass = sslSocketClass;
        this.setUseSessionTickets = sslSocketClass.getDeclaredMethod("setUseSessionTickets", Boolean.TYPE);
        this.setHostname = sslSocketClass.getMethod("setHostname", String.class);
        this.getAlpnSelectedProtocol = sslSocketClass.getMethod("getAlpnSelectedProtocol");
        this.setAlpnProtocols = sslSocketClass.getMethod("setAlpnProtocols", byte[].class);
    }
}
