/*
 * Gives one project access to its override definitions and resolves overrides across that project
 * and the projects it requires. The definitions live in the project's config folder. They are read
 * through OverrideDefinitions.refresh, and new ones are created only when no file exists yet.
 * Lookups check this project first and then each required project.
 */
package ch.veltavan.ivy.override.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.IOverrideConfigManager;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectConfigResourceDataModel;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class ProjectOverrideManager extends AbstractProjectConfigResourceDataModel<IOverrideDefinitions>
        implements IProjectOverrideManager
{
  private final OverrideManager overrideManager;

  ProjectOverrideManager(OverrideManager overrideManager, IProcessModelVersion pmv, IProject project)
  {
    super(overrideManager, pmv, project);
    this.overrideManager = overrideManager;
  }

  @Override
  protected String getResourceFileExtension()
  {
    return ".any";
  }

  @Override
  protected IOverrideDefinitions createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters)
  {
    // Creating over an existing file throws, so initialize cannot overwrite a project's existing
    // overrides.
    if (storage.exists())
    {
      throw new ResourceDataModelException("Project override configuration exists already.");
    }
    return new OverrideDefinitions(storage, overrideManager);
  }

  @Override
  protected IOverrideDefinitions readDataModelFor(IDataModelStorage storage)
  {
    var os = new OverrideDefinitions(storage, overrideManager);
    // Refreshing right away loads the file content, or leaves the model empty when the file is
    // missing.
    os.refresh();
    return os;
  }

  @Override
  public void initialize(Object... args)
  {
    IFolder configFolder = getProject().getFolder("config");
    // Creates the definitions named overrides in the project's config folder and saves them at
    // once so they are written to storage.
    IOverrideDefinitions rdm = createNewDataModelFor(configFolder, "overrides");
    rdm.save();
  }

  @Override
  public String findOverride(String componentId, OverrideType type)
  {
    var override = getOverrideDefinitions().getOverride(componentId, type);
    // getOverride returns the input itself when there is no override, so a different value means
    // an override was found. The first project to give one wins, checking this project first and
    // then its required projects.
    if (!componentId.equals(override))
    {
      return override;
    }
    for (var requiredManager : requiredManagers())
    {
      // The cast expects every related model to be a ProjectOverrideManager; any other kind would
      // throw ClassCastException.
      ProjectOverrideManager projManager = (ProjectOverrideManager) requiredManager;
      override = projManager.getOverrideDefinitions().getOverride(componentId, type);
      if (!componentId.equals(override))
      {
        return override;
      }
    }
    return componentId;
  }

  @Override
  public IOverrideDefinitions getOverrideDefinitions()
  {
    return getDataModelFor(getProject().getFolder("config").getFile(IOverrideConfigManager.FILE));
  }

  @Override
  public Set<ComponentOverride> findAllOverrides()
  {
    // getOverrides builds a new set, so adding the required projects' overrides to it leaves the
    // definitions unchanged. Duplicates collapse according to ComponentOverride's equals.
    Set<ComponentOverride> allOverrides = getOverrideDefinitions().getOverrides();
    for (var requiredManager : requiredManagers())
    {
      var projManager = (ProjectOverrideManager) requiredManager;
      allOverrides.addAll(projManager.getOverrideDefinitions().getOverrides());
    }
    return allOverrides;
  }

  @Override
  public boolean isOverriding(String componentId, OverrideType type)
  {
    // Scans the overrides of this project and all required projects, matching the type by identity
    // and the replacement identifier exactly. The full set is rebuilt on each call.
    for (ComponentOverride override : findAllOverrides())
    {
      if (override.type() == type && override.replacementIdentifier().equals(componentId))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the override managers of the projects this project requires, directly or indirectly
   */
  private List<IProjectResourceDataModel<IOverrideDefinitions>> requiredManagers()
  {
    // The scope includes this project itself; callers have handled it already.
    return getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS)
            .getModels().stream()
            .filter(model -> model != this)
            .toList();
  }
}
