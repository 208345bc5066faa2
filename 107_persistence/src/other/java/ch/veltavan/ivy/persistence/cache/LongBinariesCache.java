/*
 * Caches BLOB data as a management bean: for each key it asks the advisor whether to cache and, if
 * so, wraps the stream so the bytes can be captured as they are read.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.log.Logger;

import com.axonivy.jmx.MBean;

import java.io.InputStream;

@MBean(value = "cache=LongBinaries", description = "Caches long binary (BLOB) data from the system database or CMS.")
class LongBinariesCache extends AbstractLongValuesCache<LongBinaryCache>
{
  LongBinariesCache(ICacheAdvisor<?> advisor, Logger logger, String persistentClassName)
  {
    super(advisor, logger, persistentClassName, "binary");
  }
  
  InputStream cacheLongBinary(LongDataKey key, InputStream is)
  {
    // The advisor returns a byte limit; zero or a negative value means no caching, and the stream
    // is returned unchanged.
    int maxBytesToCache = getAdvisor().shouldCacheLongBinaryData(key);
    if (maxBytesToCache > 0)
    {
      // A null stream is still cached as an entry without data, so a later getInputStream returns
      // null instead of a new database read.
      if (is != null)
      {
        return new CacheInputStream(is, key, maxBytesToCache, this);
      }
      cache(key, new LongBinaryCache(key));
    }
    return is;
  }
}
