/*
 * Per-project manager for the role configuration stored as a YAML resource, created by and tied to
 * the shared RoleConfigurationManager. It creates or reads RoleConfiguration models over storage,
 * and on initialize it creates and saves a new config/roles model. It also exposes the project's
 * own root role. getAllRootRole builds a detached tree of UnlinkedRole copies that starts from the
 * project's roles and adds the sub-roles of each configuration from getAllDataModels. Any role
 * whose id already sits under a different parent is skipped with a warning.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.RoleUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.List;

public class ProjectRoleConfigurationManager extends AbstractProjectResourceDataModel<IRoleConfiguration>
        implements IProjectRoleConfigurationManager
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProjectRoleConfigurationManager.class);
  private final RoleConfigurationManager roleConfigManager;

  protected ProjectRoleConfigurationManager(RoleConfigurationManager roleConfigManager, ProjectModel project)
  {
    super(roleConfigManager, project);
    this.roleConfigManager = roleConfigManager;
  }

  @Override
  protected IRoleConfiguration createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    return new RoleConfiguration(storage, roleConfigManager);
  }

  @Override
  protected String getResourceFileExtension()
  {
    return ".yaml";
  }

  @Override
  protected IRoleConfiguration readDataModelFor(IDataModelStorage storage)
  {
    RoleConfiguration config = new RoleConfiguration(storage, roleConfigManager);
    // Fills the role list from storage before the model is handed out; createNewDataModel skips
    // this step.
    config.refresh(); // read data from file system
    return config;
  }

  @Override
  public void initialize()
  {
    // Creates the roles model in the project's config folder and saves it immediately; the
    // extension comes from getResourceFileExtension.
    FolderResource configFolder = project().fs().root().folder("config");
    IRoleConfiguration rdm = createNewDataModelFor(configFolder, "roles");
    rdm.save();
  }

  @Override
  public IRole getProjectRootRole()
  {
    // Takes the root of the first model found, or null when the project has none.
    return getDataModels().map(IRoleConfiguration::getRootRole).findAny().orElse(null);
  }

  @Override
  public IRole getAllRootRole()
  {
    IRole projectRootRole = getProjectRootRole();
    if (projectRootRole == null)
    {
      return null;
    }
    // The merged root copies the project's whole tree first, so the project's own placement of a
    // role wins over other configurations.
    var mergedRoot = new UnlinkedRole(null, projectRootRole, true);
    List<IRoleConfiguration> dependentModels = getAllDataModels().toList();
    // For each configuration, its top-level roles are merged below the merged root; their own
    // sub-roles follow through recursion.
    for (IRoleConfiguration config : dependentModels)
    {
      IRole rootRole = config.getRootRole();
      for (IRole projectSubRole : rootRole.getSubRoles())
      {
        mergeRoleIfPossible(mergedRoot, projectSubRole, mergedRoot);
      }
    }
    return mergedRoot;
  }

  /**
   * Searches from the merged root, not from target, for a role with the source id. If there is
   * none, a childless copy is attached under target and the source's children are merged beneath
   * it. If one exists with the same parent id, the children are merged into it. Otherwise a
   * warning is logged and the source subtree is skipped. Example: the tree holds Manager under
   * Everybody and the source has Manager under Staff, so only the warning results.
   */
  private void mergeRoleIfPossible(IRole mergedRoot, IRole source, IRole target)
  {
    String sourceId = source.getIdentifier();
    IRole existingRole = RoleUtil.findChildRole(sourceId, mergedRoot, RoleUtil.ChildSearch.SUB_ROLE);
    if (existingRole == null)
    {
      var unlinkedCopy = new UnlinkedRole(target, source, false);
      target.addSubRole(unlinkedCopy);
      for (IRole sourceSubRole : source.getSubRoles())
      {
        mergeRoleIfPossible(mergedRoot, sourceSubRole, unlinkedCopy);
      }
      return;
    }
    if (existingRole.getParentRole().getIdentifier().equals(source.getParentRole().getIdentifier()))
    {
      for (IRole sourceSubRole : source.getSubRoles())
      {
        mergeRoleIfPossible(mergedRoot, sourceSubRole, existingRole);
      }
    }
    else
    {
      LOGGER.warn("Could not merge role {0} (parent: {1}) because the role already exists with another parent ({2})",
              source.getIdentifier(), source.getParentRole().getIdentifier(),
              existingRole.getParentRole().getIdentifier());
    }
  }

  @Override
  public RoleConfigurationManager getRoleConfigurationManager()
  {
    return roleConfigManager;
  }

}
