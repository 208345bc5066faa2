/*
 * Collects the directory entries of all users to synchronize, choosing one of two strategies from
 * the configuration read once in the constructor. When an import group is set and either traversal
 * is chosen or the user-side membership lookup is not allowed, it walks the group's members with
 * JndiGroupMemberTraverser and reads each member entry on its own. Otherwise it runs one subtree
 * search under the default context, with a filter that may add a membership condition. Both paths
 * run inside jndiContext.executeJndi.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.jndi.dircontext.IDirContextAccess;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Reads all users from an LDAP server required for in memory comparison
 * and synchronization (pull).
 */
@SuppressWarnings("restriction")
public class JndiUserReader
{
  private final Logger LOGGER = Logger.getLogger(JndiUserReader.class);
  private final LdapName groupToImport;
  private final IJndiSecuritySystemConstants.NestedGroupLookup nestedGroupsLookup;
  private final JndiSecuritySystemConfig jndiConfig;
  private final JndiContext jndiContext;
  private final LdapRoleMapping roleMapping;

  public JndiUserReader(JndiSecuritySystemConfig jndiConfig, JndiContext jndiContext, LdapRoleMapping roleMapping) throws NamingException
  {
    this.jndiConfig = jndiConfig;
    this.jndiContext = jndiContext;
    this.groupToImport = jndiConfig.getBindingImportUsersOfGroup();
    this.nestedGroupsLookup = jndiConfig.getNestedGroupsLookup();
    this.roleMapping = roleMapping;
  }

  public List<SearchResult> searchAllUsersToUpdate(String[] returningAttributes) throws NamingException
  {
    var userMemberOfLookupAllowed = jndiConfig.useUserMemberOfLookupAllowed();
    // Traversal is only possible with an import group; without one, readUsers searches with the
    // plain user filter.
    if (groupToImport != null &&
        (nestedGroupsLookup == IJndiSecuritySystemConstants.NestedGroupLookup.TRAVERSE || !userMemberOfLookupAllowed))
    {
      return jndiContext.executeJndi(context -> readUserTraversed(context, returningAttributes));
    }
    return readUsers(returningAttributes);
  }

  private List<SearchResult> readUserTraversed(IDirContextAccess context, String[] returningAttributes) throws NamingException
  {
    var results = new ArrayList<SearchResult>();
    
    var traverser = new JndiGroupMemberTraverser(jndiConfig, context, roleMapping);
    // Member names come back as full names, and each one is then read directly.
    Set<LdapName> userReferenceNames = traverser.getMembersOfGroup(groupToImport);
    
    String userFilter = jndiConfig.getBindingUserFilter();
    SearchControls searchControl = new SearchControls();
    // Object scope checks only the member entry itself against the user filter, so a member that
    // is not a user yields no result and is left out.
    searchControl.setSearchScope(SearchControls.OBJECT_SCOPE);
    searchControl.setReturningAttributes(returningAttributes);
    for (Name userReferenceName : userReferenceNames)
    {
      List<SearchResult> names = null;
      try
      {
        names = context.search(userReferenceName, userFilter, searchControl);
        addNameToResult(names, results, userReferenceName);
      }
      catch (NamingException ex)
      {
        LOGGER.error("Could not read user '"+ userReferenceName +"' of import group '"+groupToImport+"' (ignore user for import into security system)", ex);
      }
    }
    
    return results;
  }
  
  private List<SearchResult> readUsers(String[] returningAttributes) throws NamingException
  {
    Name defaultContext = jndiConfig.getJndiConfig().getDefaultContextName();
    SearchControls searchControl = new SearchControls();
    searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
    searchControl.setReturningAttributes(returningAttributes);
    return jndiContext.executeJndi(dirContext -> 
    {
      // Subtree scope finds matching users anywhere below the default context.
      return dirContext.search(defaultContext, createUserFilter(), searchControl);
    });
  }

  private String createUserFilter()
  {
    String userFilter = jndiConfig.getBindingUserFilter();
    // Without an import group the configured filter is used unchanged.
    if (groupToImport == null)
    {
      return userFilter;
    }
    String memberOf = jndiConfig.getMembershipUserMemberOfGroupAttribute();
    // For the MATCHING_RULE lookup this rule is placed between attribute and value as an
    // extensible match; other lookups use a plain equality test.
    String matchingRuleFilter = (nestedGroupsLookup == IJndiSecuritySystemConstants.NestedGroupLookup.MATCHING_RULE) ? ":1.2.840.113556.1.4.1941:": "";

    String escapedGroup = JndiUtil.escapeFilterAttributeValue(groupToImport.toString());
    // Example: filter "objectClass=user", attribute "memberOf", group "cn=Staff,dc=x" gives
    // "(&(objectClass=user)(memberOf=cn=Staff,dc=x))", with the group value escaped for filter
    // syntax.
    return "(&("+userFilter+")("+memberOf+matchingRuleFilter+"="+escapedGroup+"))";
  }
  
  private static void addNameToResult(List<SearchResult> names, List<SearchResult> results, Name userReferenceName)
  {
    // Every result of one member search is rewritten before it is added, so all collected results
    // carry the member's full name.
    results.addAll(names.stream().map(result -> addNameToResult(result, userReferenceName)).collect(Collectors.toList()));
  }
  
  private static SearchResult addNameToResult(SearchResult result, Name userReferenceName)
  {
    // An object-scope result's name is relative to the searched entry, so it is replaced by the
    // full member name and marked absolute.
    result.setName(userReferenceName.toString());
    result.setRelative(false);
    return result;
  }
}
