package ch.veltavan.ivy.process.engine;

/**
 * The request identifier used to find a task and a case. It is composed of
 * the caseId, taskId, a requestId and the call depth. Details can be taken from
 * the appropriate getters.
 */
public interface IRequestId extends Comparable<IRequestId> {

  /**
   * @return the call depth
   */
  public int getCallDepth();
  
  /**
   * @return the task
   */
  public long getTaskId();
  
  /**
   * @return the case
   */
  public long getCaseId();
  
  /**
   * String representation of the identifier.
   */
  public String toString();

  /**
   * Redeclared so implementations define equality over the identifier's parts. hashCode must agree
   * with equals.
   */
  public boolean equals(Object obj);
  
  public int hashCode();

}
