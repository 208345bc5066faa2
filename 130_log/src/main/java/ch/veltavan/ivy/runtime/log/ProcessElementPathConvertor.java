/*
 * Rewrites a process element path of the form processId or processId-elementId so that a known
 * process id is replaced by its storage path without the first two segments, while the element
 * suffix is kept as it was.
 */
package ch.veltavan.ivy.runtime.log;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

public class ProcessElementPathConvertor {

  /**
   * Converts a process identifier (optionally followed by '-' and an element id) to a resource path.
   * Identifiers of unknown processes are returned unchanged.
   */
  public static String convertProcessIdentifierToResourcePath(IProcessModelVersion pmv, String processElementPath) throws ResourceDataModelException {
    
    String processElementId = null;
    String processId = processElementPath;
    // Splits at the first dash only, so "abc-12-3" gives process id "abc" and element id "12-3";
    // without a dash the whole input is the process id.
    int pos = processElementPath.indexOf('-');
    if (pos >= 0) {
      processId = processElementPath.substring(0, pos);
      processElementId = processElementPath.substring(pos + 1);
    }
    
    IProcess process = IProjectProcessManager.of(pmv.project()).findProcess(processId, false);
    if (process != null) {
      processId =  process.getStorage().getFullPath().removeFirstSegments(2).toString();
    }
    
    if (processElementId != null) {
      processId = processId + "-" + processElementId; 
    }
    return processId;
  }
}
