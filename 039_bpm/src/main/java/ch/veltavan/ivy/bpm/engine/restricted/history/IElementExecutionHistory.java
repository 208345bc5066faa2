package ch.veltavan.ivy.bpm.engine.restricted.history;

import java.util.Date;

/**
 * Data of one execution of a process element in a request.
 *
 */
public interface IElementExecutionHistory
{
  /**
   * When was this module executed in relation to other executions
   * 
   * @return time, when this module was executed
   */
  Date getExecutionTime();
  
  /**
   * Data of this element after the execution
   * 
   * @return data modified during execution
   */
  IElementDataHistory getData();

  /**
   * @return Parent object
   */
  IElementRequestHistory getElementRequestHistory();
}
