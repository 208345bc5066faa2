/*
 * Collects, breadth-first, every role reachable from one role through child roles and role
 * members, returning them in the order first found; containingAndMySelf adds the starting role to
 * that result.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.IRole;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class RoleResolver {

  private final IRole role;

  public RoleResolver(IRole role) {
    this.role = role;
  }

  public Set<IRole> containingAndMySelf() {
    Set<IRole> roles = containing();
    roles.add(role);
    return roles;
  }

  public Set<IRole> containing() {
    Set<IRole> allContainingRoles = new LinkedHashSet<>();
    LinkedList<IRole> rolesToTraverse = new LinkedList<IRole>();
    addContainingRoles(role, rolesToTraverse);
    while (!rolesToTraverse.isEmpty()) {
      IRole nextRole = rolesToTraverse.poll();
      // The result set doubles as the visited marker, so a role reached twice, or through a cycle,
      // is expanded only once and the loop ends.
      if (allContainingRoles.add(nextRole)) {
        addContainingRoles(nextRole,rolesToTraverse);
      }
    }
    return allContainingRoles;
  }

  private static void addContainingRoles(IRole role, Collection<IRole> roles) {
    roles.addAll(role.getChildRoles());
    roles.addAll(role.getRoleMembers());
  }

}
