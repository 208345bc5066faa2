package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.ivy.project.IIvyProject;

/**
 * Carries the project and the task that failed. The task's getState and getErrors give the details
 * of the failure.
 */
public class IvyProjectConvertException extends Exception
{

  private final IIvyProject project;
  private final AbstractIvyProjectConverterTask failedTask;

  /**
   * Creates a new {@link IvyProjectConvertException}
   * 
   * @param message the message describing the exception
   * @param project the project that could not be converted
   * @param failedTask the task that failed.
   */
  public IvyProjectConvertException(String message, IIvyProject project, AbstractIvyProjectConverterTask failedTask)
  {
    super(message);
    this.project = project;
    this.failedTask = failedTask;
  }

  
  public IIvyProject getProject()
  {
    return project;
  }
  
  public AbstractIvyProjectConverterTask getFailedTask()
  {
    return failedTask;
  }
}
