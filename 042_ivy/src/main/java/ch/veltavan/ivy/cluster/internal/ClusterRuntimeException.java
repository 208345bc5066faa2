/*
 * Unchecked exception for cluster failures that only hands its message to the base class.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.util.IvyRuntimeException;

public class ClusterRuntimeException extends IvyRuntimeException
{
  /** Constructor with exception message. */
  public ClusterRuntimeException(String message)
  {
    super(message);
  }

}
