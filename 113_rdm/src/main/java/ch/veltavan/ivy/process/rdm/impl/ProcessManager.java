/*
 * Singleton provider of process data models. It creates one `ProjectProcessManager` per project
 * version, decides which workspace files count as process resources, and maps Z-objects back to
 * their `IProcess`. `doStart` starts the symbol resolver and the standard module before the base
 * provider; `doStop` stops the base provider first and then these. Looking up a module's process
 * tries three project-level searches in turn, moving to the next only on a miss.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.ivy.process.decorator.StandardSymbolResolver;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.ProcessNameExtensions;
import ch.veltavan.ivy.process.rdm.ZNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

@Singleton
@StartAfter(IOverrideManager.class)
public class ProcessManager extends AbstractResourceDataModelProvider<IProjectProcessManager, IProcess>
        implements IProcessManager
{

  private final IIvyExtensionPointManager extensionPointManager;
  /**
   * Set in `doStart` and cleared in `doStop`, so `getSymbolResolver` returns null outside a
   * started period.
   */
  private StandardSymbolResolver symbolResolver;
  private final IOverrideManager overrideManager;

  @Inject
  public ProcessManager(IResourceDataModelProviderManager globalResourceManager,
          IIvyExtensionPointManager extensionPointManager, IOverrideManager overrideManager)
  {
    super(globalResourceManager, "Process");
    this.extensionPointManager = extensionPointManager;
    this.overrideManager = overrideManager;
  }

  @Override
  protected IProjectProcessManager createProjectDataModel(IProcessModelVersion version) throws ResourceDataModelException
  {
    try
    {
      IProject project = version.getProject();
      IProjectOverrideManager projectOverrideManager = overrideManager.getProjectOverrideManager(project);
      // Each project data model gets the override manager of its own project; a
      // `PersistencyException` while looking it up is rethrown as `ResourceDataModelException`.
      return new ProjectProcessManager(this, version, project, projectOverrideManager);
    }
    catch (PersistencyException e)
    {
      throw new ResourceDataModelException(e);
    }  
  }

  public boolean isDataModelResource(IResource resource)
  {
    // The resource must be a file that `ProcessNameExtensions` accepts, and must also pass the
    // folder check below.
    if (resource != null && resource.getType() == IResource.FILE && ProcessNameExtensions.isProcess(resource))
    {
      return containedInProcessDirectory(resource);
    }
    return false;
  }

  public boolean hasDataModelResources(IFolder folder)
  {
    return containedInProcessDirectory(folder);
  }

  private boolean containedInProcessDirectory(IResource resource)
  {
    // Only the first project-relative segment is checked. For example,
    // `processes/shop/Create.p.json` and `src_hd/x` pass, `src/x` fails, and a project itself has
    // no first segment, so it fails.
    IPath path = resource.getProjectRelativePath();
    String firstSegment = path.segment(0);
    if (firstSegment != null && (firstSegment.equals("src_hd") || firstSegment.equals("processes")))
    {
      return true;
    }
    return false;
  }

  @Override
  protected void doStart()
  {
    // The resolver is started before `StandardModule.start` receives it. A failure there is
    // rethrown unchecked, and the base `doStart` is then never reached.
    symbolResolver = (StandardSymbolResolver) ISymbolResolver.instance();
    symbolResolver.start();
    try
    {
      StandardModule.start(extensionPointManager, symbolResolver);
    }
    catch(Exception ex)
    {
      throw new RuntimeException(ex);      
    }
    super.doStart();
  }

  @Override
  protected void doStop()
  {
    super.doStop();
    // The null check lets `doStop` run even if `doStart` never assigned a resolver.
    StandardModule.stop();    
    if (symbolResolver != null)
    {
      symbolResolver.stop();
      symbolResolver = null;
    }
    ClassFinderAssistant.clear();
  }

  @Override
  public IProcess getProcessOf(ZObject processElement)
  {
    // Elements that do not belong to any component module have no process.
    ComponentModule module = ZNavigationUtil.getComponentModule(processElement);
    if (module == null)
    {
      return null;
    }
    return getProcessOf(module);
  }

  /** Searches the process of the given module */
  private IProcess getProcessOf(ComponentModule module)
  {
    // first: fast search in cache
    IProcess process = findProcessInIdentifierCache(module);
    if (process != null)
    {
      return process;
    }

    // then: search in the loaded data models
    process = findProcessInLoadedDataModels(module);
    if (process != null)
    {
      return process;
    }

    // finally: search in the data models that are not resource based
    process = findProcessInNotResourceBasedDataModels(module);
    return process;
  }

  private IProcess findProcessInIdentifierCache(ComponentModule module)
  {
    // Only project data models already in the cache are searched, and the first project that
    // returns a process wins.
    for (IProjectProcessManager projectDataModel : getCachedProjectDataModels())
    {
      var projPrecImpl = (ProjectProcessManager) projectDataModel;
      IProcess process = projPrecImpl.findInIdentifierCache(module);
      if (process != null)
      {
        return process;
      }
    }
    return null;
  }

  private IProcess findProcessInLoadedDataModels(ComponentModule module)
  {
    for (IProjectProcessManager projectDataModel : getCachedProjectDataModels())
    {
      var projPrecImpl = (ProjectProcessManager) projectDataModel;
      IProcess process = projPrecImpl.findInLoadedDataModels(module);
      if (process != null)
      {
        return process;
      }
    }
    return null;
  }

  private IProcess findProcessInNotResourceBasedDataModels(ComponentModule module)
  {
    for (IProjectProcessManager projectDataModel : getCachedProjectDataModels())
    {
      var projPrecImpl = (ProjectProcessManager) projectDataModel;
      IProcess process = projPrecImpl.findInNotResourceBasedDataModels(module);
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
    // Goes over `getProjectDataModels` rather than only the cached models, passing `false` to each
    // project's lookup; the first non-null result wins, and null means no project knows the id.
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

}
