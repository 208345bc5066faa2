/*
 * Builds the error body sent to REST clients from a throwable: the top-level message, an error id,
 * and the HTTP status from ExceptionVisitor's response mapping. create picks the conflict subclass
 * when the chain counts as a conflict.
 */
package ch.veltavan.ivy.webserver.rest.exception;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.util.IIvyException;
import ch.veltavan.util.IvyException;

public class IvyErrorMessage {

  private final String errorId;
  private final String errorMessage;
  private final int statusCode;

  /**
   * WebApplicationException keeps the null hook, so its id comes from a deeper cause. If nothing
   * in the chain supplies an id, the id of a newly constructed IvyException is used.
   */
  private static class ErrorIdVisitor extends ExceptionVisitor<String> {

    @Override
    public String visitThrowable(Throwable th) {
      if (th instanceof IIvyException ex) {
        return ex.getId();
      }
      return null;
    }

    @Override
    public String visitRequestException(RequestException exception) {
      return exception.getId();
    }

    @Override
    protected String getDefaultValue() {
      return new IvyException().getId();
    }
  }

  protected IvyErrorMessage(Throwable exception) {
    // Read from the outermost throwable only, and may be null.
    this.errorMessage = exception.getMessage();
    this.errorId = getErrorIdFor(exception);
    this.statusCode = ExceptionVisitor.getStatusCodeFor(exception);
  }

  public String getErrorId() {
    return errorId;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public static IvyErrorMessage create(Throwable ex) {
    if (IvyConflictErrorMessage.isConflictException(ex)) {
      return new IvyConflictErrorMessage(ex);
    }
    return new IvyErrorMessage(ex);
  }

  private static String getErrorIdFor(Throwable exception) {
    return new ErrorIdVisitor().visit(exception);
  }
}
