/*
 * Indexes the configured role mappings by their external name parsed as an LDAP name, both as a
 * lookup map and as a set of role-name pairs. A role whose external name does not parse is logged
 * and left out of both, so all() and get() see the same roles.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.spi.RoleIdentity;
import ch.veltavan.ivy.security.identity.spi.RoleMapping;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

public class LdapRoleMapping
{
  public record JndiRoleIdentity(RoleIdentity id, LdapName ldapName) {}
  
  private static final Logger LOGGER = Logger.getLogger(LdapRoleMapping.class);
  private final Map<LdapName, RoleIdentity> roleIdentitiesMap = new HashMap<>();
  private final Set<JndiRoleIdentity> identities = new HashSet<>();
  
  public LdapRoleMapping(RoleMapping roleMapping)
  {
    for (RoleIdentity role : roleMapping.all())
    {
      LdapName name = toName(role);
      if (name != null)
      {
        roleIdentitiesMap.put(name, role);
        identities.add(new JndiRoleIdentity(role, name));
      }
    }
  }

  public Set<JndiRoleIdentity> all()
  {
    // The internal set itself is returned, so callers see the roles filled in by the constructor.
    return identities;
  }
  
  public RoleIdentity get(LdapName name)
  {
    // Returns null for a name that has no mapped role, including names whose role was skipped as
    // invalid.
    return roleIdentitiesMap.get(name);
  }

  private static LdapName toName(RoleIdentity role)
  {
    try
    {
      return new LdapName(role.externalName());
    }
    catch (InvalidNameException ex)
    {
      LOGGER.warn("Invalid role mapping '"+role.externalName()+"'. Role can not be synchronized.", ex);
      // Null tells the constructor to skip this role.
      return null;
    }
  }
}
