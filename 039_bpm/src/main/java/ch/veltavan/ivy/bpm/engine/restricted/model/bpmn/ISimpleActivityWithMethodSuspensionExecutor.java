package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * An executor for a simple activity whose script method call may get suspended.
 * This executor takes a configuration and the process data as input and returns the
 * process data as output.
 * 
 * After a suspension the element is continued through {@link #resume(Object, IBpmnExecutionContext)}.
 *
 * @param <C> a configuration type as input for the executor. This type
 *        should implement {@link Object#equals(Object)} and {@link Object#hashCode()}
 *        such that it can be used in hash structures.
 */
public interface ISimpleActivityWithMethodSuspensionExecutor<C> extends IBpmnElementExecutor<C>
{
  /**
   * Executes the logic of this BPMN element. This method is invoked when
   * the default process element entry is triggered by a process instance.<br><br>
   * 
   * This method should not proceed at the flow output port.
   * This will be done by the calling process element.
   * 
   * @param config the configuration of this element
   * @param processData the input process data of this element
   * @param context context to interact with the process instance
   *        which is executing this process element
   * @return the process data to transport to the default flow output of the caller.
   * @throws BpmError if the logic could not be executed successfully
   */
  public Object execute(C config, Object processData, IBpmnExecutionContext context) throws BpmError;
  
  /**
   * Continues this element after a suspended method got resumed.
   * 
   * @param config the configuration of this element
   * @param context context to interact with the process instance
   *        which is executing this process element
   * @return the resume data providing the process token to proceed with
   * @throws BpmError if the logic could not be executed successfully
   */
  ResumeData resume(C config, IBpmnExecutionContext context) throws BpmError;

}
