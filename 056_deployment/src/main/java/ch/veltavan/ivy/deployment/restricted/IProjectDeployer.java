package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.deployment.IDeploymentLogger;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A project deployer deploys a given project to the ivy storage.
 */
public interface IProjectDeployer
{
  /**
   * Validates the project deployment.
   *
   * @param validationMonitor where validation errors can be written to
   * @param monitor
   */
  public void validate(IProjectDeploymentValidationMonitor validationMonitor, IProgressMonitor monitor);

  /**
   * @deprecated Use method with additional deploymentLogger
   */
  @Deprecated
  @SuppressWarnings("javadoc")
  public void deploy(String deploymentDirectory, String composite, IProgressMonitor monitor) throws Exception;

  /**
   * @param deploymentDirectory of the ivy engine
   * @param compositeName that holds all deployed features this deployment should replace
   * @param monitor for user interactions
   * @param deploymentLogger for all deployment log-infos
   * @throws Exception
   */
  public void deploy(String deploymentDirectory, String compositeName, IProgressMonitor monitor,
          IDeploymentLogger deploymentLogger) throws Exception;

  /**
   * @param deploymentDirectory see {@link #deploy(String, String, IProgressMonitor, IDeploymentLogger)}
   * @param compositeName see {@link #deploy(String, String, IProgressMonitor, IDeploymentLogger)}
   * @param monitor see {@link #deploy(String, String, IProgressMonitor, IDeploymentLogger)}
   * @param deploymentLogger see {@link #deploy(String, String, IProgressMonitor, IDeploymentLogger)}
   * @throws Exception
   */
  public void reDeploy(String deploymentDirectory, String compositeName, IProgressMonitor monitor,
          IDeploymentLogger deploymentLogger) throws Exception;
  
  /**
   * @return a temporary directory for the project
   */
  File getTemporaryProjectDirectory();
}
