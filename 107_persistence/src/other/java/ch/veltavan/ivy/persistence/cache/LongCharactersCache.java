/*
 * Caches CLOB data as a management bean: for each key it asks the advisor for a character limit
 * and, if caching is allowed, wraps the reader so the characters are captured as they are read.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.log.Logger;

import com.axonivy.jmx.MBean;

import java.io.Reader;

@MBean(value = "cache=LongCharacters", description = "Caches long character (CLOB) data from the system database or CMS.")
class LongCharactersCache extends AbstractLongValuesCache<LongCharacterCache>
{
  LongCharactersCache(ICacheAdvisor<?> advisor, Logger logger, String persistentClassName)
  {
    super(advisor, logger, persistentClassName, "character");
  }
  
  Reader cacheLongCharacter(LongDataKey key, Reader reader)
  {
    // A limit of zero or less disables caching for this key, and the reader is returned as given.
    int maxCharactersToCache = getAdvisor().shouldCacheLongCharacterData(key);
    if (maxCharactersToCache > 0)
    {
      // A non-null reader is wrapped with the limit; a null reader is stored as an entry without
      // data, so getReader later returns null.
      if (reader != null)
      {
        return new CacheReader(reader, key, maxCharactersToCache, this);
      }
      cache(key, new LongCharacterCache(key));
    }
    return reader;
  }
}
