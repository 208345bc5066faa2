/*
 * Wraps one ZObject and answers process-level questions about it by resolving the IProcess it
 * belongs to through ProcessNavigationUtil. Each accessor looks up that process again on every
 * call; nothing is cached. When no process is found, the accessors fall back to defaults: a null
 * facade or project, an empty path, a new ProcessConfiguratorAdapter or a new empty
 * ElementAttributeStore. getMod reads the module straight from the wrapped object, and getStyle
 * returns the same BPMN style whatever the object is.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.ProcessConfiguratorAdapter;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.internal.ProcessManager;
import ch.veltavan.ivy.process.store.ElementAttributeStore;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IProject;

public class ProcessEnvironmentZ
{
  private ZObject zo;

  public ProcessEnvironmentZ(ZObject zo)
  {
    this.zo = zo;
  }

  private IProcess getResourceDataModel()
  {
    // getProcess(ZObject) returns null for an object without a supernode, so every caller here
    // must handle a null process.
    return ProcessNavigationUtil.getProcess(this.zo);
  }

  public ZFacade getZFacade()
  {
    IProcess processRdm = getResourceDataModel();
    if (processRdm == null)
    {
      return null;
    }
    return processRdm.getZFacade();
  }

  public IProject getProject()
  {
    IProcess process = getResourceDataModel();
    if (process == null)
    {
      return null;
    }
    return process.getStorage().getProject();
  }

  public String getPath()
  {
    IProcess process = getResourceDataModel();
    if (process == null)
    {
      // An element outside any process reports an empty path instead of null.
      return "";
    }
    return process.getNamespace();
  }

  public IProcessConfigurator getConfigurator()
  {
    IProject project = getProject();
    if (project != null)
    {
      // The global ProcessManager is taken from the injector only once a project is known.
      ProcessManager globalManager = DiCore.getGlobalInjector().getInstance(ProcessManager.class);

      try
      {
        IProjectProcessManager projectManager = globalManager.getProjectDataModelFor(project);
        return projectManager.getProcessConfigurator();
      }
      catch (ResourceDataModelException ex)
      {
        // fall back to the default configurator
      }
    }
    
    // Reached when there is no project or the project data model cannot be loaded; a new adapter
    // is built on each call.
    return new ProcessConfiguratorAdapter();
  }

  public ElementStyle getStyle()
  {
    return ElementStyle.BPMN_STYLING;
  }

  public ComponentModule getMod()
  {
    return this.zo.getModule();
  }

  public ElementAttributeStore getAttributeRepo()
  {
    IProcess process = getResourceDataModel();
    // instanceof is false for null too, so both a missing process and any other IProcess
    // implementation get a new store that is not attached to any process.
    if (process instanceof ch.veltavan.ivy.process.internal.Process)
    {
      return ((ch.veltavan.ivy.process.internal.Process)process).getAttributeStore();
    }
    else
    {
      return new ElementAttributeStore();
    }
  }
}
