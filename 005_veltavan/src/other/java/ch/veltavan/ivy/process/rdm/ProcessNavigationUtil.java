package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.io.resource.Resource;

/**
 * Derives Resource-Data-Models from IvyScript {@link BaseElement processes}.
 */
public class ProcessNavigationUtil
{
  private ProcessNavigationUtil()
  {
    // static utility class
  }

  /**
   * Retrieves the process model elements of the given resource.
   *
   * @param context project which contains the resource
   * @param processResource to retrieve data model for
   * @return data-model, or {@code null} if none is available
   */
  public static IProcess getProcess(ProjectModel context, Resource processResource)
  {
    if (processResource == null) {
      return null;
    }
      
    IProjectProcessManager manager = IProjectProcessManager.of(context);
    if(manager!=null) {
      try {
        // Load failures become null, the same as a missing resource, so callers cannot tell the
        // two cases apart.
        return manager.getDataModelFor(processResource);
      } catch (ResourceDataModelException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Retrieves the process model elements of the given element.
   *
   * @param context project which contains the {@code processElement}
   * @param processElement to retrieve data-model for
   * @return data-model, if the element is located within a process
   */
  public static IProcess getProcess(ProjectModel context, BaseElement processElement)
  {
    if (context != null && processElement != null) {
      var processModel = processElement.getRootProcess();
      // An element that is not attached to a process tree has no root, so there is nothing to look
      // up.
      if (processModel == null) {
        return null;
      }
      // Looks up the root process by GUID in this project or its required projects, so elements of
      // dependency processes resolve too.
      var pid = processModel.getPid().getProcessGuid();
      return IProjectProcessManager.of(context).findProcessInRequired(pid);
    }
    return null;
  }
  
}
