/*
 * Read and search access to a directory, closed via AutoCloseable. Static helpers turn JNDI
 * Attributes into plain value lists and sets of LdapName.
 */
package ch.veltavan.ivy.security.identity.jndi.dircontext;

import ch.veltavan.ivy.security.identity.jndi.JndiNamingUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

public interface IDirContextAccess extends AutoCloseable
{
  List<Object> readJndiAttribute(Name referenceName, String attributeName) throws NamingException;
  Set<LdapName> readJndiAttributeAsNames(Name referenceName, String attributeName) throws NamingException;
  List<SearchResult> search(Name name, String searchFilter, SearchControls searchControls) throws NamingException;

  @Override
  public void close() throws NamingException;


  static Set<LdapName> toNames(Attribute attribute) throws NamingException
  {
    // Null or empty attributes give an immutable empty set. Other inputs give a mutable
    // LinkedHashSet.
    if ((attribute == null) || (attribute.size() == 0))
    {
      return Set.of();
    }
    return toNames(toValues(attribute));
  }


  static Set<LdapName> toNames(List<Object> values) throws NamingException
  {
    // The LinkedHashSet keeps the attribute's value order and drops duplicate names. Values for
    // which parseJndiName returns null are skipped.
    LinkedHashSet<LdapName> names = new LinkedHashSet<>(values.size());
    for (Object value : values)
    {
      LdapName name = JndiNamingUtil.parseJndiName(value.toString());
      if (name != null)
      {
        names.add(name);
      }
    }
    return names;
  }


  static List<Object> toValues(Attribute attribute) throws NamingException
  {
    // A null attribute gives an immutable empty list, whereas a present attribute gives a mutable
    // ArrayList.
    if (attribute == null)
    {
      return List.of();
    }
    ArrayList<Object> values = new ArrayList<>(attribute.size());
    for (int pos = 0; pos < attribute.size(); pos++)
    {
      Object value = attribute.get(pos);
      // Null values are skipped, so the list can be shorter than attribute.size().
      if (value != null)
      {
        values.add(value);
      }
    }
    return values;
  }
}
