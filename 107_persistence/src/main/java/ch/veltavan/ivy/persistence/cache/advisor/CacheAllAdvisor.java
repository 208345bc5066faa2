package ch.veltavan.ivy.persistence.cache.advisor;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.ivy.persistence.cache.association.AssociationKey;
import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;
import ch.veltavan.util.Pair;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.util.Collection;
import java.util.List;

/**
 * This Strategy caches ALL objects that are loaded by ivy. <strong>Use it only
 * if you are sure your application uses a very small amount of data!</strong> <br>
 * All cached objects must not have any external references otherwise it could
 * leak. <br>
 * It never invalidates anything by itself; cached objects stay in the cache
 * until they are explicitly removed.
 */
@MBean(value = "strategy=CacheAll", description = "This cache strategy caches every object that is read from the system database or file system.")
public class CacheAllAdvisor<T extends IPersistentObject> implements ICacheAdvisor<T>
{
  /**
   * 32_768 characters. Writable over JMX, so the value can change after init.
   */
  @MAttribute(isWritable=true, description="Long character data that are bigger than this limit (characters) will never be cached.")
  private int maxCharactersToCache = 32_768;

  /**
   * 32_768 bytes, the same number as the character limit.
   */
  @MAttribute(isWritable=true, description="Long binary data that are bigger than this limit (bytes) will never be cached.")
  private int maxBytesToCache = 32_768;
  
  /**
   * Every object and association is cached. Without overriding any invalidate method, the defaults
   * never remove anything.
   */
  @Override
  public boolean shouldCacheObject(T object)
  {
    return true;
  }

  @Override
  public boolean shouldCacheAssociation(Collection<T> objects, AssociationKey associationKey)
  {
    return true;
  }

  @Override
  public int shouldCacheLongBinaryData(LongDataKey key)
  {
    return maxBytesToCache;
  }

  @Override
  public int shouldCacheLongCharacterData(LongDataKey key)
  {
    return maxCharactersToCache;
  }

  @Override
  public void init(String persistentObjectName, List<Pair<String, String>> arguments)
  { 
    // Names match case-insensitively, and a later duplicate overwrites an earlier one. Any int is
    // accepted. A non-numeric value throws NumberFormatException. An unknown name throws and stops
    // processing the remaining arguments.
    for (Pair<String, String> argument : arguments)
    {
      if ("maxCharactersToCache".equalsIgnoreCase(argument.getLeft()))
      {
        maxCharactersToCache = Integer.parseInt(argument.getRight());
      }
      else if ("maxBytesToCache".equalsIgnoreCase(argument.getLeft()))
      {
        maxBytesToCache = Integer.parseInt(argument.getRight());
      }
      else 
      {
        throw new IllegalArgumentException(CacheAllAdvisor.class.getSimpleName()+" does not support argument '"+argument.getLeft()+"'");
      }
    }
  }

}
