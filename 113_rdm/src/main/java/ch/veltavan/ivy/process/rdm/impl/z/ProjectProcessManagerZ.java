/*
 * Per-project process manager that owns one ZFacade holding the modules of the project's
 * processes. In designer or dev mode it listens to the facade and marks the affected processes
 * changed. New processes get a module built by ModuleInitializer and are cached as they are
 * created. Existing processes are read and refreshed before caching. A module is resolved to its
 * process by identity, searching the identifier cache, then loaded models, then models that are
 * not resource-based. Module contents are deleted from the facade when a resource is removed or
 * the cache is cleared.
 */
package ch.veltavan.ivy.process.rdm.impl.z;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeListener;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.ivy.process.init.ModuleInitializer;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManagerZ;
import ch.veltavan.ivy.process.rdm.IZProcessInternas;
import ch.veltavan.ivy.process.rdm.impl.ProjectProcessMangerRdm;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ProjectProcessManagerZ extends ProjectProcessMangerRdm 
implements IProjectProcessManager, IProjectProcessManagerZ
{
  /**
   * Facade events arrive as module sets and are routed to setChanged below.
   */
  private final ZFacadeListener myListener = new ProcessChangeListener(this::setChanged);
  /**
   * Shared by every resource-backed ProcessRdmZ of this project.
   */
  private final ZFacade fZFacade = new ZFacade();

  public ProjectProcessManagerZ(IResourceDataModelProvider<IProjectProcessManager, IProcess> provider,
          IProcessModelVersion processModelVersion, IProject project,
          IProjectOverrideManager projectOverrideManager)
  {
    super(provider, processModelVersion, project, projectOverrideManager);
    
    ISecurityContext securityContext = processModelVersion.getApplication().getSecurityContext();
    // The listener is attached only in designer or dev mode. Otherwise facade edits never mark
    // processes changed.
    if (ISecurityContextInternal.isDesignerOrDevMode(securityContext))
    {
      fZFacade.addListener(myListener);
    }
  }

  @Override
  public ZFacade getZFacade()
  {
    return fZFacade;
  }

  @Override
  public IProcess createNewDataModelFor(IContainer container, String name,
          Object... additionalCreationParameters) throws ResourceDataModelException
  {
    // Extra parameters are positional: [0] kind, [1] data class name, [2] create-default-content
    // flag. Fewer entries fail with ArrayIndexOutOfBoundsException, and wrong types fail with
    // ClassCastException.
    var creator =  ProcessCreator.create(project(), name)
      .kind((ProcessKind) additionalCreationParameters[0])
      .dataClassName((String) additionalCreationParameters[1])
      .createDefaultContent((Boolean) additionalCreationParameters[2])
      .toCreator();

    // The module is built inside this project's facade before its storage is created.
    var module = createInitializedModule(creator.getCreateParameters());
    return createProcess(container, module);
  }
  
  private ComponentModule createInitializedModule(ProcessCreator.ProcessCreationParameters params)
  {
    return create(getZFacade(), params).toModule();
  }

  private static ModuleInitializer.Builder create(ZFacade zFacade,
          ProcessCreator.ProcessCreationParameters params)
  {
    // Copies each creation parameter onto the initializer builder.
    return ModuleInitializer.create(zFacade, params.getName(), params.getDataClassName())
            .wsNamespace(params.getWebServiceNamespace()).creationMappings(params.getProcessCreationMappings())
            .createDefaultContent(params.getCreateDefaultContent()).kind(params.getKind());
  }

  /**
   * Called to create a new Process (ComponentModule) and register it on the module<->resource mapping caches.
   * @param iDataModelStorage
   * @param additionalCreationParameter must contain a single {@link ComponentModule} parameter identifying the new process
   * @return the new instance
   */
  @Override
  protected IProcess createNewDataModel(IDataModelStorage iDataModelStorage,
          Object... additionalCreationParameter)
  {
    // Exactly one argument, a ComponentModule, is accepted.
    if (additionalCreationParameter == null || additionalCreationParameter.length != 1
            || !(additionalCreationParameter[0] instanceof ComponentModule))
    {
      throw new IllegalArgumentException("Expected a single creation parameter with an instance of type " + ComponentModule.class.getName());
    }
    ComponentModule module = (ComponentModule) additionalCreationParameter[0];
    // Refuses to replace existing storage.
    if (iDataModelStorage.exists())
    {
      throw new ResourceDataModelException("Process exists already");
    }
    ProcessRdmZ process = new ProcessRdmZ(iDataModelStorage, (ProcessManagerZ) getProvider(), module);
    // Cached right away so module lookups find the new process.
    addProcessToCaches(process);
    return process;
  }

  @Override
  protected IProcess readDataModelFor(IDataModelStorage iDataModelStorage)
  {
    ProcessRdmZ process = new ProcessRdmZ(iDataModelStorage, (ProcessManagerZ) getProvider());
    // The new process is refreshed before it is cached.
    process.refresh();
    addProcessToCaches(process);
    return process;
  }

  /**
   * Each module maps to its process. Misses and non-ProcessRdmZ results are dropped, and distinct
   * marks a process reached through several modules only once. Example: {A, B} both mapping to p
   * calls p.setChanged(p) a single time.
   */
  protected void setChanged(Set<ComponentModule> modules)
  {
    modules.stream()
            .map(this::getProcessOf)
            .filter(ProcessRdmZ.class::isInstance)
            .map(ProcessRdmZ.class::cast)
            .distinct()
            .forEach(p -> p.setChanged(p));
  }

  /**
   * Same three tiers as the provider's cross-project lookup, restricted to this project.
   */
  public IProcess getProcessOf(ComponentModule module)
  {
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
    // Several processes can share an identifier. Only the one holding this exact module instance
    // matches.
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
   * Returns null for processes that do not expose a component module.
   */
  static ComponentModule moduleOf(IProcess process)
  {
    if (process instanceof IZProcessInternas)
    {
      return ((IZProcessInternas) process).getComponentModule();
    }
    return null;
  }
  
  @Override
  protected void dataModelResourceRemoved(IResource dataModelResource, IProcess process)
  {
    // Base removal runs first, then the module's contents are deleted from the facade, then the
    // process leaves the lookup caches.
    super.dataModelResourceRemoved(dataModelResource, process);
    Collection<ComponentModule> modules = new ArrayList<>(1);
    modules.add(moduleOf(process));
    fZFacade.deleteContentsOfModules(modules);
    removeFromLookupCaches(process);
  }
  
  @Override
  public void clearCache()
  {
    // also clear the contents of the loaded modules in the ZFacade
    final Collection<ComponentModule> modules = new ArrayList<>(1);
    identifierCache.clear();
    // The path cache is cleared under its own lock.
    synchronized (pathCache)
    {
      pathCache.clear();
    }
    // The loaded modules' contents are deleted from the facade before the base cache forgets those
    // models.
    for (IProcess process : getLoadedDataModels())
    {
      modules.add(moduleOf(process));
    }
    fZFacade.deleteContentsOfModules(modules);
    super.clearCache();
  }

  @Override
  public IProcess createProcess(ProcessCreator.ProcessCreationParameters creationParameters) throws ResourceDataModelException
  {
    var module = createInitializedModule(creationParameters);
    return createProcess(creationParameters.getContainer(), module);
  }
  
  @Override
  public IProcess createProcess(IContainer container, ComponentModule module)
          throws ResourceDataModelException
  {
    // Both arguments must be non-null. The storage name is the qualified name of the module's
    // process class.
    API.checkNotNull(container, "container");
    API.checkNotNull(module, "module");
    String qualifiedName = module.getProcessZClass().getName();
    return super.createNewDataModelFor(container, qualifiedName, module);
  }

  @Override
  public ISymbolResolver getSymbolResolver()
  {
    // Delegates to the provider, which returns null while it is not started.
    return ((ProcessManagerZ) getProvider()).getSymbolResolver();
  }
}
