/*
 * Records the outcome for each role in one deployment: whether it was created, changed, already
 * matching, or had differing members. Each outcome is kept in an insertion-ordered set that holds
 * a role at most once. Marking a role as changed or as differing also removes it from the matching
 * set, so it is not later reported as up to date.
 */
package ch.veltavan.ivy.role.deploy.impl;

import ch.veltavan.ivy.role.internal.model.Role;

import java.util.Collection;
import java.util.LinkedHashSet;

public class RoleDeployStatistic
{
  private final Collection<Role> createdRoles = new LinkedHashSet<>();
  private final Collection<Role> updatedRoles = new LinkedHashSet<>();
  private final Collection<Role> upToDateRoles = new LinkedHashSet<>();
  private final Collection<Role> notUpToDateRoles = new LinkedHashSet<>();

  public void addCreated(Role role)
  {
    createdRoles.add(role);
  }

  public Collection<Role> getCreatedRoles()
  {
    return createdRoles;
  }

  public void addUpdated(Role roleName)
  {
    updatedRoles.add(roleName);
    upToDateRoles.remove(roleName);
  }

  public void addUpToDate(Role roleName)
  {
    upToDateRoles.add(roleName);
  }

  public Collection<Role> getUpToDateRoles()
  {
    return upToDateRoles;
  }

  public void addNotUpToDate(Role role)
  {
    notUpToDateRoles.add(role);
    upToDateRoles.remove(role);
  }

  /**
   * Returns a new set with the changed roles first and the matching roles after them, so callers
   * can modify it without affecting these records.
   */
  public Collection<Role> getNotCreatedRoles()
  {
    Collection<Role> notCreatedRoles = new LinkedHashSet<>(updatedRoles);
    notCreatedRoles.addAll(upToDateRoles);
    return notCreatedRoles;
  }

  /**
   * Returns a new set with the union of all four outcomes; a role recorded under more than one
   * outcome appears once, at its first position.
   */
  public Collection<Role> getAllRoles()
  {
    Collection<Role> allRoles = new LinkedHashSet<>(createdRoles);
    allRoles.addAll(updatedRoles);
    allRoles.addAll(upToDateRoles);
    allRoles.addAll(notUpToDateRoles);
    return allRoles;
  }

}
