/*
 * Manages one project's processes as resource data models. It reads process models from storage,
 * creates new ones from an initialized ComponentModule, and answers lookups by component module,
 * identifier or path. Two lookup caches, one by identifier and one by path, sit beside the base
 * class's loaded models and are filled only for resource-backed processes. A lookup that misses
 * first loads the current project's models and, when asked, searches the managers of required
 * projects. The project's ZFacade holds module contents; removing a process or clearing the cache
 * deletes those contents, and in designer-embedded mode facade change events are mapped back to
 * processes and marked changed.
 */
package ch.veltavan.ivy.process.internal;

import ch.veltavan.api.API;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeListener;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.streamer.in.ISymbolResolver;
import ch.veltavan.ivy.lookup.ConfigurationCaseScopeRdm;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideAdvisor;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.IProcessConfiguratorFactory;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.init.ModuleInitializer;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.resource.ProcessCreator;
import ch.veltavan.ivy.process.resource.ProcessCreator.ProcessCreationParameters;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.server.restricted.EngineMode;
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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class ProjectProcessManager extends AbstractProjectResourceDataModel<IProcess> implements IProjectProcessManager
{
  /**
   * Forwards facade change events to setChanged(Set), but it is registered only when the engine
   * runs embedded in the designer.
   */
  private final ZFacadeListener myListener = new ProcessChangeListener(this::setChanged);
  /**
   * Created lazily by getProcessConfigurator(); it stays null while the provider has no
   * configurator factory.
   */
  private IProcessConfigurator configurator;

  private final ZFacade fZFacade;
  /**
   * One identifier can map to several processes, which is why findProcesses returns a list and
   * findInIdentifierCache compares modules by identity.
   */
  private final IdentifierCache fIdentifierCache = new IdentifierCache();
  /**
   * Maps a process path to its process; every read and write synchronizes on the map itself.
   */
  private final Map<String, IProcess> fPathCache = new HashMap<String, IProcess>();

  private final IProjectOverrideManager fProjectOverrideManager;

  public ProjectProcessManager(IResourceDataModelProvider<IProjectProcessManager,IProcess> provider,
          IProcessModelVersion processModelVersion, IProject project,
          IProjectOverrideManager projectOverrideManager)
  {
    super(provider, processModelVersion, project);
    fZFacade = new ZFacade();

    if (EngineMode.isEmbeddedInDesigner())
    {
      fZFacade.addListener(myListener);
    }

    // Checked only when assertions are enabled; otherwise a manager for another project is
    // accepted silently.
    assert project.equals(projectOverrideManager.getProject()) : "Project mismatch!";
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
    return ((ProcessManager)getProvider()).getSymbolResolver();
  }

  @Override
  public IProcess createNewDataModelFor(IContainer container, String name, IProgressMonitor monitor, Object... additionalCreationParamter) throws ResourceDataModelException
  {
    // Callers pass exactly three extra values in this order: the ProcessKind, the data class name
    // and the default-content flag. Without assertions enabled, wrong types fail later at the
    // casts with a ClassCastException.
    assert(additionalCreationParamter != null) : "Parameter additionalCreationParamter must not be null";
    assert(additionalCreationParamter.length == 3) : "There must be 3 additional creation parameters";
    assert(additionalCreationParamter[0] instanceof ProcessKind) : "Type of parameter additionalCreationParamter[0] must be ProcessKind";
    assert(additionalCreationParamter[1] instanceof String) : "Type of parameter additionalCreationParamter[1] must be String";
    assert(additionalCreationParamter[2] instanceof Boolean) : "Type of parameter additionalCreationParamter[2] must be Boolean";

    var createParameters = ProcessCreator.create(container.getProject(), name)
            .kind((ProcessKind) additionalCreationParamter[0])
            .dataClassName((String)additionalCreationParamter[1])
            .createDefaultContent((Boolean)additionalCreationParamter[2])
            .toCreator()
            .getCreateParameters();

    var module = createInitializedModule(createParameters);

    return createProcess(container, module, monitor);
  }

  private ComponentModule createInitializedModule(ProcessCreationParameters createParameters)
  {
    // The creation mappings are placed on the configurator only while the module is built, and the
    // finally block resets them to null so that later configurator use never sees stale mappings,
    // even if building throws.
    var initializedConfigurator = getProcessConfigurator();
    try
    {
      initializedConfigurator.setProcessCreationMappingParams(createParameters.getProcessCreationMappings());
      // The API ProcessKind is converted to the model ProcessKind by constant name, so
      // Enum.valueOf throws IllegalArgumentException if the two enums ever differ in names.
      return ModuleInitializer
              .create(getZFacade(), createParameters.getName(), createParameters.getDataClassName())
              .kind(ch.veltavan.ivy.process.model.ProcessKind.valueOf(createParameters.getKind().name()))
              .guid(createParameters.getID())
              .createDefaultContent(createParameters.getCreateDefaultContent())
              .creationMappings(createParameters.getProcessCreationMappings())
              .toModule();
    }
    finally
    {
      initializedConfigurator.setProcessCreationMappingParams(null);
    }
  }

  @Override
  protected IProcess createNewDataModel(IDataModelStorage storage, IProgressMonitor monitor,
          Object... additionalCreationParameter) throws ResourceDataModelException
  {
    // Reached through createProcess, which hands the module to the base class as the single extra
    // parameter; any other shape of arguments is rejected with IllegalArgumentException.
    if (additionalCreationParameter != null && additionalCreationParameter.length == 1 && additionalCreationParameter[0] instanceof ComponentModule)
    {
      ComponentModule module = (ComponentModule) additionalCreationParameter[0];
      // Creation never overwrites an existing process file; existing storage is reported as a
      // ResourceDataModelException.
      if (storage.exists())
      {
        throw new ResourceDataModelException("Process exists already");
      }
      Process process = new Process(storage, (ProcessManager) getProvider(), module);
      addProcessToCaches(process);
      return process;
    }
    throw new IllegalArgumentException("Expected a single creation parameter with an instance of type "
            + ComponentModule.class.getName());
  }

  protected String getResourceFileExtension()
  {
    // The suffix used for process model files.
    return ".p.json";
  }

  @Override
  protected IProcess readDataModelFor(IDataModelStorage storage, IProgressMonitor monitor) throws ResourceDataModelException
  {
    // The model's contents are loaded by refresh() before the process enters the lookup caches, so
    // cache hits always return a read process.
    Process process = new Process(storage, (ProcessManager) getProvider());
    process.refresh();
    addProcessToCaches(process);
    return process;
  }

  @Override
  protected boolean shouldCacheDataModel(IProcess dataModel)
  {
    // Every process is kept by the base class, not only some of them.
    return true;
  }

  public void initialize(IProgressMonitor monitor, Object... initParams) throws ResourceDataModelException
  {
    // Creates the project's "processes" folder as one unit of work. IFolder.create with force
    // false fails with a CoreException if the folder already exists, and that failure is rethrown
    // as ResourceDataModelException.
    monitor.beginTask("Initialize project process folder", 1);
    try
    {
      IFolder folder = getProject().getFolder("processes");
      folder.create (false, true, MonitorUtil.newSub(monitor, 1));
    }
    catch (CoreException ex)
    {
      throw new ResourceDataModelException (ex);
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  public IProcess getProcessOf(ZObject processElement)
  {
    // Elements outside any component module yield null rather than an exception.
    ComponentModule module = ProcessNavigationUtil.getComponentModule(processElement);
    if (module == null)
    {
      return null;
    }
    return getProcessOf(module);
  }

  protected void setChanged(Set<ComponentModule> modules)
  {
    // Each changed module is mapped to its process. Process.class::isInstance drops null results,
    // and distinct() makes sure a process owning several changed modules is notified only once.
    modules.stream()
      .map(this::getProcessOf)
      .filter(Process.class::isInstance)
      .map(Process.class::cast)
      .distinct()
      .forEach(p -> p.setChanged(p));
  }

  protected boolean hasSeparateEditDataModel()
  {
    return false;
  }

  @Override
  public Set<IProcess> getProcesses(IProgressMonitor monitor)
  {
    // Covers the current project only; getAllProcesses also includes all required projects.
    return getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT, monitor).getModels();
  }

  @Override
  public Set<IProcess> getProcesses(IContainer container, IProgressMonitor monitor)
  {
    return getDataModels(container, monitor).getModels();
  }

  @Override
  public Set<IProcess> getAllProcesses(IProgressMonitor monitor)
  {
    return getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, monitor).getModels();
  }

  @Override
  public IProcessConfigurator getProcessConfigurator()
  {
    // Not synchronized; when the factory is null, null is returned and creation is tried again on
    // the next call.
    if (configurator == null) {
      IProcessConfiguratorFactory factory = ((ProcessManager)getProvider()).getProcessConfiguratorFactory();
      if (factory != null)
      {
        configurator = factory.createdProcessConfigurator(getProject());
      }
    }
    return configurator;
  }


  @Override
  public IProcess getProcessOf(ComponentModule module)
  {
    // Three lookups from cheapest to broadest: the identifier cache, which holds only
    // resource-backed processes; the loaded models; and the non-resource-based models, which never
    // enter the caches. All three match by module identity (==), not by equals.
    assert(module != null) : "Parameter module must not be null";
    IProcess process = findInIdentifierCache(module);
    if (process != null)
    {
      return process;
    }
    process = findInLoadedDataModels(module);
    if (process != null)
    {
      return process;
    }
    process = findInNotResourceBasedDataModels(module);
    return process;
  }

  IProcess findInIdentifierCache(ComponentModule module)
  {
    List<IProcess> processes = findProcesses(module.getIdentifier());
    for (IProcess process : processes)
    {
      if (process.getComponentModule() == module)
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
      if (process.getComponentModule() == module)
      {
        return process;
      }
    }
    return null;
  }

  /**
   * The only way to find processes without a resource, since addProcessToCaches returns early for
   * them.
   */
  IProcess findInNotResourceBasedDataModels(ComponentModule module)
  {
    for (IProcess process : getNotResourceBasedDataModels())
    {
      if (process.getComponentModule() == module)
      {
        return process;
      }
    }
    return null;
  }

  @Override
  public IProcess findProcess(String identifier, boolean searchRequiredProjects)
  {
    // The first cache check avoids loading anything. On a miss, the current project's models are
    // loaded once, which fills the cache through readDataModelFor, and the cache is asked again.
    IProcess process = getProcessByIdentifierFromCache(identifier);
    if (process != null)
    {
      return process;
    }
    if (!areModelsLoaded())
    {
      getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT, null);
    }
    process = getProcessByIdentifierFromCache(identifier);
    if (process != null)
    {
      return process;
    }
    if (searchRequiredProjects)
    {
      // Loads the models across current and required projects before asking each related manager.
      if (!areAllModelsLoaded())
      {
        getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, null);
      }
      ReadResult<IProjectResourceDataModel<IProcess>> readResult = getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
      for (IProjectResourceDataModel<IProcess> model : readResult.getModels())
      {
        IProjectProcessManager mgr = (IProjectProcessManager)model;
        // Each related manager is asked with searchRequiredProjects false, so it searches only its
        // own project and the search does not recurse through the project graph. The first match
        // wins.
        process = mgr.findProcess(identifier, false);
        if (process != null)
        {
          return process;
        }
      }
    }
    return null;
  }

  @Override
  public List<IProcess> findProcesses(String identifier)
  {
    return fIdentifierCache.getAll(identifier);
  }

  @Override
  public IProcess getProcessByPath(String processPath)
  {
    // A plain lookup: no override is applied and required projects are not searched.
    return this.findProcessByPathInternal(processPath, false, false);
  }

  @Override
  public IProcess findProcessByPath(String processPath)
  {
    return this.findProcessByPath(processPath, OverrideAdvisor.considerOverriding());
  }

  @Override
  public IProcess findProcessByPath(String processPath, boolean considerOverriding)
  {
    // The lookup runs on the manager that ConfigurationCaseScopeRdm returns for this manager and
    // the overriding flag, cast to this class.
    ProjectProcessManager manager = (ProjectProcessManager) ConfigurationCaseScopeRdm.getProjectManager(this, considerOverriding);
    return manager.findProcessByPathInternal(processPath, considerOverriding, true);
  }

  private IProcess findProcessByPathInternal(String processPath, boolean considerOverriding, boolean considerRequiredProjects)
  {
    if (considerOverriding)
    {
      try
      {
        // The requested path is replaced by the configured override path, if any. An unreadable
        // override configuration surfaces as an unchecked RuntimeException.
        processPath = fProjectOverrideManager.findOverride(processPath, OverrideType.PROCESS);
      }
      catch (ResourceDataModelException ex)
      {
        throw new RuntimeException("Could not access override configuration", ex);
      }
    }

    // Loads the current project's models if needed, so the path cache is populated before it is
    // read.
    if (!areModelsLoaded())
    {
      getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT, null);
    }

    IProcess process = getProcessByPathFromCache(processPath);
    if (process != null)
    {
      return process;
    }
    if (considerRequiredProjects)
    {
      ReadResult<IProjectResourceDataModel<IProcess>> readResult = getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
      for (IProjectResourceDataModel<IProcess> model : readResult.getModels())
      {
        ProjectProcessManager mgr = (ProjectProcessManager)model;
        // Called with both flags false, so the override is applied once here and each required
        // project searches only itself.
        process = mgr.findProcessByPathInternal(processPath, false, false);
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
    // Processes that are not backed by a resource are never cached, and a null path skips only the
    // path cache.
    if (!process.getStorage().isResource())
    {
      return;
    }

    fIdentifierCache.add(process);

    String processPath = process.getPath();
    if (processPath != null)
    {
      synchronized (fPathCache)
      {
        fPathCache.put(processPath, process);
      }
    }
  }

  void removeOldProcessIdFromCache(String oldIdentifier, IProcess process)
  {
    // Lets the identifier cache drop the mapping under a process's previous identifier.
    fIdentifierCache.removeOldId(oldIdentifier, process);
  }

  private IProcess getProcessByIdentifierFromCache(String identifier)
  {
    return fIdentifierCache.get(identifier);
  }

  private IProcess getProcessByPathFromCache(String processPath)
  {
    synchronized (fPathCache)
    {
      return fPathCache.get(processPath);
    }
  }

  @Override
  protected void dataModelResourceAdded(IResource dataModelResource)
  {
    // After the base class records the resource, the model is read right away so the new process
    // enters the lookup caches. A read failure becomes an unchecked IvyRuntimeException.
    super.dataModelResourceAdded(dataModelResource);
    try
    {
      getDataModelFor(dataModelResource, null);
    } catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  protected void dataModelResourceRemoved(IResource dataModelResource, IProcess dataModel)
  {
    super.dataModelResourceRemoved(dataModelResource, dataModel);
    // A null model means nothing was loaded for the resource, so there are no facade contents or
    // cache entries to remove.
    if (dataModel != null)
    {
      Collection<ComponentModule> modules = new ArrayList<ComponentModule>(1);
      modules.add(dataModel.getComponentModule());
      // Deletes the removed process's module contents from the shared facade before dropping its
      // cache entries.
      fZFacade.deleteContentsOfModules(modules);
      removeFromLookupCaches(dataModel);
    }
  }

  private void removeFromLookupCaches(IProcess processToRemove)
  {
    fIdentifierCache.remove(processToRemove);
    String processPath = processToRemove.getPath();
    if (processPath != null)
    {
      synchronized (fPathCache)
      {
        fPathCache.remove(processPath);
      }
    }
  }

  @Override
  public void clearCache()
  {
    // Clears both lookup caches, deletes the modules of all loaded models from the facade, and
    // only then lets the base class clear its own cache.
    Collection<ComponentModule> modules = new ArrayList<ComponentModule>(1);
    fIdentifierCache.clear();
    synchronized (fPathCache)
    {
      fPathCache.clear();
    }
    for ( IProcess process : getLoadedDataModels())
    {
      modules.add(process.getComponentModule());
    }
    fZFacade.deleteContentsOfModules(modules);
    super.clearCache();
  }

  @Override
  public IProcess createProcess(ProcessCreationParameters creationParameters, IProgressMonitor monitor)
          throws ResourceDataModelException
  {
    // Builds the module from the parameters, then creates the process in the container the
    // parameters name.
    return createProcess(creationParameters.getContainer(),
            createInitializedModule(creationParameters), monitor);
  }

  @Override
  public IProcess createProcess(IContainer container, ComponentModule module, IProgressMonitor monitor)
          throws ResourceDataModelException
  {
    API.checkNotNull(container, "container");
    API.checkNotNull(module, "module");
    // The process name is taken from the module's process class, so it always matches the module
    // being stored.
    String processName = module.getProcessZClass().getName();

    // Passes the module as the single extra parameter that createNewDataModel expects.
    return super.createNewDataModelFor(container, processName, monitor, module);
  }

  @Override
  public Set<ZObject> getProcessStarts()
  {
    // Reading the current project's processes first ensures their modules are in the facade before
    // the starts are collected from it.
    getProcesses(null);
    return ProcessStartFinder.getProcessStarts(this.getZFacade());
  }

  @Override
  public String getProcessStartLink(ZObject processStart)
  {
    // The link is the owning module's identifier, a slash, and the unquoted start URL.
    return processStart.getField().getOwner().getModule().getIdentifier() + "/" + getProcessStartUrl(processStart);
  }

  private String getProcessStartUrl(ZObject processStart)
  {
    ZField port = processStart.getField().getZClass().fieldWithAspect(Aspects.OUT_LINK);
    // The start URL is the text of the class field carrying the OUT_LINK aspect, trimmed. For
    // example, the text `"start.ivp"` becomes start.ivp.
    String ivp = processStart.getField().getText(port).trim();
    String url = ivp;
    // At most one leading and one trailing quote are removed. A lone quote character becomes an
    // empty string, because the endsWith check then sees an empty string.
    if (url.startsWith("\""))
    {
      url = url.substring(1);
    }
    if (url.endsWith("\""))
    {
      url = url.substring(0, url.length() - 1);
    }
    return url;
  }

  @Override
  public String getHumanReadableProcessStartLink (ZObject processStart)
  {
    // Same shape as getProcessStartLink, but prefixed by the process's request path instead of the
    // module identifier.
    return this.getProcessOf(processStart.getField().getOwner().getModule()).getRequestPath()
            + "/" + getProcessStartUrl(processStart);
  }


  @Override
  public Set<IProcess> getProcesses(ProcessKind processKind, IProgressMonitor monitor)
  {
    // LinkedHashSet keeps the order of getProcesses while filtering by kind with equals.
    Set<IProcess> processes = new LinkedHashSet<IProcess>();
    for (IProcess process : getProcesses(monitor))
    {
      if (process.getKind().equals(processKind))
      {
        processes.add(process);
      }
    }
    return processes;
  }

  @Override
  public Set<IProcess> getAllProcesses(ProcessKind processKind, IProgressMonitor monitor)
  {
    Set<IProcess> processes = new LinkedHashSet<IProcess>();
    for (IProcess process : getAllProcesses(monitor))
    {
      if (process.getKind().equals(processKind))
      {
        processes.add(process);
      }
    }
    return processes;
  }

  @Override
  public int countProcessElements(IProgressMonitor progressMonitor)
  {
    int processElements = 0;
    // 200 ticks in total: 100 for reading the processes and 100 split evenly among them. With 4
    // processes, for example, each count gets 25 of those ticks.
    SubMonitor progress = MonitorUtil.begin(progressMonitor, "Count process elements", 200);
    try
    {
      Set<IProcess> processes = getProcesses(MonitorUtil.newSub(progress, 100));
      SubMonitor loopProgress = MonitorUtil.newSub(progress, 100).setWorkRemaining(processes.size());
      for (IProcess process : processes)
      {
        processElements += process.countProcessElements(MonitorUtil.newSub(loopProgress, 1));
      }
    }
    finally
    {
      // Completes the caller's monitor even if counting throws.
      MonitorUtil.ensureDone(progressMonitor);
    }
    return processElements;
  }

  @Override
  public By<BaseElement> search()
  {
    // Searches the current project's processes; searchAll also covers required projects but
    // filters by kind.
    Set<IProcess> processes = getProcesses(null);
    return search(processes);
  }

  @Override
  public By<BaseElement> searchAll(ProcessKind kind)
  {
    Set<IProcess> processes = getAllProcesses(kind, null);
    return search(processes);
  }

  private By<BaseElement> search(Set<IProcess> processes)
  {
    // The finder is bound to the given set of processes, so the returned By query searches only
    // those processes.
    ProjectElementFinder<BaseElement> elementFinderCallback = new ProjectElementFinder<>(processes);
    return new By<BaseElement>(elementFinderCallback);
  }

}
