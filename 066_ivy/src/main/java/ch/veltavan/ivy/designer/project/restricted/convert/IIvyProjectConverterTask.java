package ch.veltavan.ivy.designer.project.restricted.convert;

import java.util.List;

public interface IIvyProjectConverterTask 
{
  /**
   * @return human readable description of what this task does
   */
  String getDescription();
  
  /**
   * @return <code>true</code>, if a failure to execute this task should cause an abort of the project converter.
   */
  boolean isCritical();
  
  /**
   * @return current state
   */
  State getState();
  
  /**
   * @return the errors of the failed executions
   */
  List<Throwable> getErrors();

  /**
   * AbstractIvyProjectConverterTask moves from READY to RUNNING, then to FINSIHED or FAILED. It
   * never resets to READY.
   */
  enum State
  {
    /** Task is ready to be executed */
    READY, 
    /** Task is currently running */
    RUNNING, 
    /** Has run successfully */
    FINSIHED, 
    /** Has run unsuccessfully */
    FAILED;
  }
}
