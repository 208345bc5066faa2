/*
 * Records the outcome of one role deployment run in four insertion-ordered sets: created, updated,
 * up to date and not up to date. Each role appears once per set, in the order the tree was walked.
 * Marking a role updated or not up to date removes it from the up-to-date set, so a role first
 * found unchanged and later changed by member sync is reported only as changed.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.role.IRole;

import java.util.Collection;
import java.util.LinkedHashSet;

public class RoleDeployStatistic
{
  private Collection<IRole> createdRoles;
  private Collection<IRole> updatedRoles;
  private Collection<IRole> upToDateRoles;
  private Collection<IRole> notUpToDateRoles;
  
  public RoleDeployStatistic()
  {
    createdRoles = new LinkedHashSet<>();
    updatedRoles = new LinkedHashSet<>();
    upToDateRoles = new LinkedHashSet<>();
    notUpToDateRoles = new LinkedHashSet<>();
  }
  
  public void addCreated(IRole role)
  {
    createdRoles.add(role);
  }
  
  public Collection<IRole> getCreatedRoles()
  {
    return createdRoles;
  }
  
  public void addUpdated(IRole role)
  {
    updatedRoles.add(role);
    upToDateRoles.remove(role);
  }
  
  public Collection<IRole> getUpdatedRoles()
  {
    return updatedRoles;
  }
  
  public void addUpToDate(IRole role)
  {
    upToDateRoles.add(role);
  }
  
  public Collection<IRole> getUpToDateRoles()
  {
    return upToDateRoles;
  }
  
  public void addNotUpToDate(IRole role)
  {
    notUpToDateRoles.add(role);
    upToDateRoles.remove(role);
  }
  
  /**
   * Returns a fresh union with created roles first; callers may change it without touching the
   * statistic, unlike the single-set getters, which hand out the live sets.
   */
  public Collection<IRole> getModifiedRoles()
  {
    Collection<IRole> notCreatedRoles = new LinkedHashSet<>();
    notCreatedRoles.addAll(createdRoles);
    notCreatedRoles.addAll(updatedRoles);
    return notCreatedRoles;
  }
  
  public Collection<IRole> getNotCreatedRoles()
  {
    Collection<IRole> notCreatedRoles = new LinkedHashSet<>();
    notCreatedRoles.addAll(updatedRoles);
    notCreatedRoles.addAll(upToDateRoles);
    return notCreatedRoles;
  }
  
  public Collection<IRole> getAllRoles()
  {
    Collection<IRole> allRoles = new LinkedHashSet<>();
    allRoles.addAll(createdRoles);
    allRoles.addAll(updatedRoles);
    allRoles.addAll(upToDateRoles);
    allRoles.addAll(notUpToDateRoles);
    return allRoles;
  }
}
