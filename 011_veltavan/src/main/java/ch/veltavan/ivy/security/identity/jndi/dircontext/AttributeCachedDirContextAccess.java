/*
 * Adds per-instance memoization to the two attribute read methods of LazyBindingDirContextAccess.
 * It keeps one map for raw value lists and one for parsed name sets, both keyed by the reference
 * name's string form plus the attribute name. Entries are never removed. Once a pair has been
 * read, later reads return the first result for as long as this object lives, even if the
 * directory has changed.
 */
package ch.veltavan.ivy.security.identity.jndi.dircontext;

import ch.veltavan.ivy.security.identity.jndi.JndiSecuritySystemConfig;
import ch.veltavan.naming.LdapContextProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AttributeCachedDirContextAccess extends LazyBindingDirContextAccess
{
  private final HashMap<Key, CachedAttribute> attributeCache = new HashMap<>();
  private final HashMap<Key, Set<LdapName>> namesCache = new HashMap<>();

  public AttributeCachedDirContextAccess(LdapContextProvider jndiContextProvider, JndiSecuritySystemConfig config, IAttributeReader attributeReader)
  {
    super(jndiContextProvider, config, attributeReader);
  }

  @Override
  public List<Object> readJndiAttribute(Name referenceName, String attributeName) throws NamingException
  {
    Key key = new Key(referenceName.toString(), attributeName);
    // Values are wrapped before caching, so a null list returned by the superclass is still stored
    // and served as a hit. The names cache has no such wrapper, so a null set is fetched again on
    // every call.
    CachedAttribute cachedAttribute = attributeCache.get(key);
    if (cachedAttribute != null)
    {
      // The stored list instance itself is returned, so every caller of the same key shares it.
      return cachedAttribute.values;
    }
    List<Object> values = super.readJndiAttribute(referenceName, attributeName);
    attributeCache.put(key, new CachedAttribute(values));
    return values;
  }

  @Override
  public Set<LdapName> readJndiAttributeAsNames(Name referenceName, String attributeName) throws NamingException
  {
    // Keys use toString(), so two Name objects that print identically share an entry. Spellings
    // that differ only in case or spacing get separate entries.
    Key key = new Key(referenceName.toString(), attributeName);
    Set<LdapName> names = namesCache.get(key);
    if (names != null)
    {
      return names;
    }
    names = super.readJndiAttributeAsNames(referenceName, attributeName);
    namesCache.put(key, names);
    return names;
  }

  /**
   * Value key for both maps. equals and hashCode compare both strings, and a null in either field
   * is allowed.
   */
  private static class Key
  {
    private final String referenceName;
    private final String attributeName;

    public Key(String referenceName, String attributeName)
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
      if (object.getClass() != getClass())
      {
        return false;
      }
      Key otherKey = (Key) object;
      return new EqualsBuilder()
              .append(referenceName, otherKey.referenceName)
              .append(attributeName, otherKey.attributeName)
              .isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder()
              .append(referenceName)
              .append(attributeName)
              .toHashCode();
    }
  }

  private static class CachedAttribute
  {
    private final List<Object> values;

    public CachedAttribute(List<Object> values)
    {
      this.values = values;
    }
  }
}
