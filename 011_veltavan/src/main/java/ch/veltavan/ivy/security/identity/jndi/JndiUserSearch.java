package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.jndi.dircontext.IDirContextAccess;
import ch.veltavan.naming.JndiUtil;

import java.util.List;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Finds the user objects on the LDAP directory server
 * during user synchronization.
 */
class JndiUserSearch
{
  private final IDirContextAccess context;
  private final JndiSecuritySystemConfig config;

  /**
   * Instantiates a new jndi user search.
   * 
   * @param context the opened context to the directory which will be used for user import.
   * @param config the config of the user list to import
   */
  public JndiUserSearch(IDirContextAccess context, JndiSecuritySystemConfig config)
  {
    this.context = context;
    this.config = config;
  }

  /**
   * Reads all specific user attributes for import into the internal database.
   * 
   * @param userName the name of the user for which the attributes should be read
   * @return search results with the user attributes which should be imported into the internal database
   * @throws NamingException if an error occurred during LDAP access
   */
  List<SearchResult> search(String userName) throws NamingException
  {
    Name searchContext = getSearchContextForUserImport(userName);
    String userFilter = getBindingUserFilterForUserImport(userName);
    SearchControls searchControl = new SearchControls();
    searchControl.setSearchScope(getSearchScopeForUserImport());
    searchControl.setReturningAttributes(config.getQueryAttributesForUserImport());
    return context.search(searchContext, userFilter, searchControl);
  }

  /**
   * With a user name attribute, builds "(&(<user filter>)(<attribute>=<escaped user name>))".
   * Parentheses are added around the user filter only where they are missing. Example: filter
   * "objectClass=user", attribute "uid" and user "bob" give "(&(objectClass=user)(uid=bob))".
   * Without an attribute, only the plain user filter is used.
   */
  private String getBindingUserFilterForUserImport(String userName)
  {
    StringBuilder userFilter = new StringBuilder(200);
    String userNameAttributeName = config.getUserNameAttribute();
    if (userNameAttributeName != null)
    {
      userFilter.append("(&");
      String userClassFilter = config.getBindingUserFilter();
      if (!userClassFilter.startsWith("("))
      {
        userFilter.append('(');
      }
      userFilter.append(userClassFilter);
      if (!userClassFilter.endsWith(")"))
      {
        userFilter.append(')');
      }
      userFilter.append('(');
      userFilter.append(userNameAttributeName);
      userFilter.append('=');
      userFilter.append(JndiUtil.escapeFilterAttributeValue(userName));
      userFilter.append(")");
      userFilter.append(")");
      return userFilter.toString();
    }
    else
    {
      return config.getBindingUserFilter();
    }
  }
  
  /**
   * With a valid attribute name, the search starts at the default context. Otherwise the search
   * base is a name built from the user name below the default context.
   */
  private Name getSearchContextForUserImport(String userName) throws NamingException
  {
    LdapName searchContext = config.getJndiConfig().getDefaultContextName();
    String userNameAttributeName = config.getUserNameAttribute();
    if (JndiUtil.isValidJndiAttributeName(userNameAttributeName))
    {
      return searchContext;
    }
    return JndiNamingUtil.buildUserNamingAndDirectoryReferenceName(userName, searchContext);
  }
  
  /**
   * Subtree scope goes with an attribute-based filter. Object scope reads only the entry named by
   * the search base.
   */
  private int getSearchScopeForUserImport()
  {
    String userNameAttributeName = config.getUserNameAttribute();
    if (userNameAttributeName != null)
    {
      return SearchControls.SUBTREE_SCOPE;
    }
    else
    {
      return SearchControls.OBJECT_SCOPE;
    }
  }

}
