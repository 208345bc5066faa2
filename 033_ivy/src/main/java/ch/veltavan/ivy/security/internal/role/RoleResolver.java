package ch.veltavan.ivy.security.internal.role;

import ch.veltavan.ivy.security.IRole;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Walks child roles and role members breadth-first, starting from one role.
 */
public class RoleResolver {

  private final IRole role;

  public RoleResolver(IRole role) {
    this.role = role;
  }

  /**
   * Resolves all roles that contain the current role, plus the role itself.
   * <p>
   * The returned roles are unique and contain no duplicates.
   *
   * @return distinct set of the roles returned by {@link #containing()}, with the {@code this} role
   *         added at the end.
   */
  public Set<IRole> containingAndMySelf() {
    var roles = containing();
    // If a cycle already added this role, it keeps its earlier position instead of moving to the
    // end.
    roles.add(role);
    return roles;
  }

  /**
   * Resolves all roles that contain the current role.
   *
   * <p>
   * The returned roles are unique and contain no duplicates.
   *
   * @return distinct set in order of resolution from parent to child roles.
   */
  public Set<IRole> containing() {
    // The LinkedHashSet keeps the order in which roles are found. Because add returns false for a
    // role already seen, cycles terminate.
    Set<IRole> allContainingRoles = new LinkedHashSet<>();
    LinkedList<IRole> rolesToTraverse = new LinkedList<>();

    addContainingRoles(role, rolesToTraverse);

    while (!rolesToTraverse.isEmpty()) {
      IRole nextRole = rolesToTraverse.poll();
      if (allContainingRoles.add(nextRole)) {
        addContainingRoles(nextRole, rolesToTraverse);
      }
    }
    return allContainingRoles;
  }

  private static void addContainingRoles(IRole role, Collection<IRole> roles) {
    roles.addAll(role.getChildRoles());
    roles.addAll(role.getRoleMembers());
  }
}
