package unnamed;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes remain while untried proxies are left or failed routes are recorded.
 */
public final class RouteSelector {
   public final ConnectionAddress address;
   public final SessionStore pool;
   public List proxies;
   public List inetSocketAddresses;
   public final ArrayList failedRoutes;
   public int nextProxyIndex;

   public RouteSelector(ConnectionAddress address, SessionStore pool, ActiveCall call) {
      super();

      this.address = address;
      this.pool = pool;
      this.inetSocketAddresses = this.proxies = EmptyValues.LIST;
      this.failedRoutes = new ArrayList<>();
      HttpUrl url = address.url;
      URI uri = url.toUri();
      List list;
      // A URI with no host gets no proxy lookup and connects directly.
      if (uri.getHost() == null) {
         list = ListUtils.listOf(new Proxy[]{Proxy.NO_PROXY});
      } else {
         List<Proxy> selected = address.proxySelector.select(uri);
         // A null or empty selector result also falls back to a direct connection, so the proxy
         // list is never empty.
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
      return this.nextProxyIndex < this.proxies.size() || !this.failedRoutes.isEmpty();
   }
}
