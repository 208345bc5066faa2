package ch.veltavan.ivy.security.identity.spi;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The roles of a security context that are mapped to roles (or groups) of its identity provider,
 * i.e. that have an external name.
 */
public class RoleMapping {

  private final Set<RoleIdentity> roles = new LinkedHashSet<>();
  private final Map<String, RoleIdentity> rolesByExternalName = new LinkedHashMap<>();

  private RoleMapping(Iterable<IRole> allRoles) {
    for (IRole role : allRoles) {
      String externalName = role.getExternalName();
      if (externalName != null && !externalName.isBlank()) {
        var identity = new RoleIdentity(role.getName(), externalName);
        roles.add(identity);
        // Where roles share an external name, the first one is found by it.
        rolesByExternalName.putIfAbsent(externalName, identity);
      }
    }
  }

  /**
   * @param securityContext the security context whose roles are read
   * @return the mapping of the roles of the security context
   */
  public static RoleMapping create(ISecurityContext securityContext) {
    return new RoleMapping(securityContext.roles().all());
  }

  /**
   * @return all mapped roles
   */
  public Set<RoleIdentity> all() {
    return Collections.unmodifiableSet(roles);
  }

  /**
   * @param externalName the name of a role (or group) in the identity provider
   * @return the role mapped to it, or null
   */
  public RoleIdentity get(String externalName) {
    return rolesByExternalName.get(externalName);
  }
}
