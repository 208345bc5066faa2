/*
 * Turns a raw process element identifier into a path a user can read, using the project's process
 * manager to look up the process.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

public class ProcessElementPathConvertor
{

  /**
   * Text after the first '-' is the element id, so "a-b-c" splits into process "a" and element
   * "b-c". If the process is found, the first two segments of its storage path are dropped, so a
   * path with segments p/q/r/s becomes "r/s", and "-b-c" is then appended. If the process is not
   * found, the raw process id is kept. Lookup failures are thrown as ResourceDataModelException.
   */
  public static String convertProcessIdentifierToResourcePath(IIvyProject project, String processElementPath) throws ResourceDataModelException
  {
    String processElementId = null;
    String processId = processElementPath;

    int pos = processElementPath.indexOf('-');
    if (pos >= 0)
    {
      processId = processElementPath.substring(0, pos);
      processElementId = processElementPath.substring(pos + 1);
    }

    IProcess process = project.getProjectProcessManager().findProcess(processId, false);
    if ( process != null)
    {
      processId = process.getStorage().getFullPath().removeFirstSegments(2).toString();
    }
    if (processElementId != null)
    {
      processId += "-" + processElementId;
    }
    return processId;
  }
}
