package ch.veltavan.ivy.bpm.engine.restricted.history;

import java.util.List;

/**
 * Information about the execution history of an {@link IProcessElement} for one request.
 *
 */
public interface IElementRequestHistory
{
  
  /**
   * @return Information about the request in which the executions have happened.
   */
  IRequestHistoryInformation getRequestInformation();
  
  /**
   * @return A list ordered as the execution history of this element in this request.
   */
  List<IElementExecutionHistory> getExecutions();

  /**
   * Returns the element history of the current request element.
   * 
   * @return the element history of the current request element.
   */
  IElementHistory getElementHistory();
}
