package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.naming.JndiUtil;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang3.StringUtils;

public class JndiNamingUtil
{
  private final static String LDAP_PROTOCOL = "ldap://";
  private final static String LDAPS_PROTOCOL = "ldaps://";

  /**
   * Blank or null input gives null instead of an exception. Bad syntax throws
   * InvalidNameException.
   */
  static LdapName parseJndiName(String jndiName) throws NamingException
  {
    if (StringUtils.isBlank(jndiName))
    {
      return null;
    }

    return new LdapName(jndiName);
  }

  static Name getJndiName(SearchResult searchResult) throws PersistencyException, NamingException
  {
    String dn = null;
    if (searchResult.isRelative())
    {
      // It's a relative reference
      // return the fixed part concatenated with the search result name
      dn = searchResult.getNameInNamespace();
    }
    else
    {
      // It's an external reference
      String absoluteNameOrUrl = searchResult.getName().trim();
      // The protocol check ignores case. For a URL, the DN is taken from the URL itself rather
      // than from the namespace.
      if (absoluteNameOrUrl.toLowerCase().startsWith(LDAP_PROTOCOL)
              || absoluteNameOrUrl.toLowerCase().startsWith(LDAPS_PROTOCOL))
      {
        // Name is a URL: parse LdapUrl and retrieve the DN
        String path = java.net.URI.create(JndiUtil.fixWrongEncodedLdapUrl(absoluteNameOrUrl)).getPath();
        dn = path == null || path.length() <= 1 ? null : path.substring(1);
      }
      else
      {
        // Name is not a URL and considered as a DN
        dn = searchResult.getNameInNamespace();
      }
    }

    return parseJndiName(dn);
  }

  /**
   * Maps a dotted name ending in the context values to a DN. With context dc=corp,dc=example,
   * "jdoe.sales.corp.example" becomes cn=jdoe,ou=sales,dc=corp,dc=example.
   */
  static Name buildUserNamingAndDirectoryReferenceName(String userName, LdapName defaultContext)
          throws PersistencyException, InvalidNameException
  {
    String suffix = toContextString(defaultContext);
    if (!StringUtils.isEmpty(suffix) && StringUtils.endsWithIgnoreCase(userName, suffix))
    {
      // cut of suffix
      userName = userName.substring(0, userName.length() - suffix.length());
      // A name equal to the suffix leaves nothing for the cn.
      if (StringUtils.isEmpty(userName))
      {
        throw new PersistencyException("Illegal user name format");
      }

      // create user rdn list
      List<Rdn> userNameRdns = new ArrayList<Rdn>(defaultContext.getRdns());

      // query for tokens that are separated by .
      String[] userNameParts = StringUtils.split(userName, '.');
      // Tokens are added from last to first because LdapName lists RDNs from the right. This
      // leaves the first token leftmost, as cn.
      for (int pos = userNameParts.length - 1; pos >= 0; pos--)
      {
        if (pos == 0)
        {
          // First Token is the cn
          userNameRdns.add(new Rdn("cn", userNameParts[pos]));
        }
        else
        {
          // All other tokens are the ou's from the end
          userNameRdns.add(new Rdn("ou", userNameParts[pos]));
        }

      }
      return new LdapName(userNameRdns);
    }
    else
    {
      // Reached when the context is empty or the name lacks the suffix.
      throw new PersistencyException("Illegal user name format");
    }
  }

  private static String toContextString(LdapName defaultContext)
  {
    StringBuilder builder = new StringBuilder();
    // Walks from the leftmost RDN to the rightmost: dc=corp,dc=example gives ".corp.example". An
    // empty context gives "".
    for (int pos = defaultContext.size() - 1; pos >= 0; pos--)
    {
      Rdn rdn = defaultContext.getRdn(pos);
      builder.append('.');
      builder.append(rdn.getValue().toString());
    }
    return builder.toString();
  }
}
