/*
 * Wraps the lazily bound directory access with a per-instance map that remembers every attribute
 * fetched by readJndiAttribute under its entry name and attribute name. Search, write and modify
 * go straight to the directory and do not touch or clear the cache, so a later read of a changed
 * attribute still returns the value fetched first.
 */
package ch.veltavan.ivy.security.internal.jndi.dircontext;

import ch.veltavan.ivy.security.internal.jndi.JndiSecuritySystem;
import ch.veltavan.naming.JndiConfig;

import java.util.HashMap;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * {@link IDirContextAccess} which <b>caches</b> only all on {@link #readJndiAttribute(Name, String) }
 * fetched {@link Attribute attributes} since open. After a read from cache,
 * we NEVER check the validity of that attribute from the JNDI/LDAP. Be aware of this
 * caching after you modify your directory.
 *
 */
public class AttributeCachedDirContextAccess extends LazyBindingDirContextAccess
      implements IDirContextAccess
{
  /**
   * Lives as long as this access object; entries are never evicted or removed.
   */
  private final HashMap<Key, CachedAttribute> cache = new HashMap<>();

  public AttributeCachedDirContextAccess(JndiConfig jndiConfig, JndiSecuritySystem securitySystem)
  {
    super(jndiConfig, securitySystem);
  }
  
  @Override
  public Attribute readJndiAttribute(Name referenceName, String attributeName) throws NamingException
  {
    // Equality follows Name.equals and String.equals, so the same entry requested with a different
    // attribute name spelling gets its own entry.
    Key key = new Key(referenceName, attributeName);
    CachedAttribute cachedAttribute = cache.get(key);
    if (cachedAttribute != null)
    {
      // Can return a cached null, which means the attribute was absent at the first read; the
      // directory is not asked again.
      return cachedAttribute.attribute;
    }
    
    // If the superclass throws, nothing is stored and the next call queries the directory again.
    Attribute attribute = super.readJndiAttribute(referenceName, attributeName);
    cache.put(key, new CachedAttribute(attribute));
    return attribute;
  }

  private static class Key
  {
    private final String attributeName;
    private final Name referenceName;

    public Key(Name referenceName, String attributeName)
    {
      this.referenceName = referenceName;
      this.attributeName = attributeName;
    }

    @Override
    public boolean equals(Object object)
    {
      if (this == object)
      {
        return true;
      }
      if (object == null)
      {
        return false;
      }
      if (!(object instanceof Key))
      {
        return false;
      }
      
      Key otherKey = (Key) object;
      return new EqualsBuilder().
              append(referenceName, otherKey.referenceName).
              append(attributeName, otherKey.attributeName).
              isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder().
              append(referenceName).
              append(attributeName).
              toHashCode();
    }
  }

  /**
   * The wrapper lets a null attribute be cached: cache.get returns null only for keys never looked
   * up, while a stored absent attribute comes back as a non-null wrapper.
   */
  private static class CachedAttribute
  {
    private final Attribute attribute;

    public CachedAttribute(Attribute attribute)
    {
      this.attribute = attribute;
    }
  }
}
