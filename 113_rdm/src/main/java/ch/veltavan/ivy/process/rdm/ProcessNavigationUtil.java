package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IResource;

/**
 * Static lookups from workspace resources and process models to their IProcess.
 */
public class ProcessNavigationUtil
{
  private ProcessNavigationUtil()
  {
    // only static
  }

  /**
   * Gets the io process of the given IFile. Beware of expensive operations.
   * <br>
   * Only checks if it is in designated folder and correct file extension.
   * Does not check if resource exists or if it is correct JSON.
   *
   * @param resource the file to check
   *
   * @return the process of the given resource.
   *         Null if the resource is not a process or if the resource is not contained in designated folders
   */
  public static IProcess getProcess(IResource resource)
  {
    // A null resource gives null rather than an exception.
    if (resource == null)
    {
      return null;
    }
    Project project = ProjectMapper.from(resource.getProject());
    IProjectProcessManager manager = IProjectProcessManager.of(project);
    // Checks extension and folder before loading, so other files never trigger a load.
    if (manager != null && manager.isDataModelResource(resource))
    {
      try
      {
        return manager.getDataModelFor(resource);
      }
      catch (ResourceDataModelException ex)
      {
        // A failed load is treated like "not a process". Callers only see null.
        return null;
      }
    }
    return null;
  }

  /**
   * @param process the process model to get the {@link IProcess RDM} for.
   * @return the {@link IProcess RDM} of this process or null if not found.
   */
  public static IProcess getProcess(ch.veltavan.ivy.process.model.Process process)
  {
    // Searches every project without imports and returns the first match. The process must not be
    // null.
    return IProcessManager.instance().findProcess(process.getPid().getProcessGuid());
  }

  /**
   *
   * @param project the project that should contain the process
   * @param process the process element to search for
   * @return a process resource of the given project or null of the process is not contained in the project
   */
  public static IProcess getProcess(Project project, BaseElement process)
  {
    if (project == null || process == null)
    {
      return null;
    }
    // Nested elements resolve to their root process, whose pid carries the process guid.
    ch.veltavan.ivy.process.model.Process rootProcess = process.getRootProcess();
    if (rootProcess == null)
    {
      return null;
    }
    String processId = rootProcess.getPid().getProcessGuid();
    // Imports are included, so a process defined in a required project is found too.
    return IProjectProcessManager.of(project).findProcess(processId, true);
  }

}
