package ch.veltavan.ivy.workflow;

import ch.veltavan.ivy.process.model.value.PID;

/**
 * Declares the same signatures as the matching IProcessStart methods, without the public API
 * markings.
 */
public interface IProcessStartInternal
{
  /**
   * @return id of this process element
   */
  String getProcessElementId();
  
  PID pid();

  String getRequestPath();

  /**
   * the taskstart of this startelement
   * @return taskstart
   */
  ITaskStart getTaskStart();
}
