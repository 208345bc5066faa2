/*
 * Serves as the singleton provider of library configurations, built on the resource data model
 * framework, and starts after the provider manager. Each process model version gets a project data
 * model backed by its Eclipse project, and the manager's queries walk all those project models,
 * reading only each project's own configurations. A configuration lives in a project's root
 * pom.xml. On start the base provider runs first, and then every project's configurations are
 * requested so they are built before callers ask for them. A mutable flag, which starts as true
 * only when the engine runs inside the designer, reports whether automatic synchronization is on.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.server.restricted.EngineMode;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class LibraryConfigurationManager
          extends AbstractResourceDataModelProvider<IProjectLibraryConfigurationManager, ILibraryConfiguration>
       implements ILibraryConfigurationManager
{
  private boolean autoSynchronizeEnabled;
  
  @Inject
  public LibraryConfigurationManager(IResourceDataModelProviderManager manager)
  {
    super(manager, "Library Configuration");
    // The flag starts from the engine mode and can be changed later through the setter.
    autoSynchronizeEnabled = EngineMode.isEmbeddedInDesigner();
  }
  
  @Override
  protected ProjectLibraryConfigurationManager createProjectDataModel(IProcessModelVersion processModelVersion) throws ResourceDataModelException
  {
    try
    {
      // The Eclipse project comes from the internal view of the process model version, so that
      // version must have one.
      return new ProjectLibraryConfigurationManager(this,
              processModelVersion,
              IProcessModelVersionInternal.of(processModelVersion).getEclipseProject());
    }
    catch (PersistencyException ex)
    {
      // Persistence failures are rethrown as data model exceptions so callers deal with one
      // exception type.
      throw new ResourceDataModelException(ex);
    }
  }

  @Override
  public List<ILibraryConfiguration> getLibraryConfigurations() throws ResourceDataModelException
  {
    var libraries = new ArrayList<ILibraryConfiguration>();
    // The result is a fresh list and may hold several configurations with the same id from
    // different projects.
    for (var project : getProjectDataModels())
    {
      libraries.addAll(project.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels());
    }
    return libraries;
  }

  /**
   * Called only for its effect: the returned models are dropped, and the calls make every
   * project's configurations available.
   */
  private void loadLibraryConfigurations() throws ResourceDataModelException
  {
    for (var project : getProjectDataModels())
    {
      project.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
    }
  }
  
  @Override
  public List<ILibraryConfiguration> getLibraryConfigurations(ID id) throws ResourceDataModelException
  {
    var libraries = new ArrayList<ILibraryConfiguration>();
    for (var project : getProjectDataModels())
    {
      // Only the id is compared here, so every version of that library in any project is returned.
      for (var library : project.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels())
      {
        if (library.getId().equals(id))
        {
          libraries.add(library);
        }
      }
    }
    return libraries;
  }

  @Override
  public ILibraryConfiguration getLibraryConfiguration(ID id, Version version) throws ResourceDataModelException
  {
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(version, "version");
    // The first match in project iteration order is returned, or null when no project has that id
    // and version.
    for (var project : getProjectDataModels())
    {
      for (var library : project.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels())
      {
        if (library.getId().equals(id) && library.getVersion().equals(version))
        {
          return library;
        }
      }
    }
    return null;
  }

  public ILibraryConfiguration getLibraryConfiguration(IProject project)
  {
    // The models come from a Set, so if a project had several, the one returned is whichever the
    // iterator gives first.
    Set<ILibraryConfiguration> models = getProjectDataModelFor(project).getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
    if (models.isEmpty())
    {
      return null;
    }
    return models.iterator().next();
  }

  public ILibraryConfiguration getLibraryConfiguration(Project project)
  {
    Set<ILibraryConfiguration> models = getProjectDataModelFor(project).getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
    if (models.isEmpty())
    {
      return null;
    }
    return models.iterator().next();
  }

  public boolean isDataModelResource(IResource resource)
  {
    // A resource with no parent cannot be a project-level file.
    if (resource.getParent() == null)
    {
      return false;
    }
    if (resource.getParent().getType() != IResource.PROJECT)
    {
      return false;
    }
    // Only a pom.xml directly in a project's root counts: for a project named p, p/pom.xml
    // matches, while p/sub/pom.xml does not, because its parent is a folder.
    return "pom.xml".equals(resource.getName());
  }

  @Override
  protected void doStart()
  {
    // The base start must finish before loading, because loading walks the project data models it
    // provides.
    super.doStart();
    loadLibraryConfigurations();
  }

  public boolean isAutoSynchronizeEnabled()
  {
    return autoSynchronizeEnabled;
  }

  public void setAutoSynchronizedEnabled(boolean autoSynchronizeEnable)
  {
    autoSynchronizeEnabled = autoSynchronizeEnable;
  }
}
