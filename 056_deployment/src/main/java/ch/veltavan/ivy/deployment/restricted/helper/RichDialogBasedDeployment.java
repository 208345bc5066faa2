/*
 * Runs a project deployment on a named worker thread, wrapped in the security manager's
 * executeAsSystem, and exposes progress, cancel and error state for polling from other threads.
 * start launches the single worker, which calls deploy. On a server, deploy hands the project
 * file, process model version and shared monitor to a server-to-server project deployer. Elsewhere
 * it only steps that monitor through timed sub-tasks. abort, the progress getters and getError
 * read or flag the same monitor or the stored exception.
 */
package ch.veltavan.ivy.deployment.restricted.helper;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.restricted.DeploymentManagerFactory;
import ch.veltavan.ivy.deployment.restricted.IProjectDeployer;
import ch.veltavan.ivy.deployment.restricted.IServerToServerDeploymentManager;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.log.Logger;

import java.io.File;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RichDialogBasedDeployment
{
  private final static Logger LOGGER = Logger.getPackageLogger(RichDialogBasedDeployment.class);

  private final IProcessModelVersion fProcessModelVersion;
  /**
   * One thread per instance; Thread.start throws IllegalThreadStateException if start is called a
   * second time.
   */
  private final RichDialogBasedDeployment.DeploymentThread deploymentThread = new DeploymentThread();
  private final DeploymentProgressMonitor fMonitor = new DeploymentProgressMonitor();
  /**
   * User and host names passed to the deployer; nothing in this class changes them from "unknown".
   */
  private String fUserName = "unknown";
  private String fHostName = "unknown";
  private final File fProjectFile;
  
  /**
   * Null until deploy catches an exception; then holds it for getError.
   */
  private Exception fError;
  
  public RichDialogBasedDeployment(File projectFile, IProcessModelVersion processModelVersionToDeploy)
  {
    assert processModelVersionToDeploy != null : "Parameter processModelVersionToDeploy must not be null";
    assert projectFile != null : "Parameter projectFile must not be null";
    fProcessModelVersion = processModelVersionToDeploy;
    fProjectFile = projectFile;
  }

  public class DeploymentThread extends Thread
  {
    public DeploymentThread()
    {
      super("Ivy project deployment");
    }

    @Override
    public void run()
    {
      try
      {
        // Exceptions that deploy raises outside its try blocks, such as from creating the manager
        // or the deployer, end up here and are only logged, so getError stays null for them.
        SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Object>()
        {
          public Object call()
          {
            deploy();
            return null;
          }
        });
      }
      catch (Exception ex)
      {
        LOGGER.error("Unexpected error in deployment", ex);
      }
    }
  }

  public void start()
  {
    deploymentThread.start();
  }
  
  public void abort()
  {
    // Only sets the monitor's cancel flag; the thread is not interrupted, and the non-server loop
    // in deploy never reads the flag.
    fMonitor.setCanceled(true);
  }
  
  public boolean isRunning()
  {
    // Also false before start is called.
    return deploymentThread.isAlive();
  }
  
  public int getTotalWork()
  {
    return fMonitor.getTotalWork();
  }
  
  public int getWorked()
  {
    return fMonitor.getWorked();
  }
  
  public String getCurrentTaskName()
  {
    return fMonitor.getCurrentTaskName();
  }

  protected void deploy()
  {
    if (Advisor.getAdvisor().isServer())
    {
      IServerToServerDeploymentManager manager = DeploymentManagerFactory.createServerToServerDeploymentManager();
      IProjectDeployer deployer = manager.createProjectDeployer(fProjectFile, fProcessModelVersion);
      
      try
      {
        deployer.deploy(fUserName, fHostName, fMonitor, null);
      }
      catch (Exception ex)
      {
        LOGGER.error("Could not deploy process model version {0}", ex,
                fProcessModelVersion);
        fError = ex;
      }
    }
    else
    {
      try
      {
        // 10000 units: 100 sub-tasks, each given 100 parent units by its SubProgressMonitor and
        // consuming them in 10 steps of worked(1) on a 10-unit scale, so the bar reaches 10000
        // after roughly 100 × 10 sleeps of 1 ms.
        fMonitor.beginTask("Deployment.", 100 * 100);
        fMonitor.subTask("");
        try
        {
          for (int i = 0; i < 100; i++)
          {
            subDeployTask(new SubProgressMonitor(fMonitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK), i);
          }
        }
        finally
        {
          fMonitor.done();
        }
      }
      catch (Exception ex)
      {
        LOGGER.error("Could not deploy process model version {0}", ex,
                fProcessModelVersion);
        fError = ex;
      }
    }
  }

  private void subDeployTask(IProgressMonitor monitor, int subTaskCounter)
  {
    monitor.beginTask(new StringBuilder().append("Deployment Task ").append(
            subTaskCounter).append(".").toString(), 100 / 10);
    monitor.subTask("");
    try
    {
      for (int i = 0; i < 10; i++)
      {
        try
        {
          Thread.sleep(1);
        }
        catch (InterruptedException ex)
        {}
        monitor.worked(1);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  public Exception getError()
  {
    return fError;
  }
  
}
