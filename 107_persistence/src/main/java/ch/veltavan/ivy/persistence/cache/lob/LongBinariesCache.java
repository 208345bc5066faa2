/*
 * Caches binary values per key, with the advisor giving the byte limit for each value.
 */
package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MBean;

import java.io.InputStream;

@MBean(
    value="cache=LongBinaries",
    description="Caches long binary (BLOB) data from the system database or CMS.")
public class LongBinariesCache extends AbstractLongValuesCache<LongBinaryCache>
{
  public LongBinariesCache(ICacheAdvisor<?> advisor, Logger logger, String persistentClassName)
  { 
    super(advisor, logger, persistentClassName, "binary");
  }
  
  /**
   * If the limit is zero or less, the stream is returned untouched and nothing is cached, not even
   * null. If the limit is positive, a null stream is stored as a null marker. Any other stream is
   * wrapped so its bytes are collected while the caller reads it.
   */
  public InputStream cacheLongBinary(LongDataKey key, InputStream is)
  {
    int maxBytesToCache = getAdvisor().shouldCacheLongBinaryData(key);
    if (maxBytesToCache > 0)
    {
      if (is != null)
      {
        return new CacheInputStream(is, key, maxBytesToCache, this);
      }
      else
      {
        // NULL caches are only added if binary caching is not completely disabled!
        cache(key, new LongBinaryCache(key));
      }
    }
    return is;
  }  
}
