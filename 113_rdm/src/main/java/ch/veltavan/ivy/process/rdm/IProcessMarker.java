package ch.veltavan.ivy.process.rdm;

import org.eclipse.core.resources.IMarker;

/**
 * Marker type ids for process externalized marker
 */
public interface IProcessMarker extends IMarker
{
  /** Original process marker type id */
  String PROCESS = "ch.veltavan.ivy.process.processmarker";
  /** Project Validator Marker */
  String PROCESS_VALIDATION_PROBLEM = "ch.veltavan.ivy.process.validationproblemmarker";
  /** Will be used by all frameworks build participants etc to display markers on persisted
   * artifacts in project tree */
  String PROCESS_BUILD_PROBLEM = "ch.veltavan.ivy.process.buildproblemmarker";
  /** New intent: bind process elements to markers (line numbers are volatile) */
  String Z_PATH = "zPath";
  /** Project Validation task Marker */
  String PROCESS_TASK = "ch.veltavan.ivy.process.processtaskmarker";
}
