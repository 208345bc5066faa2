/*
 * Eclipse user job that starts a server and mirrors the start progress in the job's progress
 * monitor. run registers the job as a server listener and then calls start. The serverStarting and
 * serverProgress callbacks begin the task and report work on the stored monitor. The listener is
 * removed and the monitor finished on success and on failure.
 */
package ch.veltavan.ivy.designer.ide;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.server.IServerListener;
import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ServerStartJob extends Job implements IServerListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(ServerStartJob.class);

  private final IServer server;
  private IProgressMonitor monitor;
  
  public ServerStartJob(IServer server)
  {
    super("Starting Server");
    this.server = server;
    this.setUser(true);
    this.setPriority(Job.LONG);
  }
  
  @Override
  protected IStatus run(IProgressMonitor progressMonitor)
  {
    // Stored before the listener is added, since callbacks that arrive during start read this
    // field.
    monitor = EclipseUtil.ensureProgressMonitor(progressMonitor);
    server.addServerListener(this);
    try
    {
      server.start();
      return Status.OK_STATUS;
    }
    catch(Exception ex)
    {
      // Any exception from start is logged and returned as an ERROR status under this plugin's
      // bundle name instead of being propagated.
      LOGGER.fatal("Cannot start server", ex);
      return new Status(IStatus.ERROR, DesignerIDEPlugin.getDefault().getBundle().getSymbolicName(), 0, "Cannot start server", ex); //$NON-NLS-1$
    }
    finally
    {
      server.removeServerListener(this);
      monitor.done();
    }
  }

  @Override
  public void serverStarted()
  {
  }

  @Override
  public void serverStopped()
  {
  }

  @Override
  public void serverStarting(int amountToStart)
  {
    monitor.beginTask("Starting Server", amountToStart);
  }

  @Override
  public void serverStopping(int amountToStop)
  {
  }

  @Override
  public void serverProgress(int amoutProgressed, String description)
  {
    monitor.worked(amoutProgressed);
    monitor.subTask(description);
  }

}
