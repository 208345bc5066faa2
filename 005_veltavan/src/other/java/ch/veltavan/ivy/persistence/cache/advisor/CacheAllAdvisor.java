/*
 * Cache policy that accepts every object and association and returns fixed size limits for long
 * character and binary data. Both limits default to 32768 and can be set through init arguments or
 * changed at runtime as writable JMX attributes. It offers no invalidation of its own.
 */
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

@MBean(value="strategy=CacheAll", description="This cache strategy caches every object that is read from the system database or file system.")
public class CacheAllAdvisor<T extends IPersistentObject> implements ICacheAdvisor<T>
{
  /**
   * 1024*32 = 32768 characters.
   */
  @MAttribute(isWritable=true, description="Long character data that are bigger than this limit (characters) will never be cached.")
  private int maxCharactersToCache = 1024*32;
  @MAttribute(isWritable=true, description="Long binary data that are bigger than this limit (bytes) will never be cached.")
  private int maxBytesToCache =  1024*32;
  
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
    // The returned number is the configured byte limit, not a yes/no answer.
    return maxBytesToCache;
  }

  @Override
  public int shouldCacheLongCharacterData(LongDataKey key)
  {
    return maxCharactersToCache;
  }

  @SuppressWarnings("unused") 
  @Override
  public void init(String persistentObjectName, List<Pair<String, String>> arguments)
  {
    // Argument names are matched case-insensitively, and values go through Integer.parseInt, so a
    // non-numeric value throws NumberFormatException. An unknown name throws
    // IllegalArgumentException, and any arguments applied before it stay set.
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
        throw new IllegalArgumentException("CacheAllAdvisor does not support argument '"+argument.getLeft()+"'");
      }
    }
  }
}
