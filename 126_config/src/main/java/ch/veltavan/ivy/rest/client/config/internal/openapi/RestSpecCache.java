/*
 * Caches parsed REST service specs in one process-wide concurrent map. The key is the client id
 * plus the jar's last-modified time in epoch milliseconds. Rewriting a jar gives a new timestamp
 * and therefore a new key, so the spec is loaded again. The class only adds entries and never
 * removes them, so keys for older timestamps stay in the map.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.util.io.resource.FileResource;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RestSpecCache {

  private static ConcurrentHashMap<JarKey, RestServiceSpec> CACHE = new ConcurrentHashMap<>();

  public static RestServiceSpec computeIfAbsent(UUID clientId, FileResource jar,
          Supplier<RestServiceSpec> loader) {
    // A missing jar gets the timestamp 0. All lookups for that client then share one entry until a
    // jar file appears and its real timestamp yields a new key.
    long lastModified = 0;
    if (jar.exists()) {
      lastModified = jar.lastModifiedTime().toEpochMilli();
    }
    return computeIfAbsent(clientId, lastModified, loader);
  }

  public static RestServiceSpec computeIfAbsent(UUID clientId, long lastModified,
          Supplier<RestServiceSpec> loader) {
    // ConcurrentHashMap runs the loader at most once per key and does so atomically. Concurrent
    // callers for the same key wait and receive the same spec. If the loader returns null, nothing
    // is stored and null is returned.
    return CACHE.computeIfAbsent(new JarKey(clientId, lastModified), f -> loader.get());
  }

  /**
   * Value key that combines client id and timestamp. equals and hashCode cover both fields, so the
   * same client with a different timestamp is a separate entry.
   */
  private static class JarKey {
    private final UUID clientId;
    private final long lastModified;

    public JarKey(UUID clientId, long lastModified) {
      super();
      this.clientId = clientId;
      this.lastModified = lastModified;
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder(3, 17)
              .append(clientId)
              .append(lastModified)
              .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      if (obj.getClass() != getClass()) {
        return false;
      }
      final JarKey other = (JarKey) obj;
      return new EqualsBuilder()
              .append(this.clientId, other.clientId)
              .append(this.lastModified, other.lastModified)
              .isEquals();
    }

  }
}
