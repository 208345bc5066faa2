/*
 * Error message for conflict failures that also carries the conflicting user found in the
 * exception chain. One visitor decides whether a throwable counts as a conflict and another
 * extracts the user. IvyErrorMessage.create uses the first one to choose this subclass.
 */
package ch.veltavan.ivy.webserver.rest.exception;

import ch.veltavan.ivy.engine.rest.service.exception.ConflictException;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.ConflictRequestException;

import javax.ws.rs.WebApplicationException;

public class IvyConflictErrorMessage extends IvyErrorMessage {

  private final String conflictingUser;

  /**
   * Returns a non-null Boolean for every WebApplicationException or RequestException, so the walk
   * stops at the first such exception. A WebApplicationException wrapping a
   * ConflictRequestException therefore gives false. The false default covers chains that hold
   * neither type.
   */
  private static class IsConflictExceptionVisitor extends ExceptionVisitor<Boolean> {

    @Override
    public Boolean visitWebApplicationException(WebApplicationException exception) {
      return exception instanceof ConflictException;
    }

    @Override
    public Boolean visitRequestException(RequestException exception) {
      return exception instanceof ConflictRequestException;
    }

    @Override
    protected Boolean getDefaultValue() {
      return false;
    }
  }

  /**
   * Non-conflict exceptions return null, so the walk keeps descending through causes. There is no
   * default override, so a chain without a conflict exception yields null.
   */
  private static class GetConflictingUserVisitor extends ExceptionVisitor<String> {

    @Override
    public String visitWebApplicationException(WebApplicationException exception) {
      if (exception instanceof ConflictException ex) {
        return ex.getConflictingUser();
      }
      return null;
    }

    @Override
    public String visitRequestException(RequestException exception) {
      if (exception instanceof ConflictRequestException ex) {
        return ex.getConflictingUser();
      }
      return null;
    }
  }

  public IvyConflictErrorMessage(Throwable exception) {
    // The superclass sets message, id and status before the conflicting user is read.
    super(exception);
    this.conflictingUser = getConflictingUser(exception);
  }

  public String getConflictingUser() {
    return conflictingUser;
  }

  public static boolean isConflictException(Throwable ex) {
    return new IsConflictExceptionVisitor().visit(ex);
  }

  private static String getConflictingUser(Throwable ex) {
    return new GetConflictingUserVisitor().visit(ex);
  }
}
