/*
 * Collects the identifiers of every role configured in the projects of released or deprecated
 * process model versions across all applications of a security context. Each project's root role
 * comes from the role configuration manager, and its tree is walked recursively. A project whose
 * data model cannot be loaded adds nothing.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.ivy.security.IRoleConfigurationDelegator;
import ch.veltavan.ivy.security.ISecurityContext;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoleConfigDelegator implements IRoleConfigurationDelegator
{
  private final IRoleConfigurationManager roleConfigurationManager;

  @Inject
  public RoleConfigDelegator(IRoleConfigurationManager roleConfigurationManager)
  {
    this.roleConfigurationManager = roleConfigurationManager;
  }

  @Override
  public Set<String> getRoleIdsConfiguredIn(ISecurityContext context)
  {
    // Role identifiers repeated across projects are collapsed by the set.
    var roleIds = new HashSet<String>();
    for (IApplication app : IApplicationRepository.of(context).all())
    {
      for (IProcessModelVersion pmv : getRunningPmvs(app))
      {
        roleIds.addAll(getRoleIdsConfiguredIn(pmv.project()));
      }

    }
    return roleIds;
  }

  private List<IProcessModelVersion> getRunningPmvs(IApplication app)
  {
    var activePmvs = new ArrayList<IProcessModelVersion>();
    for (IProcessModel model : app.getProcessModels())
    {
      for (IProcessModelVersion pmv : model.getProcessModelVersions())
      {
        // Only versions in RELEASED or DEPRECATED state are kept; all other states are skipped.
        var runningTaskStates = EnumSet.of(ReleaseState.RELEASED, ReleaseState.DEPRECATED);
        if (runningTaskStates.contains(pmv.getReleaseState()))
        {
          activePmvs.add(pmv);
        }
      }
    }
    return activePmvs;
  }

  /**
   * A ResourceDataModelException while reading the project's roles yields an empty set instead of
   * failing the whole collection.
   */
  public Set<String> getRoleIdsConfiguredIn(Project project)
  {
    try
    {
      IRole role = getRootRoleOf(project);
      return getAllRoleIdsOf(role);
    }
    catch (ResourceDataModelException ex)
    {
      return Set.of();
    }
  }

  private IRole getRootRoleOf(Project project)
  {
    return this.roleConfigurationManager.getProjectDataModelFor(project)
            .getProjectRootRole();
  }

  /**
   * Includes the identifier of the given role itself as well as all of its descendants; a null
   * role gives an empty set.
   */
  private static Set<String> getAllRoleIdsOf(IRole role)
  {
    if (role == null)
    {
      return Set.of();
    }
    var roleIds = new HashSet<String>();
    roleIds.add(role.getIdentifier());
    for (var sub : role.getSubRoles())
    {
      roleIds.addAll(getAllRoleIdsOf(sub));
    }
    return roleIds;
  }

}
