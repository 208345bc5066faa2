/*
 * Checks that deleting a session's caches keeps the cache of another session with the same
 * identifier, 17, but a different security context id, 3 against 5. Sessions and contexts are
 * dynamic proxies that answer only the methods named to them, and the injector hands out a new
 * DataCache on each request. Two caches are created, one is deleted, and exactly one must remain.
 */
package ch.veltavan.ivy.data.cache.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class DataCacheManagerTest
{
  @Test
  void destroyedSessionKeepsSameIdSessionOfOtherSecurityContext()
  {
    DataCacheManager manager = new DataCacheManager(null, null, null, null, injector());
    ISession session = session(3, 17);
    manager.getDataCache(session);
    manager.getDataCache(session(5, 17));

    manager.deleteCachesForSession(session);

    assertEquals(1, manager.getDataCaches().size());
  }

  private static DiInjector injector()
  {
    // A no-op invalidator, since the test does not look at cluster invalidation.
    IDataCacheClusterInvalidator invalidator = (cache, group, entry) -> {};
    return new DiInjector(null)
    {
      @Override
      public <T> T getInstance(Class<T> type)
      {
        return type.cast(new DataCache(invalidator, this));
      }
    };
  }

  private static ISession session(long securityContextId, int sessionId)
  {
    ISecurityContext context = proxy(ISecurityContext.class, "getId", securityContextId);
    return proxy(ISession.class, "getSecurityContext", context, "getIdentifier", sessionId);
  }

  /**
   * results alternates method names and return values, so (getId, 3) answers getId with 3. Any
   * other method throws UnsupportedOperationException, which makes any unexpected call by the
   * manager fail the test.
   */
  private static <T> T proxy(Class<T> type, Object... results)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
      for (int i = 0; i < results.length; i += 2)
      {
        if (results[i].equals(method.getName()))
        {
          return results[i + 1];
        }
      }
      throw new UnsupportedOperationException(method.getName());
    }));
  }
}
