/*
 * Converts one project by running a fixed, ordered list of tasks inside a workspace operation and
 * then letting the subclass record the new version. convertProject skips everything when
 * canConvert is false, substitutes a no-op log for null, and runs convertProjectInWorkspace
 * through WorkspaceRunnable. All configurations of the project's application are stopped before
 * the first task and restarted in a finally block, so they come back even when a task fails. Each
 * task must extend AbstractIvyProjectConverterTask because the loop casts to it.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.eclipse.util.WorkspaceRunnable;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public abstract class AbstractIvyProjectConverter implements IIvyProjectConverter
{

  private static final Logger LOGGER = Logger.getPackageLogger(AbstractIvyProjectConverter.class);
  
  private final IIvyProject project;
  private final List<IIvyProjectConverterTask> converterTasks;

  protected AbstractIvyProjectConverter(IIvyProject project, List<IIvyProjectConverterTask> tasks)
  {
    this.project = project;
    // The list order is the execution order; the wrapper keeps this class from modifying it.
    this.converterTasks = Collections.unmodifiableList(tasks);
  }
  
  @Override
  public IIvyProject getProject()
  {
    return project;
  }
  
  @Override
  public void convertProject(IIvyProjectConverterLog projectConversionLog, IProgressMonitor progressMonitor) throws Exception
  {
    progressMonitor = EclipseUtil.ensureProgressMonitor(progressMonitor);
    if (!canConvert())
    {
      return;
    }
    var log = converterLog(projectConversionLog);
    try 
    {
      new WorkspaceRunnable(progressMonitor)
      {
        @Override
        public void run(IProgressMonitor monitor) throws Exception
        {
          convertProjectInWorkspace(log, monitor);
        }
      }.execute();
    } 
    catch (OperationCanceledException ex)
    {
      // Cancellation is written to the conversion log and swallowed, while the finally still
      // closes the monitor.
      log.error("\nOperation canceled by user.");
      return;
    }
    finally 
    {
      progressMonitor.done();
    }
  }

  private void convertProjectInWorkspace(IIvyProjectConverterLog log, IProgressMonitor monitor) throws Exception 
  {
    LOGGER.debug("Start converting project {0}", project);
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    var app = (IApplicationInternal)project.getProcessModelVersion().getApplication();
    try
    {
      // Each task gets a 10-unit sub-monitor plus 2 extra units; e.g. 3 tasks give 32 units in
      // total.
      monitor.beginTask("Converting project "+project.getName()+".", 2+converterTasks.size()*10);
      monitor.subTask("");
      try
      {
        app.stopAllConfigurations();
        
        // Tasks run in sequence; the first one that throws skips the remaining tasks and
        // updateVersion, because the catch below rethrows.
        for (IIvyProjectConverterTask task : converterTasks)
        {
          LOGGER.info("Execute project converter task <{0}> on project {1}", task, project.getName());
          ((AbstractIvyProjectConverterTask)task).convertProject(log, MonitorUtil.newSub(monitor,10), this);
        }
        updateVersion(log);
        log.task("Finished conversion of project "+project.getName()+".");
      }
      catch(Throwable th)
      {
        log.error("\nUnexpected error when converting project ''{0}''.",th, project.getName());
        // Errors and other non-Exception throwables are wrapped, because the method only declares
        // Exception.
        throw th instanceof Exception ? (Exception)th : new Exception(th);
      }
    }
    finally
    {
      // Runs after success and failure alike, so a failed conversion does not leave the
      // configurations stopped.
      app.startAllConfigurations();
      monitor.done();
    }
  }
  
  /**
   * Called only after every task has completed without throwing.
   */
  protected abstract void updateVersion(IIvyProjectConverterLog log);

  private static IIvyProjectConverterLog converterLog(IIvyProjectConverterLog projectConversionLog)
  {
    if (projectConversionLog == null)
    {
      // Lets callers pass null and still use the log unconditionally.
      return new NullIvyProjectConverterLog();
    }
    return projectConversionLog;
  }
}
