/*
 * Converts between distinguished names and dotted user names: it parses DNs, extracts the absolute
 * DN of a search result, builds a DN from a dotted name under a default context and turns a DN
 * back into a dotted name. Both conversions reverse RDN order, so the leftmost RDN becomes the
 * first name part.
 */
package ch.veltavan.ivy.security.identity.jndi;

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
import org.apache.commons.lang3.Strings;

public final class JndiNamingUtil {

  private static final String LDAP_PROTOCOL = "ldap://";
  private static final String LDAPS_PROTOCOL = "ldaps://";

  private JndiNamingUtil() {}
  
  /**
   * Blank input gives null, which callers read as not configured.
   */
  public static LdapName parseJndiName(String jndiName) throws NamingException {
    if(StringUtils.isBlank(jndiName)) {
      return null;
    }
    return new LdapName(jndiName);
  }

  static LdapName getLdapName(SearchResult searchResult) throws NamingException {
    String dn = null;

    if (searchResult.isRelative()) {
      // relative to the base context; the absolute name is determined by getNameInNamespace
      dn = searchResult.getNameInNamespace();
    } else {
      // an absolute name with ldap:// or ldaps:// prefix is an LDAP URL and not only a jndi name
      String absoluteNameOrUrl = searchResult.getName().trim();
      if (absoluteNameOrUrl.toLowerCase().startsWith(LDAP_PROTOCOL) || absoluteNameOrUrl.toLowerCase().startsWith(LDAPS_PROTOCOL)) {
        String path = java.net.URI.create(JndiUtil.fixWrongEncodedLdapUrl(absoluteNameOrUrl)).getPath();
        dn = path == null || path.length() <= 1 ? null : path.substring(1);
      } else {
        dn = searchResult.getNameInNamespace();
      }
    }

    return parseJndiName(dn);
  }

  /**
   * With default context dc=example,dc=com the suffix is .example.com, so jdoe.staff.example.com
   * loses it, leaving jdoe.staff, and becomes cn=jdoe,ou=staff,dc=example,dc=com: the first part
   * is cn, every other part an ou. An empty suffix or empty remainder throws.
   */
  public static Name buildUserNamingAndDirectoryReferenceName(String userName, LdapName defaultContext) throws InvalidNameException {
    String suffix = toContextString(defaultContext);
    if(StringUtils.isEmpty(suffix) || !Strings.CI.endsWith(userName, suffix)) {
      throw new PersistencyException("Illegal user name format");
    }
    userName = userName.substring(0, userName.length() - suffix.length());
    if(StringUtils.isEmpty(userName)) {
      throw new PersistencyException("Illegal user name format");
    }

    List<Rdn> userNameRdns = new ArrayList<>(defaultContext.getRdns());

    String[] userNameParts = StringUtils.split(userName, '.');
    for (int pos = userNameParts.length -1; pos >= 0; pos--) {
      if (pos == 0)
        userNameRdns.add(new Rdn("cn", userNameParts[pos]));
      else {
        userNameRdns.add(new Rdn("ou", userNameParts[pos]));
      }
    }

    return new LdapName(userNameRdns);
  }

  private static String toContextString(LdapName defaultContext) {
    StringBuilder builder = new StringBuilder();
    for (int pos = defaultContext.size() -1; pos >= 0; pos--) {
      Rdn rdn = defaultContext.getRdn(pos);
      builder.append('.');
      builder.append(rdn.getValue().toString());
    }
    return builder.toString();
  }

  /**
   * Walks from the leftmost RDN and keeps only the text after =, skipping blank values, e.g.
   * cn=jdoe,dc=example gives jdoe.example.
   */
  static String toUserName(Name name) {
    StringBuilder userName = new StringBuilder();
    for (int pos = name.size() -1; pos >= 0; pos--) {
      String rdn = name.get(pos);
      rdn =  StringUtils.substringAfter(rdn, "=");
      if(StringUtils.isNotBlank(rdn)) {
        if (userName.length() > 0)
          userName.append('.');
        userName.append(rdn);
      }
    }
    return userName.toString();
  }
  
}
