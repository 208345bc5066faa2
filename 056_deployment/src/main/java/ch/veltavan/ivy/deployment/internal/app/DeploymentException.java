package ch.veltavan.ivy.deployment.internal.app;

import java.util.List;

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

  public DeploymentException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @param errors the errors; the message lists them, one per line
   */
  public DeploymentException(List<String> errors)
  {
    super(String.join(System.lineSeparator(), errors));
  }
}
