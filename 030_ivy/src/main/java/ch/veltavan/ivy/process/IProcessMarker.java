/*
 * Extends IMarker with the marker type identifiers for processes, validation problems, build
 * problems and tasks, plus the zPath name.
 */
package ch.veltavan.ivy.process;

import org.eclipse.core.resources.IMarker;

public interface IProcessMarker extends IMarker
{
  String PROCESS = "ch.veltavan.ivy.process.processmarker";
  
  String PROCESS_VALIDATION_PROBLEM = "ch.veltavan.ivy.process.validationproblemmarker";
  
  String PROCESS_BUILD_PROBLEM = "ch.veltavan.ivy.process.buildproblemmarker";

  String Z_PATH = "zPath";
  
  public static final String PROCESS_TASK = "ch.veltavan.ivy.process.processtaskmarker";

}
