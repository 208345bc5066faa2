package ch.veltavan.ivy.process;

import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Static helpers that resolve the process, project, module or model version that an element,
 * resource or module belongs to.
 */
public class ProcessNavigationUtil
{

  private ProcessNavigationUtil()
  {
    // static
  }
  /**
   * @param resource any resource that refers to the requested process object
   * @return found process object to a given resource, or <code>null</code>
   */
  public static IProcess getProcess(IResource resource)
  {
    if (resource == null)
    {
      return null;
    }
    // Returns null when there is no process manager, when the resource is not a data model
    // resource, or when its model cannot be loaded.
    IProjectProcessManager processManager = getProjectProcessManager(resource.getProject());
    if (processManager != null && processManager.isDataModelResource(resource))
    {
      try
      {
        // The cast assumes the process manager's data models for its resources are IProcess
        // instances.
        return (IProcess)processManager.getDataModelFor(resource, null);
      }
      catch (ResourceDataModelException ex)
      {
        // A load failure is reported as null, the same as "not a process".
        return null;
      }
    }
    return null;
  }

  public static IProcess getProcess(ComponentModule module)
  {
    assert module != null : "Parameter module must not be null";
    return module.getAdapter(IProcess.class);
  }

  /**
   * Finds the Process to which the zo-element belongs to.
   * @param processElement The process element.
   * @return IProcess
   */
  public static IProcess getProcess(ZObject processElement)
  {
    assert processElement != null : "Parameter processElement must not be null";

    // an element without supernode belongs to no process
    if (processElement.getSupernodeOrNull() == null)
    {
      return null;
    }
    return processElement.getAdapter(IProcess.class);
  }

  public static IProcess getProcess(ch.veltavan.ivy.process.model.Process process)
  {
    return getProcess(process.getLegacyAPI().getZObject());
  }

  public static IProcess getProcess(BaseElement processElement)
  {
    if (processElement == null)
    {
      return null;
    }
    // Resolves through the root process, so any element yields the process of its root.
    return getProcess(processElement.getRootProcess());
  }

  public static ComponentModule getComponentModule(ZObject processElement)
  {
    assert processElement != null : "Parameter processElement must not be null";

    // Assumes some ancestor has a non-standard module; the loop has no other stop.
    ZObject currentPe = processElement;
    // loop through the whole tree until the component module is encountered
    while (currentPe.getModule() == StandardModule.getInstance())
    {
      currentPe = currentPe.getSupernode();
    }
    return currentPe.getModule();
  }

  public static IProcessModelVersion getProcessModelVersion(ZObject processElement)
  {
    ZObject pe = processElement;
    // A node without a supernode has no process itself (see getProcess(ZObject)), so its first sub
    // process node is used instead; with no sub process nodes the result is null.
    if (pe.getSupernodeOrNull() == null)
    {
      ZObject[] subProcessNodes = pe.getSubProcessNodes();
      pe = subProcessNodes.length > 0 ? subProcessNodes[0] : null;
    }
    if (pe != null)
    {
      IProcess process = getProcess(pe);
      if (process == null)
      {
        return null;
      }
      IProject project = process.getStorage().getProject();
      return ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(project);
    }
    return null;
  }

  public static IProcessModelVersion getProcessModelVersion(IProcess process)
  {
    return ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(process.getStorage().getProject());
  }

  /**
   * @return the {@link IProjectProcessManager} for the {@link IProject}, or <code>null</code>
   */
  public static IProjectProcessManager getProjectProcessManager(IProject project)
  {
    if (project == null)
    {
      return null;
    }
    return project.getAdapter(IProjectProcessManager.class);
  }

  /**
   * For Quarks contained in blocks this method walks up the supernodes as long as
   * the supernode belongs to the standard module.
   * 
   * @param processElement the quark element
   * @return the outermost element whose supernode belongs to the standard module chain
   */
  public static ZObject getProcessElementOfInnerQuark(ZObject processElement)
  {
    ZObject result = processElement;
    // Tests the supernode, not the element itself: it stops at the element whose supernode is
    // outside the standard module.
    while (result.getSupernode().getModule() == StandardModule.getInstance())
    {
      result = result.getSupernode();
    }
    return result;
  }
}
