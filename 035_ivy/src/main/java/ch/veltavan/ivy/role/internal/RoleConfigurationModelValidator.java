/*
 * Validates one roles file against all role configurations known to the project's manager. Each
 * configuration's resource is first registered as a bidirectional dependency of the result. The
 * file's tree is then walked from its root; each role's identifier is looked up in every other
 * configuration, and an error is recorded when the parent identifiers disagree. Progress is split
 * as 10 units for dependencies and 70 for the tree, and the rest is closed off in `finally`.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.IRoleConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class RoleConfigurationModelValidator extends AbstractIvyValidator
{
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
  {
    SubMonitor progress = MonitorUtil.begin(monitor, "Validate Role Configuration", 100);
    try
    {
      IProjectRoleConfigurationManager projectRoleConfigurationManager = IProjectRoleConfigurationManager.of(event.getProject());
      IRoleConfigurationManager manager = projectRoleConfigurationManager.getRoleConfigurationManager();
      Set<IRoleConfiguration> allRoleConfigurations = manager.getDataModels().getModels();
      // The set also contains the configuration being validated, so its own resource is registered
      // as well.
      addDependency(allRoleConfigurations, result);
      progress.worked(10);
      // Picks the configuration that belongs to the resource named in the event.
      IRoleConfiguration roleConfiguration = manager.getDataModelFor(event.getResource());
      validateRoleConfiguration(roleConfiguration, roleConfiguration.getRootRole(), allRoleConfigurations, result, MonitorUtil.newSub(progress, 70));
    }
    finally
    {
      MonitorUtil.ensureDone(progress);
    }
  }
  
  private Set<IRoleConfiguration> addDependency(Set<IRoleConfiguration> allRoleConfigurations, IvyValidationResult result)
  {
    for (IRoleConfiguration roleConfig : allRoleConfigurations)
    {
      result.addBidirectionalDependency(roleConfig.getResource());
    }
    return allRoleConfigurations;
  }
  
  private void validateRoleConfiguration(
          IRoleConfiguration roleConfig, 
          IRole role, 
          Set<IRoleConfiguration> allRoleConfigurations, 
          IvyValidationResult result,
          IProgressMonitor monitor) throws ResourceDataModelException, CoreException
  {
    SubMonitor progress = MonitorUtil.begin(monitor, "Validate role configuration", 20);
    try
    {
      List<IRole> subRoles = role.getSubRoles();
      // The root is compared too; roots with the same identifier elsewhere also have no parent, so
      // they raise no error.
      List<IRole> otherRoles = findRoleInOtherProjects(roleConfig, role, allRoleConfigurations);
      progress.worked(3);
      // After 3 units, the remaining work is reset to one unit per other-project match plus one
      // per sub role.
      progress.setWorkRemaining(subRoles.size() + otherRoles.size());
      for (IRole otherRole : otherRoles)
      {
        if (hasOtherParentRole(role, otherRole))
        {
          IRole otherParent = otherRole.getParentRole();
          IRole parent = role.getParentRole();
          result.addValidationError("Role ''{0}'' exists in multiple project with a different parent role. Maybe parent role should be ''{1}'' instead of ''{2}''.", new Object[]{role.getIdentifier(),
              otherParent == null ? null : otherParent.getIdentifier(),
              parent == null ? null : parent.getIdentifier()});
          // At most one error per role, even when several other projects disagree. The role's
          // children are still validated afterwards.
          break;
        }
        progress.worked(1);
      }
      for (IRole childRole : subRoles)
      {
        // Each child's recursive pass gets one unit of this role's progress.
        validateRoleConfiguration(roleConfig, childRole, allRoleConfigurations, result, MonitorUtil.newSub(progress, 1));
      }
    }
    finally
    {
      MonitorUtil.ensureDone(progress);
    }
  }

  private List<IRole> findRoleInOtherProjects(IRoleConfiguration roleConfig, IRole role, Set<IRoleConfiguration> allRoleConfigurations)
  {
    List<IRole> rolesInOtherPRojects = new ArrayList<>();
    for (IRoleConfiguration otherRoleConfig : allRoleConfigurations)
    {
      // A configuration's own tree is skipped, so a role never matches itself.
      if (!otherRoleConfig.equals(roleConfig))
      {
        // Only the first match in depth-first pre-order is taken; a later duplicate in the same
        // tree is ignored.
        IRole otherRole = findRole(otherRoleConfig.getRootRole(), role);
        if (otherRole != null)
        {
          rolesInOtherPRojects.add(otherRole);
        }
      }
    }
    return rolesInOtherPRojects;
  }

  /**
   * Depth-first search by identifier; returns null when no node in the subtree matches.
   */
  private IRole findRole(IRole role, IRole findRole)
  {
    if (role.getIdentifier().equals(findRole.getIdentifier()))
    {
      return role;
    }
    for (IRole childRole : role.getSubRoles())
    {
      IRole result = findRole(childRole, findRole);
      if (result != null)
      {
        return result;
      }
    }
    return null;
  }

  /**
   * True when exactly one of the two roles has a parent, or both have parents with different
   * identifiers; two roots give false. Example: B under A here and under C elsewhere gives true.
   */
  private boolean hasOtherParentRole(IRole role, IRole otherRole)
  {
    if ((otherRole.getParentRole() == null && role.getParentRole() != null) ||
        (otherRole.getParentRole() != null && role.getParentRole() == null) ||
        (role.getParentRole() != null && otherRole.getParentRole() != null && !otherRole.getParentRole().getIdentifier().equals(role.getParentRole().getIdentifier())))
    {
      return true;
    }
    return false;
  }
}
