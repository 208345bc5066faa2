/*
 * Reads role data of a project through IProjectRoleConfigurationManager. It flattens the role tree
 * into a list of identifiers, and it finds the resources of those data models whose root role
 * contains a given role name. Every call asks the manager anew, and nothing is cached.
 */
package ch.veltavan.ivy.process.config.event.start.protect;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class ProjectRolesConfigurator
{
  private static final Logger LOGGER = Logger.getLogger(ProjectRolesConfigurator.class);

  private final ProjectModel project;

  public ProjectRolesConfigurator(ProjectModel project)
  {
    this.project = project;
  }

  /**
   * Returns identifiers in depth-first pre-order. Example: a root R with sub roles A (child A1)
   * and B gives [R, A, A1, B]. The list is empty when there is no root role. On
   * ResourceDataModelException a warning is logged and the list gathered up to the failure is
   * returned.
   */
  public List<String> getProjectRoles()
  {
    var allRoles = new ArrayList<String>();
    try
    {
      var rootRole = IProjectRoleConfigurationManager.of(project).getAllRootRole();
      if (rootRole == null)
      {
        return allRoles;
      }
      allRoles.add(rootRole.getIdentifier());
      addSubRoles(allRoles, rootRole);
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.warn("Error getting project roles", ex);
    }
    return allRoles;
  }

  /**
   * Recursive: each sub role is added before its own descendants, so parents always precede
   * children in the list.
   */
  private static void addSubRoles(List<String> allRoles, IRole rootRole)
  {
    rootRole.getSubRoles().forEach(subRole -> {
      allRoles.add(subRole.getIdentifier());
      addSubRoles(allRoles, subRole);
    });
  }

  /**
   * A data model is kept when exists(roleName) holds on its root role. The resources come back in
   * the order the manager's stream yields the models.
   */
  public List<Resource> resources(String roleName)
  {
    return IProjectRoleConfigurationManager.of(project)
            .getAllDataModels()
            .filter(m -> m.getRootRole().exists(roleName))
            .map(IResourceDataModel::resource)
            .toList();
  }
}
