/*
 * Checks the stored directory-security configuration for common mistakes and returns
 * human-readable problem messages. analyze runs inside a transaction from the security system,
 * clears the shared problem list and then runs five independent checks in fixed order. Each check
 * appends messages without stopping the rest. The import context is checked first; later checks
 * that need it re-read it and skip quietly if it cannot be parsed, since that error is already
 * reported.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.naming.JndiProvider;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang3.StringUtils;

public class ConfigurationAnalyzer
{
  private JndiSecuritySystem externalSecuritySystem;
  /**
   * Reused across calls: analyze returns this same list, so a later call clears and refills a list
   * a caller may still hold.
   */
  private List<String> problems = new ArrayList<>();
  
  public ConfigurationAnalyzer(JndiSecuritySystem externalSecuritySystem)
  {
    this.externalSecuritySystem = externalSecuritySystem;
  }
  
  public List<String> analyze()
  {
    // The transaction is supplied by the security system's execute, which also returns the
    // lambda's list.
    return externalSecuritySystem.execute((transaction) -> analyze(transaction));
  }

  private List<String> analyze(IPersistentTransaction transaction)
  {
    // Clears the results of any previous run before the checks append.
    problems.clear();
    
    analyzeImportContext();
    analyzeImportUserOfGroup(transaction);
    analyzeMembersOfGroup(transaction);
    analyzeGroupsOfGroup(transaction);
    analyzeGroupsOfUser(transaction);
    
    return problems;
  }

  private void analyzeImportContext()
  {
    try
    {
      LdapName importContext = externalSecuritySystem.getJndiConfig().getDefaultContextName();
      // An empty context is reported only for Active Directory; other providers accept it.
      if (importContext.isEmpty() && externalSecuritySystem.getJndiConfig().getProvider().equals(JndiProvider.ACTIVE_DIRECTORY))
      {
        problems.add("No ''Import Context'' configured. Please configure an import context. Example: ''dc=corp,dc=example''");
      }
    }
    catch (InvalidNameException ex)
    {
      problems.add(new StringBuilder()//
              .append("Configured ''Import Context'' is not a valid LDAP name. Error: ")//
              .append(ex.getMessage())//
              .append(". Example: ''dc=corp,dc=example''")//
              .toString());
    }
  }

  private void analyzeImportUserOfGroup(IPersistentTransaction transaction)
  {
    Name userGroupToImport;
    try
    {
      // A blank property yields null from parseJndiName, and the check is skipped because nothing
      // is configured.
      userGroupToImport = JndiNamingUtil.parseJndiName(externalSecuritySystem.getConfigurationPropertyValue(transaction,
              "JndiAAA.EveryBodyUserGroupName"));
      if (userGroupToImport == null)
      {
        return;
      }
    }
    catch (NamingException ex)
    {
      problems.add(new StringBuilder()//
              .append("Configured ''Import User of Group'' is not a valid LDAP name. Error: ")//
              .append(ex.getMessage())//
              .append(". Example: ''cn=ivyUsers,cn=groups,dc=corp,dc=example''")//
              .toString());
      return;
    }

    // Null here means the context failed to parse; analyzeImportContext already reported that, so
    // these comparisons are skipped.
    LdapName importContext = getImportContextNameOrNull();
    if (importContext != null)
    {
      // Equal names are reported on their own, and returning skips the suffix check below.
      if (userGroupToImport.equals(importContext))
      {
        problems.add(new StringBuilder()//
                .append("The ''Import User of Group'' and the ''Import Context'' are both equal to ''")//
                .append(importContext)//
                .append("''. An import context should normally be a shorter postfix of the user group to import. Example: user group to import ''cn=ivyUsers,cn=groups,dc=corp,dc=example'' and the import context ''dc=corp,dc=example''")//
                .toString());
        return;
      }

      // LdapName.startsWith compares from the rightmost RDN, so
      // "cn=ivyUsers,cn=groups,dc=corp,dc=example" starts with "dc=corp,dc=example" and passes,
      // while a context of "dc=other" fails.
      if (!userGroupToImport.startsWith(importContext))
      {
        problems.add(new StringBuilder()//
                .append("The ''Import User of Group'' LDAP name ''")//
                .append(userGroupToImport)//
                .append("'' should end with the ''Import Context'' LDAP name ''")//
                .append(importContext)//
                .append("''. Example: user group to import ''cn=ivyUsers,cn=groups,dc=corp,dc=example'' ends with the import context ''dc=corp,dc=example''")//
                .toString());
      }
    }
  }

  /**
   * Swallows the parse error so secondary checks do not report it twice; callers must handle null.
   */
  private LdapName getImportContextNameOrNull()
  {
    try
    {
      return externalSecuritySystem.getJndiConfig().getDefaultContextName();
    }
    catch (InvalidNameException e)
    {
      // only called in secondary checks
    }
    return null;
  }

  private void analyzeMembersOfGroup(IPersistentTransaction transaction)
  {
    String userGroupMemberAttribute = externalSecuritySystem.getConfigurationPropertyValue(transaction,
            "JndiAAA.UserGroupMembersJndiAttribute");
    // Blank covers unset, empty and whitespace-only values.
    if (StringUtils.isBlank(userGroupMemberAttribute))
    {
      problems.add("The ''Members of a Group'' on the ''LDAP Attributes'' tab is not configured. By default this should be set to ''member''");
    }
  }

  private void analyzeGroupsOfGroup(IPersistentTransaction transaction)
  {
    String userGroupMemberOfAttribute = externalSecuritySystem.getConfigurationPropertyValue(transaction,
            "JndiAAA.UserGroupMemberOfJndiAttribute");
    if (StringUtils.isBlank(userGroupMemberOfAttribute))
    {
      problems.add("The ''Groups of a Group'' on the ''LDAP Attributes'' tab is not configured. By default this should be set to ''memberOf''");
    }
  }

  private void analyzeGroupsOfUser(IPersistentTransaction transaction)
  {
    // The user memberOf attribute is required only when user role membership is taken from it;
    // otherwise this check passes.
    if (externalSecuritySystem.getConfigurationPropertyBooleanValue(transaction,
            "JndiAAA.UseUserMemberOfForUserRoleMembership"))
    {
      String userGroupMemberOfAttribute = externalSecuritySystem.getConfigurationPropertyValue(transaction,
              "JndiAAA.UserMemberOfJndiAttribute");
      if (StringUtils.isBlank(userGroupMemberOfAttribute))
      {
        problems.add("The ''Groups of a User'' on the ''LDAP Attributes'' tab is not configured. By default this should be set to ''memberOf''");
      }
    }
  }

}
