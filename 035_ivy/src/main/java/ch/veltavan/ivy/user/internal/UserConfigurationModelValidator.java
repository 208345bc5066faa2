/*
 * Validates a project's user configuration and reports warnings into the validation result. It
 * first ties the result to other resources: role configurations of this and all required projects
 * get a one-way dependency, and every user configuration gets a bidirectional one. Then each user
 * of the validated resource is checked for a username also used in another configuration and for
 * roles missing from the project's role tree. Of the 100 progress units, 10 cover setup and 70
 * cover the user checks.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.IUserConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class UserConfigurationModelValidator extends AbstractIvyValidator
{

  /*
   * (non-Javadoc)
   * @see ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator#validate(ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent, ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult, org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result,
          IProgressMonitor monitor) throws Exception
  {
    SubMonitor progress = MonitorUtil.begin(monitor, "Validate User Configuration", 100);
    try
    {
      IUserConfigurationManager manager = IUserConfigurationManager.instance();
      // All user configurations the manager returns, not only this project's, so duplicate names
      // are found across projects.
      Set<IUserConfiguration> allUserConfigurations = manager.getDataModels().getModels();

      IProjectRoleConfigurationManager projectRoleConfigManager = IRoleConfigurationManager.instance().getProjectDataModelFor(event.getProject());
      IRole rootRole = projectRoleConfigManager.getAllRootRole();
      addRoleDependency(result, projectRoleConfigManager);
      addUserDependency(result, allUserConfigurations);
      progress.worked(10);

      validateUser(event, manager, allUserConfigurations, rootRole, result, progress.newChild(70));
    }
    finally
    {
      progress.done();
    }
  }

  private void validateUser(IvyValidationEvent event, IUserConfigurationManager manager,
          Set<IUserConfiguration> userModels, IRole rootRole, IvyValidationResult result,
          SubMonitor progress) throws ResourceDataModelException
  {
    IResource resource = event.getResource();
    // The 10 units set here are replaced right below by one unit per user, so progress advances
    // evenly for each user.
    progress = MonitorUtil.begin(progress, "Validate Users", 10);
    List<IUser> usersOfOtherProjects = getUsersOfOtherProjects(resource, userModels);
    
    Set<IUser> usersOfThisProject = manager.getDataModelFor(resource).getUsers();
    progress.setWorkRemaining(usersOfThisProject.size());
    for (IUser user : usersOfThisProject)
    {
      // Names are compared exactly, without trimming. If "anna" exists in two projects, each
      // project warns when its own configuration is validated.
      if (checkUserExists(usersOfOtherProjects, user))
      {
        result.addValidationWarning("User ''{0}'' is defined more than once. This can lead to misbehaviour because only one user is available during the simulation.",
                user.getUsername());
      }
      for (String role : user.getRoles())
      {
        // A role counts as defined only if its identifier appears somewhere in the tree under the
        // all-root role of this project's role configuration.
        if(!checkRoleExists(rootRole, role))
        {
          result.addValidationWarning("User ''{0}'' is configured to have role ''{1}'' which is not defined.", user.getUsername(), role);
        }
      }
      progress.worked(1);
    }
  }

  private List<IUser> getUsersOfOtherProjects(IResource resource, Set<IUserConfiguration> userModels)
  {
    List<IUser> allUsers = new ArrayList<>();
    for(IUserConfiguration userConfiguration:userModels)
    {
      // The configuration being validated is skipped by comparing its resource with the event's,
      // so a user never matches itself.
      if(!userConfiguration.getResource().equals(resource))
      {
        allUsers.addAll(userConfiguration.getUsers());
      }
    }
    return allUsers;
  }

  private boolean checkRoleExists(IRole lookupRole, String searchedRole)
  {
    // Depth-first search: the role itself is checked first, then each sub-role recursively,
    // stopping at the first match.
    if(lookupRole.getIdentifier().equals(searchedRole))
    {
      return true;
    }
    for(IRole childRole:lookupRole.getSubRoles())
    {
      if(checkRoleExists(childRole, searchedRole))
      {
        return true;
      }
    }
    return false;
  }

  private boolean checkUserExists(List<IUser> lookupUser, IUser searchedUser)
  {
    for(IUser listUser:lookupUser)
    {
      // Linear scan, so the duplicate check costs the number of users times the number of users in
      // other configurations.
      if(listUser.getUsername().equals(searchedUser.getUsername()))
      {
        return true;
      }
    }
    return false;
  }

  private void addUserDependency(IvyValidationResult result,
          Set<IUserConfiguration> allUserConfigurations)
  {
    for(IUserConfiguration userConfiguration : allUserConfigurations)
    {
      result.addBidirectionalDependency(userConfiguration.getResource());
    }
  }

  private void addRoleDependency(IvyValidationResult ivyValidationResult, IProjectRoleConfigurationManager
          projectRoleConfigManager)
  {
    ReadResult<IRoleConfiguration> allRoleConfigs = projectRoleConfigManager.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
    Set<IRoleConfiguration> roleConfigurations = allRoleConfigs.getModels();
    for(IRoleConfiguration roleConfiguration:roleConfigurations)
    {
      // One-way dependency on the role files, while user configurations get bidirectional links in
      // addUserDependency.
      ivyValidationResult.addDependency(roleConfiguration.getResource());
    }
  }

}
