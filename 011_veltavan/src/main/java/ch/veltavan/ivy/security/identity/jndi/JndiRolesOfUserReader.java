/*
 * Collects the roles of one user by running against a directory context. Group roles come either
 * from the user's memberOf values, already carried in the search attributes and resolved through
 * the group traverser, or, when memberOf lookup is off, from testing the user's membership in each
 * mapped role's group. Any mapped role whose LDAP name is an ancestor of the user's DN is added in
 * both cases.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.jndi.LdapRoleMapping.JndiRoleIdentity;
import ch.veltavan.ivy.security.identity.jndi.dircontext.IDirContextAccess;
import ch.veltavan.ivy.security.identity.spi.RoleIdentity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;

final class JndiRolesOfUserReader implements IJndiExecutable<Set<RoleIdentity>>{

  private final JndiSecuritySystemConfig config;
  private final LdapName userJndiName;
  private final Set<RoleIdentity> roles = new HashSet<>();
  private final Attributes userAttributes;
  private final LdapRoleMapping roleMapping;

  JndiRolesOfUserReader(LdapName userJndiName, Attributes userAttributes, JndiSecuritySystemConfig config, LdapRoleMapping roleMapping) {
    this.userJndiName = userJndiName;
    this.userAttributes = userAttributes;
    this.config = config;
    this.roleMapping = roleMapping;
  }

  /**
   * Roles gather in the instance field and are returned as an unmodifiable view; a null DN yields
   * an empty set.
   */
  @Override
  public Set<RoleIdentity> execute(IDirContextAccess context) throws NamingException {
    if(userJndiName == null) {
      return Set.of();
    }

    if (config.useUserMemberOfLookupAllowed()) {
      addRolesOfUser(context);
    } else {
      addRolesMappedToUser(context);
    }
    addRolesMappedToOrganisationUnits();
    return Collections.unmodifiableSet(roles);
  }

  private void addRolesMappedToUser(IDirContextAccess context) throws NamingException {
    for (JndiRoleIdentity role : roleMapping.all()) {
      if (isMemberOfRole(role, context)) {
        roles.add(role.id());
      }
    }
  }

  private boolean isMemberOfRole(JndiRoleIdentity role, IDirContextAccess context) throws NamingException {
    var traverser = new JndiGroupMemberTraverser(config, context, roleMapping);
    return traverser.isUserMemberOfGroup(role.ldapName(), userJndiName);
  }

  /**
   * A null memberOf attribute adds no group roles, though organisational-unit roles are still
   * added afterwards.
   */
  private void addRolesOfUser(IDirContextAccess context) throws NamingException {
    String memberOfAttribute = config.getMembershipUserMemberOfGroupAttribute();
    if (memberOfAttribute == null) {
      return;
    }
    JndiGroupMemberTraverser memberTraverser = new JndiGroupMemberTraverser(config, context, roleMapping);
    Set<LdapName> groups = getGroupsOfUser(memberOfAttribute);
    for (LdapName groupName : groups) {
      roles.addAll(memberTraverser.getRolesOfGroup(groupName));
    }
  }

  /**
   * Reads from the attributes already returned with the user entry, so no extra directory request
   * is made here.
   */
  private Set<LdapName> getGroupsOfUser(String memberOfAttribute) throws NamingException {
    Attribute attribute = userAttributes.get(memberOfAttribute);
    return IDirContextAccess.toNames(attribute);
  }

  private void addRolesMappedToOrganisationUnits() {
    roleMapping.all().stream()
            .filter(this::isUserContainedInStructuralNode)
            .forEach(jndiRole -> roles.add(jndiRole.id()));
  }

  /**
   * A role mapped to ou=staff,dc=example,dc=com applies to cn=jdoe,ou=staff,dc=example,dc=com
   * because LdapName.startsWith matches from the rightmost RDN.
   */
  private boolean isUserContainedInStructuralNode(JndiRoleIdentity roleIdentity) {
    return userJndiName.startsWith(roleIdentity.ldapName());
  }
}
