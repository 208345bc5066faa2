/*
 * Manages the processes of one project that are stored as ".p.json" resources. New processes are
 * built as component modules on this manager's ZFacade and then wrapped as data models, while
 * existing ones are read from storage and refreshed. Both paths feed an identifier cache and a
 * path cache, which are kept in step when resources are added or removed and when the cache is
 * cleared. Lookups by identifier or path try this project first, optionally after applying an
 * override, and then ask the managers of required projects. Module changes reported by the facade
 * are mapped back to their processes and marked as changed.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeListener;
import ch.veltavan.ivy.lookup.ConfigurationCaseScopeRdm;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideAdvisor;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.ivy.process.init.ModuleInitializer;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManagerZ;
import ch.veltavan.ivy.process.rdm.IZProcessInternas;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator.ProcessCreationParameters;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Create IProcesses for all existing *.p.json resources
 *
 */
public class ProjectProcessManager extends AbstractProjectResourceDataModel<IProcess> implements IProjectProcessManager, IProjectProcessManagerZ
{
  /**
   * Turns facade module change events into setChanged calls; the constructor registers it only in
   * designer or dev mode, so in other modes setChanged is not reached through it.
   */
  private final ZFacadeListener myListener = new ProcessChangeListener(this::setChanged);

  /**
   * Owned by this manager: new modules are built on it, and the contents of removed or cleared
   * processes are deleted from it.
   */
  private final ZFacade fZFacade;

  /**
   * Several processes can share an identifier, which is why findProcesses returns a list.
   */
  private final IdentifierCache fIdentifierCache = new IdentifierCache();
  /**
   * Maps a process path to its process; every access in this class synchronizes on the map itself.
   */
  private final Map<String, IProcess> fPathCache = new HashMap<>();
  /**
   * Consulted only by findProcessByPathInternal, and only when overriding is considered.
   */
  private final IProjectOverrideManager fProjectOverrideManager;

  public ProjectProcessManager(
          IResourceDataModelProvider<IProjectProcessManager, IProcess> provider,
          IProcessModelVersion processModelVersion,
          IProject project,
          IProjectOverrideManager projectOverrideManager)
  {
    super(provider, processModelVersion, project);
    fZFacade = new ZFacade();

    // Whether the change listener is attached depends on the application's security context.
    ISecurityContext securityContext = processModelVersion.getApplication().getSecurityContext();
    if (ISecurityContextInternal.isEmbeddedInDesignerOrDevMode(securityContext))
    {
      fZFacade.addListener(myListener);
    }
    fProjectOverrideManager = projectOverrideManager;
  }

  @Override
  public ZFacade getZFacade()
  {
    return fZFacade;
  }

  @Override
  public ISymbolResolver getSymbolResolver()
  {
    // The cast assumes the provider is a ProcessManager and fails with a ClassCastException
    // otherwise.
    return ((ProcessManager) getProvider()).getSymbolResolver();
  }

  @Override
  public IProcess createNewDataModelFor(IContainer container, String identifier, Object... additionalCreationParameters) throws ResourceDataModelException
  {
    // The extra parameters are positional: [0] is the ProcessKind, [1] the data class name and [2]
    // the default-content Boolean. Fewer than three give an ArrayIndexOutOfBoundsException, and
    // wrong types give a ClassCastException.
    ProcessCreationParameters createParameters =
            ProcessCreator.create(container.getProject(), identifier)
                    .kind((ProcessKind) additionalCreationParameters[0])
                    .dataClassName((String) additionalCreationParameters[1])
                    .createDefaultContent((Boolean) additionalCreationParameters[2])
                    .toCreator()
                    .getCreateParameters();

    // The module is built first, then createProcess hands it to the base class as the single extra
    // parameter that createNewDataModel insists on.
    ComponentModule module = createInitializedModule(createParameters);
    return createProcess(container, module);
  }

  private ComponentModule createInitializedModule(ProcessCreationParameters createParameters)
  {
    return create(getZFacade(), createParameters).toModule();
  }

  /**
   * Copies name, data class, web service namespace, creation mappings, default-content flag and
   * kind into a ModuleInitializer builder, which the caller finishes with toModule.
   */
  private static ModuleInitializer.Builder create(ZFacade zFacade, ProcessCreationParameters processParams)
  {
    return ModuleInitializer.create(zFacade, processParams.getName(), processParams.getDataClassName())
            .wsNamespace(processParams.getWebServiceNamespace())
            .creationMappings(processParams.getProcessCreationMappings())
            .createDefaultContent(processParams.getCreateDefaultContent())
            .kind(processParams.getKind());
  }

