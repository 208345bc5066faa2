/*
 * Manages a project's role configuration as a cached data model kept in an .xml resource, and
 * builds a combined role tree that includes required projects. New models start with a default
 * role, and existing ones are loaded by refreshing from their storage. initialize writes a fresh
 * "roles" file into the project's config folder. getAllRootRole copies the project's root and
 * merges the sub-role trees of the current and all required projects into it by identifier.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectConfigResourceDataModel;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.RoleUtil;
import ch.veltavan.log.Logger;

import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

@SuppressWarnings("restriction")
public class ProjectRoleConfigurationManager extends AbstractProjectConfigResourceDataModel<IRoleConfiguration> implements IProjectRoleConfigurationManager
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProjectRoleConfigurationManager.class);
  private final RoleConfigurationManager roleConfigManager;

  protected ProjectRoleConfigurationManager(RoleConfigurationManager roleConfigManager, IProcessModelVersion pmv, IProject project)
  {
    super(roleConfigManager, pmv, project);
    this.roleConfigManager = roleConfigManager;
  }

  @Override
  protected IRoleConfiguration createNewDataModel(IDataModelStorage storage,
      Object... additionalCreationParameter)
  {
    RoleConfiguration config = new RoleConfiguration(storage, roleConfigManager);
    config.initDefaultRole();
    return config;
  }

  @Override
  protected String getResourceFileExtension()
  {
    return ".xml";
  }

  /**
   * refresh loads the stored content into the new configuration before it is handed out.
   */
  @Override
  protected IRoleConfiguration readDataModelFor(IDataModelStorage storage)
  {
    RoleConfiguration config = new RoleConfiguration(storage, roleConfigManager);
    config.refresh();
    return config;
  }

  /**
   * Every model is cached, whatever its content.
   */
  @Override
  protected boolean shouldCacheDataModel(IRoleConfiguration dataModel)
  {
    return true;
  }

  @Override
  public Set<IRoleConfiguration> getRoleModels()
  {
    return getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }

  @Override
  public void initialize(Object... initParams)
  {
    IFolder configFolder = getProject().getFolder("config");
    IRoleConfiguration rdm = createNewDataModelFor(configFolder, "roles");
    rdm.save();
  }

  /**
   * Uses the first model found for the current project, or null if there is none; with several
   * models, the set's iteration order decides which one is used.
   */
  @Override
  public IRole getProjectRootRole()
  {
    Set<IRoleConfiguration> models = getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
    return models.isEmpty() ? null : models.iterator().next().getRootRole();
  }

  @Override
  public IRole getAllRootRole()
  {
    IRole projectRootRole = getProjectRootRole();
    if (projectRootRole == null)
    {
      return null;
    }
    // Merged roles are attached to this UnlinkedRole copy of the project root rather than to the
    // project root itself.
    IRole mergedRoot = new UnlinkedRole(null, projectRootRole, true);

    Set<IRoleConfiguration> models = getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();
    for (IRoleConfiguration config : models)
    {
      for (IRole projectSubRole : config.getRootRole().getSubRoles())
      {
        mergeRoleIfPossible(mergedRoot, projectSubRole, mergedRoot);
      }
    }
    return mergedRoot;
  }

  /**
   * Looks up source's identifier anywhere in the merged tree. If it is absent, an unlinked copy is
   * added under target and source's children are merged under that copy. If it is present under a
   * parent with the same identifier, only the children are merged into the existing role.
   * Otherwise a warning is logged and the whole subtree is skipped. For example, B under A merges
   * into an existing B under A, but is dropped if the existing B sits under C.
   */
  private void mergeRoleIfPossible(IRole mergedRoot, IRole source, IRole target)
  {
	  String sourceId = source.getIdentifier();
	  IRole existingRole = RoleUtil.findChildRole(sourceId, mergedRoot, RoleUtil.ChildSearch.SUB_ROLE);
	  if (existingRole == null)
	  {
		  IRole unlinkedCopy = new UnlinkedRole(target, source, false);
		  target.addSubRole(unlinkedCopy);
		  for (IRole sourceSubRole : source.getSubRoles())
		  {
			  mergeRoleIfPossible(mergedRoot, sourceSubRole, unlinkedCopy);
		  }
	  }
	  else if (existingRole.getParentRole().getIdentifier()
			  .equals(source.getParentRole().getIdentifier()))
	  {
		  for (IRole sourceSubRole : source.getSubRoles())
		  {
			  mergeRoleIfPossible(mergedRoot, sourceSubRole, existingRole);
		  }
	  }
	  else
	  {
		  LOGGER.warn("Could not merge role {0} (parent: {1}) because the role already exists with another parent ({2})",
				  source.getIdentifier(), source.getParentRole().getIdentifier(), existingRole.getParentRole().getIdentifier());
	  }
  }

  @Override
  public RoleConfigurationManager getRoleConfigurationManager()
  {
    return roleConfigManager;
  }

}
