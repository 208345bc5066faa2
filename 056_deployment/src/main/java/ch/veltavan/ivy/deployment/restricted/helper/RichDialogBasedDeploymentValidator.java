/*
 * Validates a project before deployment on a worker thread, wrapped in the security manager's
 * executeAsSystem, and exposes progress, cancel and outcome for polling. start launches the
 * worker, which calls validate. On a server, the server-to-server project deployer validates the
 * project and reports both progress and check events into one monitor; elsewhere validate only
 * steps the monitor through timed sub-tasks. Each check the deployer starts is added to a list
 * guarded by its own lock, which hasErrors, hasWarnings and getValidationChecks read. After a
 * successful server validation, getTemporaryProjectDirectory returns the deployer's temporary
 * directory instead of the original file.
 */
package ch.veltavan.ivy.deployment.restricted.helper;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.restricted.DeploymentManagerFactory;
import ch.veltavan.ivy.deployment.restricted.IProjectDeployer;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationCheck;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationIssue;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationMonitor;
import ch.veltavan.ivy.deployment.restricted.IServerToServerDeploymentManager;
import ch.veltavan.ivy.deployment.restricted.ProjectDeploymentValidationIssueSeverity;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RichDialogBasedDeploymentValidator
{
  private final static Logger LOGGER = Logger.getPackageLogger(RichDialogBasedDeploymentValidator.class);

  private final IProcessModelVersion fProcessModelVersion;
  private final RichDialogBasedDeploymentValidator.ValidationThread validationThread = new ValidationThread();
  private final ValidationProgressMonitor fMonitor = new ValidationProgressMonitor();
  /**
   * Not final: starts as the given project file and is replaced by the deployer's temporary
   * directory once validation succeeds and one exists.
   */
  private File fProjectFile;
  /**
   * Volatile because the worker thread sets it and callers of hasErrors or hasWarnings read it on
   * other threads.
   */
  private volatile boolean fValidationFailed;

  /**
   * Filled by checkStarted on the worker thread; every access locks on the list itself.
   */
  private final List<IProjectDeploymentValidationCheck> fValidationChecks = new ArrayList<IProjectDeploymentValidationCheck>();

  /**
   * One object serves as both progress monitor and validation monitor, so the deployer's two kinds
   * of callbacks feed the same progress counters and check list.
   */
  class ValidationProgressMonitor extends DeploymentProgressMonitor implements IProjectDeploymentValidationMonitor
  {
  	public void checkFinished(IProjectDeploymentValidationCheck check)
  	{
  	}

  	/**
  	 * Records a check when it starts, so getValidationChecks and the severity tests see it before
  	 * it finishes.
  	 */
  	public void checkStarted(IProjectDeploymentValidationCheck check)
  	{
  		synchronized (fValidationChecks)
  		{
    		fValidationChecks.add(check);
  		}
  	}

  	public void reportIssue(IProjectDeploymentValidationCheck check, IProjectDeploymentValidationIssue issue)
  	{
  	}
  }
  
  public RichDialogBasedDeploymentValidator(File projectFile, IProcessModelVersion processModelVersionToDeploy)
  {
    assert processModelVersionToDeploy != null : "Parameter processModelVersionToDeploy must not be null";
    assert projectFile != null : "Parameter projectFile must not be null";
    fProjectFile = projectFile;
    fProcessModelVersion = processModelVersionToDeploy;
  }

  public class ValidationThread extends Thread
  {
    public ValidationThread()
    {
      super("Ivy project deployment");
    }

    @Override
    public void run()
    {
      try
      {
        SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<Object>()
        {
          public Object call()
          {
            validate();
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
    validationThread.start();
  }
  
  public void abort()
  {
    fMonitor.setCanceled(true);
  }
  
  public boolean isRunning()
  {
    return validationThread.isAlive();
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

  protected void validate()
  {
    if (!Advisor.getAdvisor().isServer())
    {
      // This path adds no checks and never sets fValidationFailed, so hasErrors and hasWarnings
      // then return false.
      simulateProgressWithMock();
      
      return;
    }

    IServerToServerDeploymentManager manager = DeploymentManagerFactory.createServerToServerDeploymentManager();
    IProjectDeployer deployer = manager.createProjectDeployer(fProjectFile, fProcessModelVersion);
    
    try
    {
      deployer.validate(fMonitor, fMonitor);
      // When the deployer reports no temporary directory, the original project file stays in
      // place.
      if (deployer.getTemporaryProjectDirectory() != null)
      {
        fProjectFile = deployer.getTemporaryProjectDirectory();
      }
    }
    catch (Exception ex)
    {
      // Failures are logged and kept, so hasErrors and hasWarnings report them as an error.
      fValidationFailed = true;
      LOGGER.error("Could not deploy process model version {0}", ex,
              fProcessModelVersion);
    }
  }

  private void simulateProgressWithMock()
  {
    try
    {
      // 100000 units: 1000 sub-tasks of 100 parent units each, every one advanced by 10 steps of
      // worked(1) on a 10-unit scale, each step after a 1 ms sleep.
      fMonitor.beginTask("Validating.", 100 * 1000);
      fMonitor.subTask("");
      try
      {
        for (int i = 0; i < 1000; i++)
        {
          subValidatingTask(new SubProgressMonitor(fMonitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK), i);
        }
      }
      finally
      {
        fMonitor.done();
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not deploy process model version {0}", ex, fProcessModelVersion);
    }
  }

  public File getTemporaryProjectDirectory()
  {
    return fProjectFile;
  }
  
  private void subValidatingTask(IProgressMonitor monitor, int subTaskCounter)
  {
    monitor.beginTask(new StringBuilder().append("Validating Task ").append(subTaskCounter).append(".").toString(), 100 / 10);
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

  public boolean hasWarnings()
  {
    return hasValidationSeverity(ProjectDeploymentValidationIssueSeverity.WARNING);
  }

  public List<IProjectDeploymentValidationCheck> getValidationChecks()
  {
  	synchronized (fValidationChecks)
  	{
  		// Returns a read-only snapshot copied under the lock, so checks the worker adds later do
  		// not show up in it and iterating it needs no lock.
  		return Collections.unmodifiableList(new ArrayList<IProjectDeploymentValidationCheck>(fValidationChecks));
  	}
  }

  public boolean hasErrors()
  {
  	return hasValidationSeverity(ProjectDeploymentValidationIssueSeverity.ERROR);
  }
  
  /**
   * True when validation threw, or when any recorded check's highest issue severity has an ordinal
   * at or above minSeverity's; so if ERROR is declared after WARNING, hasWarnings is also true for
   * a check whose highest severity is ERROR.
   */
  private boolean hasValidationSeverity(ProjectDeploymentValidationIssueSeverity minSeverity)
  {
    if (fValidationFailed)
    {
      return true;
    }
    synchronized (fValidationChecks)
    {
      for (IProjectDeploymentValidationCheck check: fValidationChecks)
      {
        if (check.getHighestValidationIssueSeverity().ordinal() >= minSeverity.ordinal())
        {
          return true;
        }
      }
    }
    return false;
  }
}
