/*
 * Provides user dialogs for the resource data model framework. It builds one project-level dialog
 * manager per process model version from that project's override, process and data class managers.
 * It also decides which folders are dialog folders: the folder must sit under a source folder of a
 * registered view technology. doStart collects those source folders into shared static state,
 * which the static root folder checks read. A separate concurrent map holds external dialogs keyed
 * by id.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@Singleton
@StartAfter({IApplicationConfigurationManager.class, IResourceDataModelProviderManager.class})
public class UserDialogManager extends AbstractResourceDataModelProvider<IProjectUserDialogManager, IProjectUserDialog> implements IUserDialogManager
{
  private final IOverrideManager overrideManager;
  private final IDataClassManager dataClassManager;
  private final IProcessManager processManager;
  private final ViewTechnologyConfigurationRegistry viewTechnologyConfigurationRegistry;
  // Static and filled by doStart, so the root folder checks see the folders of the last started
  // instance.
  private static List<IPath> sourceFolders;
  // Concurrent map, so external dialogs can be added, cleared and read from different threads.
  private final Map<String, IUserDialog> externalDialogs = new ConcurrentHashMap<>();

  @Inject
  public UserDialogManager(IResourceDataModelProviderManager providerManager,
          IDataClassManager dataClassManager,
          IProcessManager processManager,
          IOverrideManager overrideManager,
          ViewTechnologyConfigurationRegistry viewTechnologyConfigurationRegistry)
  {
    super(providerManager, "User Dialog");
    this.processManager = processManager;
    this.dataClassManager = dataClassManager;
    this.overrideManager = overrideManager;
    this.viewTechnologyConfigurationRegistry = viewTechnologyConfigurationRegistry;
  }

  @Override
  protected ProjectUserDialogManager createProjectDataModel(IProcessModelVersion processModelVersion)
          throws ResourceDataModelException
  {
    try
    {
      // Resolves the Eclipse project behind the version and looks up its per-project managers
      // before building the project dialog manager.
      IProject project = IProcessModelVersionInternal.of(processModelVersion).getEclipseProject();
      IProjectOverrideManager projectOverrideManager = overrideManager.getProjectOverrideManager(project);
      IProjectProcessManager projectProcessManager = processManager.getProjectDataModelFor(project);
      IProjectDataClassManager projectDataClassManager = dataClassManager.getProjectDataModelFor(project);
      return new ProjectUserDialogManager(this, processModelVersion, project, projectOverrideManager, projectProcessManager, projectDataClassManager);
    }
    catch (PersistencyException ex)
    {
      // Persistence failures while resolving project managers are rethrown as data model
      // exceptions.
      throw new ResourceDataModelException(ex);
    }
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // Only folders whose first path segment is a dialog root folder qualify; anything else is
    // rejected before any lookup.
    if (resource == null || resource.getType() != IResource.FOLDER || ! hasDialogRootFolder(resource))
    {
      return false;
    }
    if (resource instanceof IFolder folder)
    {
      // A folder named Foo counts at once if it holds FooProcess.p.json; otherwise the existing
      // data model lookup decides.
      String processName = resource.getName() + "Process.p.json";
      IResource process = folder.findMember(processName);
      if (process != null)
      {
        return true;
      }
    }
    try
    {
      if (getDataModelFor(resource) != null)
      {
        return true;
      }
    }
    catch (ResourceDataModelException ex)
    {
      // A failed lookup counts as not a dialog folder instead of passing the exception on.
      return false;
    }
    return false;
  }

  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    return hasDialogRootFolder(folder);
  }

  @Override
  protected void doStart()
  {
    // The base start runs first, then the source folders of all registered view technologies are
    // recorded.
    super.doStart();
    sourceFolders = getSourceFolders();
  }

  private List<IPath> getSourceFolders()
  {
    List<IPath> viewTechSourceFolders = new ArrayList<>();
    for (IViewTechnologyConfiguration viewTech : viewTechnologyConfigurationRegistry.getRegisteredViewTechnologies())
    {
      viewTechSourceFolders.add(viewTech.getSourceFolder());
    }
    // Read-only list with one entry per registered technology, in registry order; duplicates are
    // kept.
    return Collections.unmodifiableList(viewTechSourceFolders);
  }
  @Override
  public void addExternalUserDialogs(IUserDialog... dialogs)
  {
    for (IUserDialog dialog : dialogs)
    {
      // Keyed by id, so a dialog with the id of an earlier one replaces it.
      this.externalDialogs.put(dialog.getId(), dialog);
    }
  }

  @Override
  public void removeAllExternalUserDialogs()
  {
    this.externalDialogs.clear();
  }

  public IUserDialog getExternalUserDialog(String dialogId)
  {
    return this.externalDialogs.get(dialogId);
  }

  public Collection<IUserDialog> getExternalUserDialogs()
  {
    // Returns a live view of the map values, so later adds and clears show through.
    return this.externalDialogs.values();
  }

  public static List<IPath> getDialogRootFolders()
  {
    return sourceFolders;
  }

  public static boolean hasDialogRootFolder(IResource resource)
  {
    // Only the first segment counts: x/a/B is a candidate when x is a source folder; the project
    // itself has no segments and gives false.
    IPath projectRelativePath = resource.getProjectRelativePath();
    if (projectRelativePath.segmentCount() > 0)
    {
      return getDialogRootFolders().contains(new Path(projectRelativePath.segment(0)));
    }
    else
    {
      return false;
    }
  }
}
