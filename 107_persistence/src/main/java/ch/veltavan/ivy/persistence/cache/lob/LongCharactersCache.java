/*
 * Caches character values per key, with the advisor giving the character limit for each value.
 */
package ch.veltavan.ivy.persistence.cache.lob;

import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MBean;

import java.io.Reader;

@MBean(
    value="cache=LongCharacters",
    description="Caches long character (CLOB) data from the system database or CMS.")
public class LongCharactersCache extends AbstractLongValuesCache<LongCharacterCache>
{ 
  
  public LongCharactersCache(ICacheAdvisor<?> advisor, Logger logger, String persistentClassName)
  {
    super(advisor, logger, persistentClassName, "character");
  }
  
  /**
   * If the limit is zero or less, the reader is returned unchanged and nothing is cached, not even
   * null. If the limit is positive, a null reader is stored as a null marker so later lookups hit.
   * Any other reader is wrapped so its characters are collected as the caller reads them.
   */
  public Reader cacheLongCharacter(LongDataKey key, Reader reader)
  {
    int maxCharactersToCache = getAdvisor().shouldCacheLongCharacterData(key);
    if (maxCharactersToCache > 0)
    {
      if (reader != null)
      {
        return new CacheReader(reader, key, maxCharactersToCache, this);
      }
      else
      {
        // NULL caches are only added if character caching is not completely disabled!
        cache(key, new LongCharacterCache(key));
      }
    }
    return reader;
  }
}
