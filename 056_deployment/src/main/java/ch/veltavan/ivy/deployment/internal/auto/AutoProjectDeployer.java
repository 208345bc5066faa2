/*
 * Runs one auto-deployment of a project into an application as a fixed chain: validate, deactivate
 * the existing process model version, deploy, then activate and release. A failing step writes an
 * error file and returns false, which stops the chain. A thrown exception is caught and written to
 * the same error file with its stack trace. The validate step creates the
 * ProcessModelVersionCreator held in pmvCreator, so the later steps depend on it running first.
 * All steps write into one DeploymentLogWriter for the deployable's log file, and the deployable
 * is cleaned up whatever the outcome.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.ProjectDeployment;
import ch.veltavan.ivy.deployment.ProjectDeploymentValidator;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationIssue;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;
import ch.veltavan.util.concurrent.Poll;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.runtime.NullProgressMonitor;

@SuppressWarnings("restriction")
class AutoProjectDeployer
{
  private static final Logger LOGGER = Logger.getPackageLogger(AutoProjectDeployer.class);
  private IApplication application;
  private Deployable deployable;
  /**
   * Set only in validate; deactivate, doDeploy and activateAndRelease dereference it, so they must
   * run after validation.
   */
  private ProcessModelVersionCreator pmvCreator;

  AutoProjectDeployer(IApplication application, Deployable deployable)
  {
    this.application = application;
    this.deployable = deployable;
  }

  void deploy()
  {
    // try-with-resources closes the log writer before the finally block runs cleanup.
    try (DeploymentLogWriter logWriter = new DeploymentLogWriter(deployable.getDeploymentLogFile()))
    {
      // Removes an error file left by an earlier run, so an error file present afterwards always
      // belongs to this run.
      deleteErrorFile();
      
      LOGGER.info("Start deploying project ''{0}'' to application ''{1}''.", deployable.getName(), application.getName());
      if (!validate(logWriter))
      {
        return;
      }
 
      if (!deactivate(logWriter))
      {
        return;
      }
      
      if (!doDeploy(logWriter))
      {
        return;
      }
      
      if (!activateAndRelease(logWriter))
      {
        return;
      }
      
      LOGGER.info("Project ''{0}'' sucessful deployed to application ''{1}''.", deployable.getName(), application.getName());
    }
    catch (Throwable ex)
    {
      // Catching Throwable keeps any failure, including errors, from propagating to the caller and
      // records it in the error file instead.
      reportException(ex);
    }
    finally
    {
      // Runs after success, after a failed step and after an exception; it deletes the marker file
      // and any temporary extraction of the project.
      deployable.cleanup();
    }
  }
  
  @SuppressWarnings("restriction")
  private boolean validate(DeploymentLogWriter logWriter) throws Exception
  {
    logWriter.printHeader("Validating project file " + deployable.getName());
    
    ProjectDeploymentValidator newDeploymentValidator = ProjectDeployment.newDeploymentValidator();
    try
    {
      // The expanded directory is the project folder itself or a temporary extraction of the
      // archive.
      IIvyProject project = newDeploymentValidator.prepareIvyProject(deployable.getExpandedProjectDirectory(), application, null);
      this.pmvCreator = new ProcessModelVersionCreator(application, project.getProject(), DeploymentOptions.DEFAULT);
      // The existing version can be null, as deactivate also allows; it is passed to the validator
      // as the deployment target.
      IProcessModelVersion targetPmv = pmvCreator.getExistingPmv();
      List<IProjectDeploymentValidationIssue> issues = newDeploymentValidator.validate(project, targetPmv, null);
      logWriter.reportValidationIssues(issues);  
    }
    finally
    {
      // Runs even when preparation or validation throws, so the validator is always finished.
      newDeploymentValidator.finishValidation();
    }

    // Fails only if an ERROR or EXCEPTION issue was reported, since only those reach error on the
    // writer; warnings pass.
    if(!logWriter.wasSuccessful())
    {
      reportError("validation errors");
      return false;
    }
    return true;    
  }
  
  private boolean deactivate(DeploymentLogWriter logWriter) throws Exception
  {
    IProcessModelVersion pmv = this.pmvCreator.getExistingPmv();
    // With no existing version, or one already INACTIVE, there is nothing to deactivate and the
    // step passes.
    if(pmv != null && pmv.getActivityState()!= ActivityState.INACTIVE)
    {
      logWriter.info("Deactivate process model version '" + pmv.getVersionName() + "'.");
      pmv.deactivate();
  
      // await the deactivation
      Poll.await().untilOrTimeout(() -> pmv.getActivityOperationState() != ActivityOperationState.DEACTIVATING);
  
      // After a poll timeout the state can still be DEACTIVATING, which is treated as a failure
      // here.
      if(pmv.getActivityOperationState() == ActivityOperationState.INACTIVE)
      {
        return true;
      }
      logWriter.error("Deactivation of process model version '" + pmv.getVersionName() + "' failed. See Engine log for details.");
      reportError("could not deactivate process model version");
      return false;
    }
    return true;
  }

  private boolean doDeploy(DeploymentLogWriter logWriter)
      throws Exception,
      IOException
  {
      // Returns the version found during validation, or creates one when the project has none yet.
      IProcessModelVersion pmv = this.pmvCreator.getOrCreate();
      // The log writer doubles as the deployment logger, so errors reported by the deployment
      // clear its success flag, which is checked right after.
      ProjectDeployment.deploy(deployable.getExpandedProjectDirectory(), pmv, "SYSTEM", "localhost", new NullProgressMonitor(), logWriter);
      if(logWriter.wasSuccessful())
      {
        return true;
      }
      LOGGER.warn("Project ''{0}'' not deployed to application ''{1}'' because of errors during deployment.", deployable.getName(), application
          .getName());
      reportError("errors during deployment");
      return false;
  }

  private boolean activateAndRelease(DeploymentLogWriter logWriter) throws Exception
  {
    // Looked up again after doDeploy, so a version created there is found.
    IProcessModelVersion pmv = this.pmvCreator.getExistingPmv();
    
    // With an inactive application the version stays deployed but inactive and unreleased, and the
    // step still counts as a success.
    if(pmv.getApplication().getActivityState() != ActivityState.ACTIVE)
    {
      logWriter.warning("Application '" + pmv.getApplication().getName() + " is not ACTIVE. Process model version '" + pmv.getVersionName() + "' will not be activated and released.");
      return true;
    }
    
    logWriter.info("Activate process model version '" + pmv.getVersionName() + "'.");
    
    // The process model is activated first, then the version is released, then it is activated and
    // awaited; only the last part can fail this step.
    activateProcessModel(pmv);
    release(logWriter, pmv);

    if (!activateProcessModelVersion(pmv))
    {
      logWriter.error("Activation of process model version '" + pmv.getVersionName() + "' failed. See Engine log for details.");
      reportError("could not activate process model version");
      return false;
    }
    
    return true;
  }

  private void activateProcessModel(IProcessModelVersion pmv)
  {
    IProcessModel processModel = pmv.getProcessModel();
    if (processModel.getActivityState() == ActivityState.INACTIVE)
    {
      processModel.activate();
    }
  }

  private boolean activateProcessModelVersion(IProcessModelVersion pmv) throws InterruptedException, Exception
  {
    pmv.activate();
  
    // await activation
    Poll.await().untilOrTimeout(() -> pmv.getActivityOperationState() != ActivityOperationState.ACTIVATING);
  
    if(pmv.getActivityOperationState() == ActivityOperationState.ACTIVE)
    {
      return true;
    }
    return false;
  }
  
  private void release(DeploymentLogWriter logWriter, IProcessModelVersion pmv)
  {
    IProcessModelVersion releasePmv = pmv.getProcessModel().getReleasedProcessModelVersion();
    // notEqual is null-safe, so a process model with no released version yet also gets this
    // version released.
    if(ObjectUtils.notEqual(releasePmv, pmv))
    {
      logWriter.info("Release process model version '" + pmv.getVersionName() + "'.");
      pmv.release();
    }
  }

  private void reportError(String reason)
  {
    LOGGER.warn("Project ''{0}'' not deployed to application ''{1}'' because of {2}.", deployable.getName(), application
        .getName(), reason);
    // The second {0} reuses the project name so the message points to the log file named after the
    // deployable.
    String message = MessageFormat.format("Project ''{0}'' not deployed to application ''{1}'' because of {2}.\nMore information can be found in the {0}.deploymentLog file", deployable.getName(), application
      .getName(), reason);
    writeErrorFile(message);
  }
  
  private void reportException(Throwable ex)
  {
    LOGGER.error("Fatal error during deploying of project ''{0}'' to application ''{1}''", ex, deployable.getName(), application
      .getName());
    String message = MessageFormat.format("Fatal error during deploying of project ''{0}'' to application ''{1}''", deployable.getName(), application
      .getName());
    message += "\n" + ExceptionUtils.getStackTrace(ex);
    writeErrorFile(message);
  }
  
  private void writeErrorFile(String message)
  {
    try
    {
      // Overwrites any previous content; an IOException is swallowed so reporting never throws out
      // of deploy's steps or catch block.
      FileUtils.writeStringToFile(deployable.getDeploymentErrorPath().toFile(), message, Charset.defaultCharset());
    } catch (IOException ex)
    {
      // ignore
    }
  }  
  
  private void deleteErrorFile() throws IOException
  {
    Files.deleteIfExists(deployable.getDeploymentErrorPath());
  }  
}
