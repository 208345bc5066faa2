/*
 * Provides the process data model of each project on top of the generic resource data model
 * provider. Each project gets a ProjectProcessManager built with that project's override manager.
 * A file counts as a process resource only when it is a process file whose project-relative path
 * starts with src_hd or processes. Starting brings up the symbol resolver, then StandardModule,
 * then the base provider, and stopping runs in reverse. Finding the process that owns a module or
 * element asks the cached project managers in three passes before giving up.
 */
package ch.veltavan.ivy.process.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.streamer.in.ISymbolResolver;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessConfiguratorFactory;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.ProcessNameExtensions;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.internal.model.diagram.symbol.StandardSymbolResolver;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.adapter.AdapterRegistry;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
@StartAfter(IOverrideManager.class)
public class ProcessManager
        extends AbstractResourceDataModelProvider<IProjectProcessManager, IProcess>
        implements IProcessManager
{

  static {
    // Decided once when the class loads: icons are loaded only when the engine runs embedded in
    // the designer. Because the field is public and static, a value set before doStart is the one
    // needToCreateIconFactory reports there.
    loadIcons = EngineMode.isEmbeddedInDesigner();
  }

  private final IProcessConfiguratorFactory processConfiguratorFactory;
  private final IIvyExtensionPointManager extensionPointManager;
  /**
   * Not final: doStart sets it and doStop clears it, so it is null before start and after stop.
   */
  private StandardSymbolResolver symbolResolver;
  private final IOverrideManager overrideManager;

  @Inject
  public ProcessManager(IResourceDataModelProviderManager globalResourceManager,
          IProcessConfiguratorFactory processConfiguratorFactory,
          IIvyExtensionPointManager extensionPointManager,
          IOverrideManager overrideManager)
  {
    super(globalResourceManager, "Process", IProjectProcessManager.class);
    this.processConfiguratorFactory = processConfiguratorFactory;
    this.extensionPointManager = extensionPointManager;
    this.overrideManager = overrideManager;
  }

  public static boolean loadIcons;

  @Override
  protected IProjectProcessManager createProjectDataModel(IProcessModelVersion processModelVersion)
          throws ResourceDataModelException
  {
    // Any PersistencyException from getting the project's override manager or from building the
    // ProjectProcessManager is rethrown wrapped as ResourceDataModelException, the only checked
    // exception this method declares.
    try
    {
      IProject project = processModelVersion.getProject();
      IProjectOverrideManager projectOverrideManager = overrideManager.getProjectOverrideManager(project);
      return new ProjectProcessManager(this, processModelVersion, project, projectOverrideManager);
    }
    catch (PersistencyException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  public boolean isDataModelResource(IResource resource)
  {
    // Rejects null, anything that is not a file, and files not recognised as processes; only then
    // does the location decide.
    if (resource == null || resource.getType() != IResource.FILE || !ProcessNameExtensions.isProcess(resource))
    {
      return false;
    }
    return containedInProcessDirectory(resource);
  }

  public boolean hasDataModelResources(IFolder folder)
  {
    // Unlike isDataModelResource, there is no type or extension check: any folder whose path
    // starts with one of the two process roots counts, including the root folder itself.
    return containedInProcessDirectory(folder);
  }

  private boolean containedInProcessDirectory(IResource resource)
  {
    // Example: a resource at processes/sub/a has first segment processes, so the result is true.
    // The project itself has an empty relative path, so segment(0) gives null and the result is
    // false.
    IPath path = resource.getProjectRelativePath();
    String firstSegment = path.segment(0);
    if (firstSegment == null)
    {
      return false;
    }
    if (firstSegment.equals("src_hd") || firstSegment.equals("processes"))
    {
      return true;
    }
    return false;
  }

  IProcessConfiguratorFactory getProcessConfiguratorFactory()
  {
    return processConfiguratorFactory;
  }

  @Override
  protected void doStart(SubMonitor monitor) throws Exception
  {
    // Three work units, one per step below. The resolver must be started before it is handed to
    // StandardModule, and the base provider starts last.
    monitor.beginTask("Starting " + getName(), 3);

    // The cast requires ISymbolResolver.instance() to be a StandardSymbolResolver; otherwise start
    // fails with ClassCastException.
    symbolResolver = (StandardSymbolResolver) ISymbolResolver.instance();
    symbolResolver.start(MonitorUtil.newSub(monitor, 1), needToCreateIconFactory());
    StandardModule.start(extensionPointManager, symbolResolver, MonitorUtil.newSub(monitor, 1));
    super.doStart(MonitorUtil.newSub(monitor, 1));
  }

  private boolean needToCreateIconFactory()
  {
    return loadIcons;
  }

  @Override
  protected void registerAdapters(AdapterRegistry adapterRegistry)
  {
    super.registerAdapters(adapterRegistry);
    // Each adapter goes to the getProcessOf overload that matches its source type; a ZObject is
    // first mapped to its ComponentModule.
    adapterRegistry.fromType(ComponentModule.class)
            .toType(IProcess.class)
            .adaptWith(this::getProcessOf);
    adapterRegistry.fromType(ZObject.class)
            .toType(IProcess.class)
            .adaptWith(this::getProcessOf);
  }

  @Override
  protected void doStop(SubMonitor monitor)
  {
    monitor.beginTask("Stopping " + getName(), 3);
    // Reverse of doStart: the base provider stops first, while StandardModule and the resolver
    // still exist, and the class finder state is cleared last.
    super.doStop(monitor.newChild(1));
    StandardModule.stop(MonitorUtil.newSub(monitor, 1));
    // Guards a stop that follows no completed start, where the field was never set.
    if (symbolResolver != null)
    {
      symbolResolver.stop(MonitorUtil.newSub(monitor, 1));
      symbolResolver = null;
    }
    ClassFinderAssistant.clear();
  }

  @Override
  public IProcess getProcessOf(ZObject processElement)
  {
    // Checked only when assertions are enabled; otherwise a null element goes straight to
    // ProcessNavigationUtil.
    assert processElement != null : "Parameter processElement must not be null";
    ComponentModule module = ProcessNavigationUtil.getComponentModule(processElement);
    // An element without a component module has no process.
    if (module == null)
    {
      return null;
    }
    return getProcessOf(module);
  }

  @Override
  public IProcess getProcessOf(ComponentModule module)
  {
    // Three passes, each over all cached project managers, stopping at the first hit: identifier
    // cache, then loaded data models, then data models not backed by a resource. A match in any
    // project's identifier cache therefore wins over a loaded model in an earlier project. Returns
    // null only if all three passes fail.
    IProcess process;
    process = findProcessInIdentifierCache(module);
    if (process != null)
    {
      return process;
    }
    process = findProcessInLoadedDataModels(module);
    if (process != null)
    {
      return process;
    }
    process = findProcessInNotResourceBasedDataModels(module);
    return process;
  }

  private IProcess findProcessInIdentifierCache(ComponentModule module)
  {
    for (IProjectProcessManager projectProcessManager : getCachedProjectDataModels())
    {
      // The cast relies on each cached model having come from createProjectDataModel, which builds
      // only ProjectProcessManager instances.
      IProcess process = ((ProjectProcessManager) projectProcessManager).findInIdentifierCache(module);
      if (process != null)
      {
        return process;
      }
    }
    return null;
  }

  private IProcess findProcessInLoadedDataModels(ComponentModule module)
  {
    for (IProjectProcessManager projectProcessManager : getCachedProjectDataModels())
    {
      IProcess process = ((ProjectProcessManager) projectProcessManager).findInLoadedDataModels(module);
      if (process != null)
      {
        return process;
      }
    }
    return null;
  }

  private IProcess findProcessInNotResourceBasedDataModels(ComponentModule module)
  {
    for (IProjectProcessManager projectProcessManager : getCachedProjectDataModels())
    {
      IProcess process = ((ProjectProcessManager) projectProcessManager).findInNotResourceBasedDataModels(module);
      if (process != null)
      {
        return process;
      }
    }
    return null;
  }

  @Override
  public IProcess findProcess(String processId) throws ResourceDataModelException
  {
    // Unlike getProcessOf, iterates getProjectDataModels rather than the cached list and returns
    // the first project's match; null when no project knows the id.
    for (IProjectProcessManager projectManager : getProjectDataModels())
    {
      IProcess proc = projectManager.findProcess(processId, false);
      if (proc != null)
      {
        return proc;
      }
    }
    return null;
  }

  ISymbolResolver getSymbolResolver()
  {
    return symbolResolver;
  }

  /**
   * @return the project data model of the project as the given manager type
   */
  public <M> M getProjectManagerFor(IProject project, Class<M> managerType)
  {
    // Class.cast passes a null model through as null and throws ClassCastException when the model
    // is not of managerType.
    return managerType.cast(getProjectDataModelFor(project));
  }

}
