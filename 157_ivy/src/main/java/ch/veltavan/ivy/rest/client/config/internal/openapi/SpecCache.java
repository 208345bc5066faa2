/*
 * Caches the RestServiceSpec built from a client jar, keyed by the jar file together with its
 * local timestamp. When the jar changes on disk its timestamp changes, so a new key is built and
 * the spec is loaded again.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.core.resources.IFile;

class SpecCache
{
  /**
   * Static and shared across all projects and threads, so ConcurrentHashMap is used for concurrent
   * lookups.
   */
  private static ConcurrentHashMap<JarKey, RestServiceSpec> CACHE = new ConcurrentHashMap<>();

  static RestServiceSpec computeIfAbsent(IFile jar, Supplier<RestServiceSpec> loader)
  {
    // A missing jar returns null without calling the loader or touching the cache.
    if (!jar.exists())
    {
      return null;
    }
    // If the loader returns null, ConcurrentHashMap stores no entry, so a failed load is retried
    // on the next call.
    return CACHE.computeIfAbsent(new JarKey(jar), f -> loader.get());
  }

  /**
   * Equality and hash use both the file and its timestamp, so the same file with a new timestamp
   * is a different key.
   */
  private static class JarKey
  {
    private final IFile file;
    private final long lastModified;

    public JarKey(IFile file)
    {
      this(file, file.getLocalTimeStamp());
    }

    public JarKey(IFile file, long lastModified)
    {
      this.file = file;
      this.lastModified = lastModified;
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder(3, 17)
              .append(file)
              .append(lastModified)
              .toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (obj == this)
      {
        return true;
      }
      if (obj.getClass() != getClass())
      {
        return false;
      }
      JarKey other = (JarKey) obj;
      return new EqualsBuilder()
              .append(file, other.file)
              .append(lastModified, other.lastModified)
              .isEquals();
    }
  }
}
