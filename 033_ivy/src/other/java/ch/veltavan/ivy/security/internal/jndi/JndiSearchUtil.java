/*
 * Reads every user entry below a directory context with a subtree search, using the user filter
 * from the security system's configuration. When the configured page size is positive, it uses
 * LDAP paged results and repeats the search with the server's cookie until no cookie comes back.
 * All pages go into one list that is returned whole. The LDAP context is opened from the JNDI
 * configuration on each call and closed in a finally block, even when the search fails.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.naming.JndiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("restriction")
public class JndiSearchUtil
{
  public static List<SearchResult> readUsersFromDefaultContext(JndiSecuritySystem externalSecuritySystem,
          String[] returningAttributes, IPersistentTransaction transaction)
          throws PersistencyException, NamingException, IOException
  {
    // Looks up the configured default context and runs the same search rooted there.
    Name defaultContext = externalSecuritySystem.getDefaultContextName(transaction);
    return readUsersFromContext(defaultContext, returningAttributes, externalSecuritySystem, transaction);
  }
  
  public static List<SearchResult> readUsersFromContext(Name searchContext,
          String[] returningAttributes, JndiSecuritySystem externalSecuritySystem,
          IPersistentTransaction transaction)
          throws NamingException, IOException
  {
    ArrayList<SearchResult> results = new ArrayList<>();
    SearchControls searchControl = new SearchControls();
    // Searches the base entry and every level below it.
    searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
    // Limits the attributes fetched per entry; in JNDI, null asks for all attributes and an empty
    // array for none.
    searchControl.setReturningAttributes(returningAttributes);
    LdapContext ldapContext = null;
    try
    {
      ldapContext = JndiUtil.openLdapContext(externalSecuritySystem.getJndiConfig(transaction));
      
      String userFilter = getUserFilter(externalSecuritySystem, transaction);

      int jndiPageSize = externalSecuritySystem.getConfigurationPropertyIntValue(transaction, "JndiAAA.PageSize");
      // A page size of zero or less sets no paging control, so the loop below runs exactly once.
      if (jndiPageSize > 0)
      {
        // CRITICAL makes the server refuse the search if it cannot page, instead of ignoring the
        // control.
        ldapContext.setRequestControls(new Control[] { new PagedResultsControl(jndiPageSize, Control.CRITICAL) });
      }

      // Starts as null so that an unpaged search ends after one pass.
      byte[] cookie = null;
      do
      {
        NamingEnumeration<SearchResult> ne = ldapContext.search(searchContext, userFilter, searchControl);
        try
        {
          while (ne.hasMoreElements())
          {
            results.add(ne.nextElement());
          }
        }
        finally
        {
          // The enumeration is closed before the response controls are read and before the next
          // page is requested.
          JndiUtil.close(ne); 
        }
       
        if (jndiPageSize > 0)
        {
          // Takes the first response control as the paged-results response. Example: page size 500
          // and 1200 matches give pages of 500, 500 and 200; the third response has no cookie, so
          // the loop stops after three searches.
          cookie = ((PagedResultsResponseControl)ldapContext.getResponseControls()[0]).getCookie();
          if (cookie != null)
          {
            // request next page
            ldapContext.setRequestControls(new Control[] { new PagedResultsControl(jndiPageSize, cookie, Control.CRITICAL) }); 
          }
        }
      } while (cookie != null);

      return results;
    }
    finally
    {
      // Closes the context on success and on every exception thrown above.
      JndiUtil.close(ldapContext);
    }
  }

  public static String getUserFilter(JndiSecuritySystem externalSecuritySystem,
          IPersistentTransaction transaction)
  {
    // An unset or empty stored filter falls back to the property's default value. A
    // whitespace-only filter counts as set here, unlike the isBlank check in JndiRole.
    String propertyValue = externalSecuritySystem.getConfigurationPropertyValue(transaction, "JndiAAA.JndiUserFilter");
    if (StringUtils.isEmpty(propertyValue))
    {
      propertyValue = externalSecuritySystem.getConfigurationProperty("JndiAAA.JndiUserFilter").getDefaultValue();
    }
    return propertyValue;
  }
}
