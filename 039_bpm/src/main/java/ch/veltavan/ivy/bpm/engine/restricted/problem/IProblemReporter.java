package ch.veltavan.ivy.bpm.engine.restricted.problem;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.model.value.PID;

public interface IProblemReporter
{
  /**
   * Reports a problem of a process element without a cause. The pmvName and PID overloads identify
   * the element by its model version name and id instead.
   */
  public void reportProblem(IProcessElement problematicElement, String message);
  
  /**
   * Reports a problem of a process element
   * @param problematicElement element the problem belongs to
   * @param message reported message
   * @param cause exception that indicates the cause of the problem
   */
  public void reportProblem(IProcessElement problematicElement, String message, Throwable cause);
  
  /**
   * Reports a problem of a process element
   * @param pmvName name of the process model version
   * @param pid of the problematic element
   * @param message to report
   */
  public void reportProblem(String pmvName, PID pid, String message);

  /**
   * Reports a problem of a process element
   * @param pmvName name of the process model version
   * @param pid of the problematic element 
   * @param message to report
   * @param cause exception that caused the problem
   */
  public void reportProblem(String pmvName, PID pid, String message, Throwable cause);

}
