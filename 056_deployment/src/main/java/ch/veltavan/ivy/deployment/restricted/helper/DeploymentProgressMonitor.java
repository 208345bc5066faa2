package ch.veltavan.ivy.deployment.restricted.helper;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Progress monitor that only records the progress it is told, so that another thread can poll the
 * total work, the work done so far and the name of the running task.
 */
public class DeploymentProgressMonitor implements IProgressMonitor
{
  private volatile int fTotalWork;
  private volatile double fWorked;
  private volatile String fTaskName = "";
  private volatile String fSubTaskName = "";
  private volatile boolean fCanceled;

  @Override
  public void beginTask(String name, int totalWork)
  {
    fTaskName = name == null ? "" : name;
    fSubTaskName = "";
    fTotalWork = totalWork;
    fWorked = 0;
  }

  @Override
  public void done()
  {
    fWorked = fTotalWork;
  }

  @Override
  public void internalWorked(double work)
  {
    fWorked += work;
  }

  @Override
  public boolean isCanceled()
  {
    return fCanceled;
  }

  @Override
  public void setCanceled(boolean value)
  {
    fCanceled = value;
  }

  @Override
  public void setTaskName(String name)
  {
    fTaskName = name == null ? "" : name;
  }

  @Override
  public void subTask(String name)
  {
    fSubTaskName = name == null ? "" : name;
  }

  @Override
  public void worked(int work)
  {
    internalWorked(work);
  }

  public int getTotalWork()
  {
    return fTotalWork;
  }

  public int getWorked()
  {
    return (int) fWorked;
  }

  /**
   * @return the name of the running sub task, or the name of the task if no sub task runs
   */
  public String getCurrentTaskName()
  {
    return fSubTaskName.isEmpty() ? fTaskName : fSubTaskName;
  }
}
