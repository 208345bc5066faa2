/*
 * Unchecked exception thrown when a Graph access token cannot be obtained or the login endpoint
 * cannot be reached.
 */
package ch.veltavan.ivy.microsoft.graph.client;

import ch.veltavan.util.IvyRuntimeException;

public class GraphClientConnectException extends IvyRuntimeException {

  public GraphClientConnectException(String message) {
    super(message);
  }

  public GraphClientConnectException(String message, Throwable cause) {
    super(message, cause);
  }
}
