/*
 * Keeps the process data models of one project, read from ".p.json" files through the abstract
 * resource-data-model base, and adds two lookup caches, one by identifier and one by path.
 * addProcessToCaches fills both caches and removeFromLookupCaches empties them. The lookups first
 * load the current project's models when they are not yet loaded, then ask the cache, and, if
 * asked to, go on to the managers of the required projects, each queried with the same search
 * limited to its own project. The override-aware path lookup first maps the path through an
 * override manager and then searches in the manager returned for this one.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.lookup.OverridePmvConfigurationRmd;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.util.IvyRuntimeException;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Abstract: the remaining data-model hooks come from subclasses, and processes are kept in one
 * model with no separate edit copy.
 */
@SuppressWarnings("restriction")
public abstract class ProjectProcessMangerRdm
        extends AbstractProjectResourceDataModel<IProcess>
        implements IProjectProcessManager
{
  /**
   * Helper to find processes by identifier
   */
  protected final IdentifierCache identifierCache = new IdentifierCache();

  /**
   * Helper to find processes by path
   */
  protected final Map<String, IProcess> pathCache = new HashMap<>();

  /**
   * Read by findProcessByPathRespectOverrides on the manager it looks up, which need not be this
   * instance.
   */
  private final IProjectOverrideManager projectOverrideManager;

  public ProjectProcessMangerRdm(
          IResourceDataModelProvider<IProjectProcessManager, IProcess> provider,
          IProcessModelVersion pmv,
          IProject project,
          IProjectOverrideManager overrideManager)
  {
    super(provider, pmv, project);
    projectOverrideManager = overrideManager;
  }

  @Override
  protected boolean hasSeparateEditDataModel()
  {
    return false;
  }

  @Override
  protected String getResourceFileExtension()
  {
    return ".p.json";
  }

  @Override
  protected boolean shouldCacheDataModel(IProcess dataModel)
  {
    return true;
  }

  @Override
  public void initialize(Object... initParams) throws ResourceDataModelException
  {
    try
    {
      // Creating the folder with force false throws CoreException when it cannot be created, for
      // instance when it already exists, and that is rethrown as ResourceDataModelException.
      IFolder folder = getProject().getFolder("processes");
      folder.create(false, true, null);
    }
    catch (CoreException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  @Override
  public Set<IProcess> getProcesses()
  {
    return getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }

  @Override
  public Set<IProcess> getProcesses(IContainer container)
  {
    API.checkParameterNotNull(container, "container"); //$NON-NLS-1$
    return getDataModels(container).getModels();
  }

  @Override
  public Set<IProcess> getAllProcesses()
  {
    return getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();
  }

  @Override
  public Set<IProcess> getProcesses(ProcessKind processKind)
  {
    API.checkParameterNotNull(processKind, "processKind");

    // A LinkedHashSet keeps the order in which getProcesses returned the matching processes.
    LinkedHashSet<IProcess> processes = new LinkedHashSet<>();

    for (IProcess process : getProcesses())
    {
      if (process.getKind().equals(processKind))
      {
        processes.add(process);
      }
    }

    return processes;
  }

  @Override
  public Set<IProcess> getAllProcesses(ProcessKind processKind)
  {
    API.checkParameterNotNull(processKind, "processKind");

    LinkedHashSet<IProcess> processes = new LinkedHashSet<>();

    for (IProcess process : getAllProcesses())
    {
      if (process.getKind().equals(processKind))
      {
        processes.add(process);
      }
    }

    return processes;
  }

  @Override
  public int countProcessElements()
  {
    // Sums over the current project only, e.g. two processes with 3 and 5 elements give 8; an
    // empty project gives 0.
    int processElements = 0;
    Set<IProcess> processes = getProcesses();
    for (IProcess process : processes)
    {
      processElements += process.countProcessElements();
    }
    return processElements;
  }

  @Override
  public By<BaseElement> search()
  {
    return search(getProcesses().stream());
  }

  @Override
  public By<BaseElement> search(EnumSet<ProcessKind> kinds)
  {
    // Only processes whose kind is in the given set reach the finder.
    Stream<IProcess> processes = getProcesses().stream()
            .filter(p -> kinds.contains(p.getKind()));
    return search(processes);
  }

  @Override
  public By<BaseElement> searchAll(EnumSet<ProcessKind> kinds)
  {
    Stream<IProcess> processes = getAllProcesses().stream()
            .filter(p -> kinds.contains(p.getKind()));
    return search(processes);
  }

  private By<BaseElement> search(Stream<IProcess> processes)
  {
    // A stream can be consumed once, so every public search call builds a fresh one and a new
    // finder.
    return new By<>(new ProjectElementFinder<>(processes));
  }

  @Override
  public List<IProcess> findProcesses(String identifier)
  {
    // Answers from identifierCache alone and does not load any models first.
    return identifierCache.getAll(identifier);
  }

  @Override
  public IProcess findProcess(String identifier, boolean searchRequiredProjects)
  {
    // Fast path: a cached hit returns without touching the models.
    IProcess process = identifierCache.get(identifier);
    if (process != null)
    {
      return process;
    }

    // Loading the current project's models comes before the second cache lookup.
    if (!areModelsLoaded())
    {
      getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
    }

    process = identifierCache.get(identifier);
    if (process != null)
    {
      return process;
    }

    // The required projects are only searched after the current project gave no match.
    if (searchRequiredProjects)
    {
      if (!areAllModelsLoaded())
      {
        getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
      }

      // The CURRENT_AND_ALL_REQUIRED_PROJECTS scope also lists the current project, and the first
      // manager that finds the identifier wins.
      ReadResult<IProjectResourceDataModel<IProcess>> readResult = getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
      for (IProjectResourceDataModel<IProcess> model : readResult.getModels())
      {
        IProjectProcessManager mgr = (IProjectProcessManager) model;
        // Passing false keeps each related manager to its own project, so the search does not
        // recurse through the required projects again.
        process = mgr.findProcess(identifier, false);
        if (process != null)
        {
          return process;
        }
      }
    }

    return null;
  }

  public void removeOldProcessIdFromCache(String oldIdentifier, IProcess process)
  {
    identifierCache.removeOldId(oldIdentifier, process);
  }

  public void clearIdentifierCache()
  {
    identifierCache.clear();
  }

  @Override
  public IProcess getProcessByPath(String processPath)
  {
    return findProcessByPathInternal(processPath, false);
  }

  @Override
  public IProcess findProcessByPath(String processPath)
  {
    return findProcessByPathInternal(processPath, true);
  }

  @Override
  public IProcess findProcessByPathRespectOverrides(String processPath)
  {
    // The cast requires the looked-up manager to be a ProjectProcessMangerRdm; its override
    // manager and caches are used instead of this instance's.
    ProjectProcessMangerRdm manager = (ProjectProcessMangerRdm)OverridePmvConfigurationRmd.getProjectManager(this);
    try
    {
      // Replaces the requested path with the path from the process override, if the override
      // manager finds one.
      processPath = manager.projectOverrideManager.findOverride(processPath, OverrideType.PROCESS);
    }
    catch (ResourceDataModelException ex)
    {
      // The checked exception is wrapped in an unchecked one because this method declares none.
      throw new RuntimeException("Could not access override configuration", ex);
    }
    return manager.findProcessByPathInternal(processPath, true);
  }

  private IProcess findProcessByPathInternal(String processPath, boolean considerRequiredProjects)
  {
    if (!areModelsLoaded())
    {
      getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
    }

    IProcess process = getProcessByPathFromCache(processPath);
    if (process != null)
    {
      return process;
    }

    // Only consulted when the current project's path cache has no entry for the path.
    if (considerRequiredProjects)
    {
      ReadResult<IProjectResourceDataModel<IProcess>> readResult = getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
      for (IProjectResourceDataModel<IProcess> model : readResult.getModels())
      {
        ProjectProcessMangerRdm mgr = (ProjectProcessMangerRdm) model;
        // false limits each manager to its own cache, so the walk does not recurse.
        process = mgr.findProcessByPathInternal(processPath, false);
        if (process != null)
        {
          return process;
        }
      }
    }

    return null;
  }

  private IProcess getProcessByPathFromCache(String processPath)
  {
    // Every access to pathCache in this class locks the map itself, because a HashMap cannot be
    // read and written at the same time from different threads.
    synchronized (pathCache)
    {
      return pathCache.get(processPath);
    }
  }

  public void addProcessToCaches(IProcess process)
  {
    // Processes whose storage is not a resource go into neither cache.
    if (!process.getStorage().isResource())
    {
      return;
    }
    
    identifierCache.add(process);

    String processPath = process.getPath();
    // A process without a path is still found by identifier but never by path.
    if (processPath != null)
    {
      synchronized (pathCache)
      {
        pathCache.put(processPath, process);
      }
    }
  }

  /**
   * Mirror of addProcessToCaches: it takes the process out of both caches, and a null path leaves
   * the path cache unchanged.
   */
  protected void removeFromLookupCaches(IProcess processToRemove)
  {
    identifierCache.remove(processToRemove);
    String processPath = processToRemove.getPath();
    if (processPath != null)
    {
      synchronized (pathCache)
      {
        pathCache.remove(processPath);
      }
    }
  }

  @Override
  protected void dataModelResourceAdded(IResource dataModelResource)
  {
    super.dataModelResourceAdded(dataModelResource);
    try
    {
      // Reads the model for the new resource straight away, so it is loaded without waiting for a
      // later lookup; the checked failure is wrapped because the overridden method declares none.
      getDataModelFor(dataModelResource);
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }
}
