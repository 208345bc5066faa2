/*
 * Bundles several ServiceException failures into one by storing each as a suppressed exception;
 * both message getters join the entries' texts, one per line, under a fixed header.
 */
package ch.veltavan.ivy.service.internal;

import ch.veltavan.ivy.service.ServiceException;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class CompositeServiceException extends ServiceException
{
  private static final String MSG_PREFIX =
          "The following service operations failed:\n";

  private static final long serialVersionUID = -5750733573360265394L;

  public CompositeServiceException(Collection<ServiceException> exceptions)
  {
    super();
    for (ServiceException exception : exceptions)
    {
      addSuppressed(exception);
    }
  }

  @Override
  public String getMessage()
  {
    return Arrays.stream(getSuppressed())
        .map(e -> e.getMessage())
        .collect(Collectors.joining("\n", MSG_PREFIX, ""));
  }

  @Override
  public String getErrorMessage()
  {
    // Entries with error messages a and b give the header, then a, a newline and b; with no
    // entries only the header remains.
    return Arrays.stream(getSuppressed())
        .map(ServiceException.class::cast)
        .map(ServiceException::getErrorMessage)
        .collect(Collectors.joining("\n", MSG_PREFIX, ""));
  }
}
