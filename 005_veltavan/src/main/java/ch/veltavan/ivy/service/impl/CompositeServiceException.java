package ch.veltavan.ivy.service.impl;

import ch.veltavan.ivy.service.ServiceException;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * A composite exception for the service manager. If an exception is thrown from multiple dependent
 * services, then all exceptions will be added as suppressed exceptions to this exception.
 */
public class CompositeServiceException extends ServiceException {

  private static final String MSG_PREFIX = "The following service operations failed:\n";

  private static final long serialVersionUID = -5750733573360265394L;

  /**
   * Has no message or cause of its own. Both message getters rebuild their text from the
   * suppressed exceptions on each call.
   */
  public CompositeServiceException(Collection<ServiceException> exceptions) {
    for (ServiceException exception : exceptions) {
      addSuppressed(exception);
    }
  }

  @Override
  public String getMessage() {
    // Two failures give the prefix line followed by one line per failure message.
    return Arrays.stream(getSuppressed())
            .map(e -> e.getMessage())
            .collect(Collectors.joining("\n", MSG_PREFIX, ""));
  }

  @Override
  public String getErrorMessage() {
    // Assumes every suppressed exception is a ServiceException, as the constructor adds them.
    return Arrays.stream(getSuppressed())
            .map(ServiceException.class::cast)
            .map(e -> e.getErrorMessage())
            .collect(Collectors.joining("\n", MSG_PREFIX, ""));
  }
}