  @Override
  protected IProcess createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    // Only one form is accepted: exactly one extra parameter that is a ComponentModule. A null
    // array, any other count or any other type falls through to the IllegalArgumentException
    // below.
    if(additionalCreationParameter!=null
        && additionalCreationParameter.length==1
        && additionalCreationParameter[0] instanceof ComponentModule)
    {
      ComponentModule module = (ComponentModule) additionalCreationParameter[0];
      // Existing storage is never overwritten; the data model for it has to be read instead.
      if (storage.exists())
      {
        throw new ResourceDataModelException("Process exists already");
      }
      Process process = new Process(storage, (ProcessManager) getProvider(), module);
      // Cached at once so that identifier and path lookups see the new process without a reload;
      // non-resource storage is skipped by addProcessToCaches.
      addProcessToCaches(process);
      return process;
    }
    throw new IllegalArgumentException("Expected a single creation parameter with an instance of type "+ComponentModule.class.getName());
  }

  protected String getResourceFileExtension()
  {
    return ".p.json";
  }

  @Override
  protected IProcess readDataModelFor(IDataModelStorage storage)
  {
    // Unlike the create path, no module is passed in. The process is refreshed before caching,
    // because addProcessToCaches reads its path.
    Process process = new Process(storage, (ProcessManager) getProvider());
    process.refresh();
    addProcessToCaches(process);
    return process;
  }

  @Override
  protected boolean shouldCacheDataModel(IProcess dataModel)
  {
    // Returning true lets the base class cache every process it creates or reads.
    return true;
  }

  public void initialize(Object... initParams) throws ResourceDataModelException
  {
    try
    {
      // Creates the project's "processes" folder with force false and local true. Any
      // CoreException from Eclipse is rethrown wrapped in a ResourceDataModelException.
      IFolder folder = getProject().getFolder("processes");
      folder.create(false, true, null);
    }
    catch (CoreException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  /**
   * Modules with no process, or whose process is not a Process, are filtered out. distinct marks a
   * process only once even if several changed modules resolve to it.
   */
  protected void setChanged(Set<ComponentModule> modules)
  {
    modules.stream()
            .map(this::getProcessOf)
            .filter(Process.class::isInstance)
            .map(Process.class::cast)
            .distinct()
            .forEach(p -> p.setChanged(p));
  }


  protected boolean hasSeparateEditDataModel()
  {
    // No separate edit data model is kept for processes.
    return false;
  }

  @Override
  public Set<IProcess> getProcesses()
  {
    // Covers this project only; getAllProcesses also includes all required projects.
    return getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }

  @Override
  public Set<IProcess> getProcesses(IContainer container)
  {
    API.checkParameterNotNull(container, "container");
    return this.getDataModels(container).getModels();
  }

  @Override
  public Set<IProcess> getAllProcesses()
  {
    return getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();
  }

  /**
   * Matches by module identity (==) and returns null when nothing matches. The identifier cache is
   * tried first, then all loaded models. Non-resource-based models come last, because
   * addProcessToCaches never puts them into the caches.
   */
  public IProcess getProcessOf(ComponentModule module)
  {
    IProcess process = findInIdentifierCache(module);
    if (process!=null)
    {
      return process;
    }

    process = findInLoadedDataModels(module);
    if (process!=null)
    {
      return process;
    }

    process = findInNotResourceBasedDataModels(module);
    return process;
  }

  IProcess findInIdentifierCache(ComponentModule module)
  {
    for (IProcess process : findProcesses(module.getIdentifier()))
    {
      if (moduleOf(process) == module)
      {
        return process;
      }
    }
    return null;
  }

  IProcess findInLoadedDataModels(ComponentModule module)
  {
    for (IProcess process : getLoadedDataModels())
    {
      if (moduleOf(process) == module)
      {
        return process;
      }
    }
    return null;
  }

  IProcess findInNotResourceBasedDataModels(ComponentModule module)
  {
    for (IProcess process : getNotResourceBasedDataModels())
    {
      if (moduleOf(process) == module)
      {
        return process;
      }
    }
    return null;
  }

  /**
   * Returns null for IProcess implementations that do not expose IZProcessInternas, so an identity
   * match against a real module fails for them.
   */
  static ComponentModule moduleOf(IProcess process)
  {
    if (process instanceof IZProcessInternas)
    {
      return ((IZProcessInternas)process).getComponentModule();
    }
    return null;
  }

  @Override
  public IProcess findProcess(final String processIdentifier, boolean searchRequiredProjects)
  {
    // A cache hit avoids loading any models. On a miss, this project is loaded and the cache is
    // checked again.
    IProcess process = getProcessByIdentifierFromCache(processIdentifier);
    if (process != null)
    {
      return process;
    }
    if (!areModelsLoaded())
    {
      getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
    }
    process = getProcessByIdentifierFromCache(processIdentifier);
    if (process != null)
    {
      return process;
    }
    // Each related manager is asked with searchRequiredProjects false, which stops the recursion
    // at one level. For example, an identifier that exists only in a required project misses both
    // local lookups and is then found by that project's manager in the loop.
    if (searchRequiredProjects)
    {
      if (!areAllModelsLoaded())
      {
        getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
      }

      @SuppressWarnings("unchecked")
      ReadResult<IProjectResourceDataModel<IProcess>> readResult = (ReadResult<IProjectResourceDataModel<IProcess>>) getAllRelatedProjectResourceDataModels(
              ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
      for (IProjectResourceDataModel<IProcess> model : readResult.getModels())
      {
        IProjectProcessManager mgr = (IProjectProcessManager) model;
        process = mgr.findProcess(processIdentifier, false);
        if (process != null)
        {
          return process;
        }
      }
    }
    return null;
  }

  @Override
  public List<IProcess> findProcesses(final String identifier)
  {
    // Reads the identifier cache only and loads no models, so it is empty until models have been
    // read or created.
    return this.fIdentifierCache.getAll(identifier);
  }

  @Override
  public IProcess getProcessByPath(String processPath)
  {
    // A plain lookup: no override and no required projects.
    return findProcessByPathInternal(processPath, false, false);
  }

  @Override
  public IProcess findProcessByPath(String processPath)
  {
    // The default for whether overrides apply comes from OverrideAdvisor.
    return findProcessByPath(processPath, OverrideAdvisor.considerOverriding());
  }

  @Override
  public IProcess findProcessByPath(String processPath, boolean considerOverriding)
  {
    // delegation to overrides
    ProjectProcessManager manager = (ProjectProcessManager) ConfigurationCaseScopeRdm.getProjectManager(this,
            considerOverriding);

    // The manager chosen by ConfigurationCaseScopeRdm may not be this one; the cast assumes it is
    // a ProjectProcessManager.
    return manager.findProcessByPathInternal(processPath, considerOverriding, true);
  }

  private IProcess findProcessByPathInternal(String processPath, boolean considerOverriding,
          boolean considerRequiredProjects)
  {
    // When overriding applies, the override path replaces the requested one for both the local and
    // the required-project lookups.
    String lookUpPath = processPath;
    if (considerOverriding)
    {
      try
      {
        lookUpPath = fProjectOverrideManager.findOverride(processPath, OverrideType.PROCESS);
      }
      catch (ResourceDataModelException ex)
      {
        // The checked exception is rethrown unchecked, so callers of the path lookups need not
        // declare it.
        throw new RuntimeException("Could not access override configuration", ex);
      }
    }

    // self
    if (!areModelsLoaded())
    {
      // The path cache is filled only when models are read or created, so the project is loaded
      // before the cache is checked.
      getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
    }
    IProcess process = getProcessByPathFromCache(lookUpPath);
    if (process != null)
    {
      return process;
    }

    if (considerRequiredProjects)
    {
      // all on required projects
      @SuppressWarnings("unchecked")
      ReadResult<IProjectResourceDataModel<IProcess>> readResult = (ReadResult<IProjectResourceDataModel<IProcess>>) getAllRelatedProjectResourceDataModels(
              ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
      // Related managers get both flags false, so they neither apply overrides again nor recurse
      // into their own required projects.
      for (IProjectResourceDataModel<IProcess> model : readResult.getModels())
      {
        ProjectProcessManager mgr = (ProjectProcessManager) model;
        process = mgr.findProcessByPathInternal(lookUpPath, false, false);
        if (process != null)
        {
          return process;
        }
      }
    }

    return null;
  }

  void addProcessToCaches(IProcess process)
  {
    // Processes whose storage is not a resource stay out of both caches. A process with a null
    // path still enters the identifier cache.
    if (!process.getStorage().isResource())
    {
      return;
    }
    this.fIdentifierCache.add(process);
    String processPath = process.getPath();
    if (processPath != null)
    {
      synchronized (this.fPathCache)
      {
        this.fPathCache.put(processPath, process);
      }
    }
  }

  void removeOldProcessIdFromCache(String oldIdentifier, IProcess process)
  {
    // Drops the entry stored under a previous identifier after a process's identifier has changed.
    this.fIdentifierCache.removeOldId(oldIdentifier, process);
  }

  private IProcess getProcessByIdentifierFromCache(String identifier)
  {
    return this.fIdentifierCache.get(identifier);
  }

  private IProcess getProcessByPathFromCache(String processPath)
  {
    synchronized (this.fPathCache)
    {
      return this.fPathCache.get(processPath);
    }
  }

  @Override
  protected void dataModelResourceAdded(IResource dataModelResource)
  {
    // After the base class handles the new resource, its data model is loaded at once so the
    // process reaches the lookup caches. Failures are rethrown unchecked.
    super.dataModelResourceAdded(dataModelResource);
    try
    {
      getDataModelFor(dataModelResource);
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  protected void dataModelResourceRemoved(IResource dataModelResource, IProcess process)
  {
    super.dataModelResourceRemoved(dataModelResource, process);

    // After the base class handles the removal, the module's contents are deleted from the facade
    // and the process leaves both lookup caches.
    Collection<ComponentModule> moduleOfDeletedProcess = new ArrayList<>(1);
    moduleOfDeletedProcess.add(moduleOf(process));
    this.fZFacade.deleteContentsOfModules(moduleOfDeletedProcess);
    removeFromLookupCaches(process);
  }

  private void removeFromLookupCaches(IProcess processToRemove)
  {
    this.fIdentifierCache.remove(processToRemove);
    String processPath = processToRemove.getPath();
    if (processPath != null)
    {
      synchronized (this.fPathCache)
      {
        this.fPathCache.remove(processPath);
      }
    }
  }

  @Override
  public void clearCache()
  {
    // Modules are gathered from the loaded data models before super.clearCache runs at the end, so
    // their facade contents can be deleted first.
    List<ComponentModule> modules = new ArrayList<>(1);
    this.fIdentifierCache.clear();
    synchronized (this.fPathCache)
    {
      this.fPathCache.clear();
    }

    for (IProcess process : getLoadedDataModels())
    {
      modules.add(moduleOf(process));
    }

    // clean all ZContents of all previously loaded modules
    this.fZFacade.deleteContentsOfModules(modules);
    super.clearCache();
  }

  @Override
  public IProcess createProcess(ProcessCreationParameters creationParameters) throws ResourceDataModelException
  {
    // Builds the module from the parameters and places the process in the container those
    // parameters name.
    return createProcess(creationParameters.getContainer(), createInitializedModule(creationParameters));
  }

  @Override
  public IProcess createProcess(IContainer container, ComponentModule module) throws ResourceDataModelException
  {
    API.checkNotNull(container, "container");
    API.checkNotNull(module, "module");

    // The identifier is the name of the module's process class. The module goes to the base class
    // as the single extra parameter, which leads to createNewDataModel.
    String identifier = module.getProcessZClass().getName();
    return super.createNewDataModelFor(container, identifier, module);
  }



  @Override
  public Set<IProcess> getProcesses(ProcessKind processKind)
  {
    API.checkParameterNotNull(processKind, "processKind");
    // LinkedHashSet keeps the iteration order of getProcesses while filtering by kind.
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
    // Same filter as getProcesses(ProcessKind), but applied to this project and all required
    // projects.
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
    // Sums the element counts of this project's processes only.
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
    Set<IProcess> processes = getProcesses();
    return search(processes);
  }

  @Override
  public By<BaseElement> searchAll(ProcessKind kind)
  {
    // Searches required projects too, limited to one kind; search() covers only this project but
    // all kinds.
    Set<IProcess> processes = getAllProcesses(kind);
    return search(processes);
  }

  private By<BaseElement> search(Set<IProcess> processes)
  {
    // The finder works on the fixed set collected by the caller, so processes loaded after this
    // call are not searched.
    ProjectElementFinder<BaseElement> elementFinderCallback = new ProjectElementFinder<>(processes);
    return new By<>(elementFinderCallback);
  }
}
