/*
 * Singleton provider that creates one ProjectProcessManagerZ per process model version. doStart
 * starts the symbol resolver, then the standard module, then the base provider. doStop runs these
 * steps in reverse. getProcessOf finds the process that owns an element's component module by
 * searching the cached project managers, tier by tier.
 */
package ch.veltavan.ivy.process.rdm.impl.z;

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
import ch.veltavan.ivy.process.rdm.ZNavigationUtil;
import ch.veltavan.ivy.process.rdm.impl.ProcessRdmProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;

/**
 * Manager that provides the process data models of the projects. <p> Also provides a lookup of the process
 * of a process element across all cached project process managers.
 */
@SuppressWarnings("restriction")
@Singleton
@StartAfter(IOverrideManager.class)
public class ProcessManagerZ extends ProcessRdmProvider implements IProcessManager
{
  /**
   * Handed to StandardModule.start together with the symbol resolver.
   */
  private final IIvyExtensionPointManager extensionPointManager;
  /**
   * Assigned in doStart and set to null again in doStop. getSymbolResolver returns null outside
   * that window.
   */
  private StandardSymbolResolver symbolResolver;

  @Inject
  public ProcessManagerZ(IResourceDataModelProviderManager globalResourceManager,
          IIvyExtensionPointManager extensionPointManager, IOverrideManager overrideManager)
  {
    super(globalResourceManager, overrideManager);
    this.extensionPointManager = extensionPointManager;
  }

  @Override
  protected IProjectProcessManager createProjectDataModel(IProcessModelVersion processModelVersion)
          throws ResourceDataModelException
  {
    try
    {
      IProject project = processModelVersion.getProject();
      // The project's override manager is passed into the new project manager.
      // PersistencyException is rethrown as ResourceDataModelException, the only checked exception
      // this method declares.
      IProjectOverrideManager projectOverrideManager = overrideManager.getProjectOverrideManager(project);
      return new ProjectProcessManagerZ(this, processModelVersion, project, projectOverrideManager);
    }
    catch (PersistencyException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }
  
  @Override
  protected void doStart()
  {    
    symbolResolver = (StandardSymbolResolver) ISymbolResolver.instance();
    // The resolver is started before StandardModule.start receives it. super.doStart comes last,
    // so base start-up runs after both are ready.
    symbolResolver.start();
    try
    {
      StandardModule.start(extensionPointManager, symbolResolver);
    }
    catch (Exception ex)
    {
      // doStart declares no checked exceptions, so any failure here is rethrown unchecked and base
      // start-up is skipped.
      throw new RuntimeException(ex);
    }
    super.doStart();
  }

  @Override
  protected void doStop()
  {
    // Shutdown mirrors start-up: the base provider stops first, then the standard module, then the
    // resolver.
    super.doStop();
    StandardModule.stop();

    // Guards the case where doStop runs without a preceding doStart.
    if (symbolResolver != null)
    {
      symbolResolver.stop();
      symbolResolver = null;
    }
    ClassFinderAssistant.clear();
  }

  /**
   * Returns null when the element has no component module.
   */
  public IProcess getProcessOf(ZObject processElement)
  {
    var module = ZNavigationUtil.getComponentModule(processElement);
    if (module == null)
    {
      return null;
    }
    return getProcessOf(module);
  }

  /**
   * Each tier covers all cached project managers before the next tier starts. Example: a module
   * found only in project B's identifier cache wins over a match in project A's loaded models.
   */
  private IProcess getProcessOf(ComponentModule module)
  {
    IProcess process = findProcessInIdentifierCache(module);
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
      // The cast relies on every cached project data model coming from createProjectDataModel,
      // which only creates ProjectProcessManagerZ.
      IProcess process = ((ProjectProcessManagerZ) projectProcessManager).findInIdentifierCache(module);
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
      IProcess process = ((ProjectProcessManagerZ) projectProcessManager).findInLoadedDataModels(module);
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
      IProcess process = ((ProjectProcessManagerZ) projectProcessManager)
              .findInNotResourceBasedDataModels(module);
      if (process != null)
      {
        return process;
      }
    }
    return null;
  }

  /**
   * Package-private accessor used by ProjectProcessManagerZ.getSymbolResolver.
   */
  ISymbolResolver getSymbolResolver()
  {
    return symbolResolver;
  }
}
