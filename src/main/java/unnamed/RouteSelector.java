/*
 * Lists the routes a connection to one address can try. The constructor picks the proxies once:
 * the selector's choice, or a single direct connection when the URI has no host or the selector
 * gives nothing. Each next() call turns the next proxy into routes, each with a concrete or
 * unresolved socket address. Once the proxies are used up, it hands back the routes kept in
 * failedRoutes and empties that list.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class RouteSelector {
   public final ConnectionAddress address;
   public final SessionStore pool;
   public List proxies;
   public List inetSocketAddresses;
   public final ArrayList failedRoutes;
   /**
    * Position of the first proxy in proxies that next() has not used yet.
    */
   public int nextProxyIndex;

   public RouteSelector(ConnectionAddress address, SessionStore pool, ActiveCall call) {
      super();

      this.address = address;
      this.pool = pool;
      // Both lists start empty so they are never null, even before the proxies are chosen below.
      this.inetSocketAddresses = this.proxies = EmptyValues.LIST;
      this.failedRoutes = new ArrayList<>();
      HttpUrl url = address.url;
      URI uri = url.toUri();
      List list;
      if (uri.getHost() == null) {
         list = ListUtils.listOf(new Proxy[]{Proxy.NO_PROXY});
      } else {
         List<Proxy> selected = address.proxySelector.select(uri);
         if (selected != null && !selected.isEmpty()) {
            list = ListUtils.toList(selected);
         } else {
            list = ListUtils.listOf(new Proxy[]{Proxy.NO_PROXY});
         }
      }

      this.proxies = list;
      this.nextProxyIndex = 0;
   }

   public final boolean hasNextRoute() {
      // True while proxies remain or earlier failed routes wait to be tried again.
      return this.nextProxyIndex < this.proxies.size() || !this.failedRoutes.isEmpty();
   }

   /**
    * The routes through the next proxy that has any; when every proxy is used up, the routes that
    * failed before. Host names, IP literals included, are looked up through the address's DNS.
    */
   public final List next() throws IOException {
      if (!hasNextRoute()) {
         throw new NoSuchElementException();
      }
      ArrayList routes = new ArrayList();
      // Each proxy either adds at least one route or throws, so one call uses one proxy while any
      // remain.
      while (this.nextProxyIndex < this.proxies.size() && routes.isEmpty()) {
         Proxy proxy = (Proxy) this.proxies.get(this.nextProxyIndex++);
         String host;
         int port;
         // Direct and SOCKS connections name the origin server; an HTTP proxy names the proxy's
         // own host and port.
         if (proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.SOCKS) {
            host = this.address.url.host;
            port = this.address.url.port;
         } else {
            InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
            host = proxyAddress.getHostString();
            port = proxyAddress.getPort();
         }
         // Port 0 or 70000, for example, throws before any lookup.
         if (port < 1 || port > 65535) {
            throw new SocketException("No route to " + host + ":" + port + "; port is out of range");
         }
         if (proxy.type() == Proxy.Type.SOCKS) {
            // SOCKS routes keep the host unresolved, so the proxy looks up the name and no DNS
            // query happens here.
            routes.add(new Route(this.address, proxy, InetSocketAddress.createUnresolved(host, port)));
         } else {
            List<InetAddress> found = this.address.dns.lookup(host);
            if (found.isEmpty()) {
               throw new UnknownHostException("DNS returned no addresses for " + host);
            }
            for (InetAddress inetAddress : found) {
               // One route per address the lookup found, all on the same port.
               routes.add(new Route(this.address, proxy, new InetSocketAddress(inetAddress, port)));
            }
         }
      }
      if (routes.isEmpty()) {
         routes.addAll(this.failedRoutes);
         this.failedRoutes.clear();
      }
      return routes;
   }
}
