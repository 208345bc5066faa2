package ch.veltavan.ivy.deployment.app.impl;

/**
 * Thrown when a deployment fails, e.g. because the deployed projects are not valid.
 */
public class DeploymentException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public DeploymentException(String message)
  {
    super(message);
  }
}
