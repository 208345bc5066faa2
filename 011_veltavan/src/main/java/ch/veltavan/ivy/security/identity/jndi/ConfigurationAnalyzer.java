/*
 * Checks an LDAP identity configuration for common mistakes and collects a readable message for
 * each one found. analyze clears the problems list and runs the five checks in a fixed order. Each
 * check appends zero or more messages. analyze then returns that same list instance, so a later
 * analyze call also empties a list it returned earlier.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiProvider;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang3.StringUtils;

public class ConfigurationAnalyzer {

  private final JndiSecuritySystemConfig config;
  /**
   * Filled by the check methods during analyze; analyze hands out this field itself, not a copy.
   */
  private final List<String> problems = new ArrayList<>();

  public ConfigurationAnalyzer(JndiSecuritySystemConfig config) {
    this.config = config;
  }

  public List<String> analyze() {
    problems.clear();
    analyzeImportContext();
    analyzeImportUserOfGroup();
    analyzeMembersOfGroup();
    analyzeGroupsOfGroup();
    analyzeGroupsOfUser();
    return problems;
  }

  private void analyzeImportContext() {
    try {
      JndiConfig jndiConfig = config.getJndiConfig();
      LdapName importContext = jndiConfig.getDefaultContextName();
      // A missing import context is reported only for Active Directory, so for other providers an
      // empty context passes; a context that cannot be parsed is caught below and reported
      // instead.
      if (importContext.isEmpty() && jndiConfig.getProvider().equals(JndiProvider.ACTIVE_DIRECTORY)) {
        problems.add("No 'Import Context' configured."
                + " Please configure an import context."
                + " Example: 'dc=acme,dc=example'");
      }
    } catch (InvalidNameException ex) {
      problems.add("Configured 'Import Context' is not a valid LDAP name. Error: "
              + ex.getMessage()
              + ". Example: 'dc=acme,dc=example'");
    }
  }

  private void analyzeImportUserOfGroup() {
    try {
      Name userGroupToImport = config.getBindingImportUsersOfGroup();
      if (userGroupToImport == null) {
        return; //Import user not set is allowed
      }
      // A context that fails to parse yields null here and the comparison is skipped, because
      // analyzeImportContext already reports that error.
      LdapName importContext = getImportContextNameOrNull();
      if (importContext != null) {
        if (userGroupToImport.equals(importContext)) {
          problems.add("The 'Import User of Group' and the 'Import Context' are both equal to '"
                  + importContext
                  + "'. An import context should normally be a shorter postfix of the user group to import."
                  + " Example: user group to import 'cn=ivyUsers,cn=groups,dc=acme,dc=example' and the import context 'dc=acme,dc=example'");
          return;
        }

        // For an LdapName, startsWith compares RDNs counted from the rightmost one, so it tests
        // the tail of the string form: 'cn=ivyUsers,cn=groups,dc=acme,dc=example' starts with
        // 'dc=acme,dc=example' in this sense and passes.
        if (!userGroupToImport.startsWith(importContext)) {
          problems.add("The 'Import User of Group' LDAP name '"
                  + userGroupToImport
                  + "' should end with the 'Import Context' LDAP name '"
                  + importContext
                  + "'."
                  + " Example: user group to import 'cn=ivyUsers,cn=groups,dc=acme,dc=example' ends with the import context 'dc=acme,dc=example'");
          return;
        }
      }
    } catch (NamingException ex) {
      problems.add("Configured 'Import User of Group' is not a valid LDAP name. Error: "
              + ex.getMessage()
              + ". Example: 'cn=ivyUsers,cn=groups,dc=acme,dc=example'");
    }
  }

  /**
   * Returns the parsed import context, or null when it is not a valid LDAP name; an empty name is
   * returned as it is, not as null.
   */
  private LdapName getImportContextNameOrNull() {
    try {
      return config.getJndiConfig().getDefaultContextName();
    } catch (InvalidNameException ex) {
      return null;
    }
  }

  private void analyzeMembersOfGroup() {
    String userGroupMemberAttribute = config.getMembershipUserGroupMembersAttribute();
    // isBlank treats null, empty and whitespace-only values alike as not configured; the same
    // holds for the two checks below.
    if (StringUtils.isBlank(userGroupMemberAttribute)) {
      problems.add("The 'Members of a Group' on the 'LDAP Attributes' tab is not configured. By default this should be set to 'member'");
    }
  }

  private void analyzeGroupsOfGroup() {
    String userGroupMemberOfAttribute = config.getMembershipUserGroupMemberOfGroupAttribute();
    if (StringUtils.isBlank(userGroupMemberOfAttribute)) {
      problems.add("The 'Groups of a Group' on the 'LDAP Attributes' tab is not configured. By default this should be set to 'memberOf'");
    }
  }

  /* Only checked if the user memberOf lookup is allowed. */
  private void analyzeGroupsOfUser() {
    if (config.useUserMemberOfLookupAllowed()) {
      String userGroupMemberOfAttribute = config.getMembershipUserMemberOfGroupAttribute();
      if (StringUtils.isBlank(userGroupMemberOfAttribute)) {
        problems.add("The 'Groups of a User' on the 'LDAP Attributes' tab is not configured. By default this should be set to 'memberOf'");
      }
    }
  }

}
