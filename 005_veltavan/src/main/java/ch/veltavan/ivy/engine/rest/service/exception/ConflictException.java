package ch.veltavan.ivy.engine.rest.service.exception;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.core.Response;

/**
 * Conflict response that names the user the request conflicts with.
 */
public class ConflictException extends ClientErrorException {

  /**
   * Reported beside the message.
   */
  private final String conflictingUser;

  public ConflictException(String conflictingUser, String message) {
    // Always answers with status 409 Conflict.
    super(message, Response.Status.CONFLICT);
    this.conflictingUser = conflictingUser;
  }

  public String getConflictingUser() {
    return conflictingUser;
  }
}
