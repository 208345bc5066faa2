package ch.veltavan.ivy.webserver.rest.exception;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.log.Logger;

import javax.annotation.Priority;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * <p>The IVY exception mapper transforms exceptions into respective http status codes and logs
 * those which result in an internal server error.</p>
 *
 * <p>A conflict exception produces a response entity which contains the user name which
 * prevents the current request from success. It can be retrieved via the
 * "getConflictingUser()" method.</p>
 *
 * @see IvyConflictErrorMessage
 */
@Provider
@PublicAPI
@Priority(1)
public class IvyExceptionMapper implements ExceptionMapper<Throwable>
{
  private static final Logger LOGGER = Logger.getLogger(IvyExceptionMapper.class);

  public Response toResponse(Throwable exception)
  {
     IvyErrorMessage errorMessage = IvyErrorMessage.create(exception);
     // The status is computed here and again inside create; both use the same visitor, so the
     // entity's statusCode matches the response status.
     Response response = ExceptionVisitor.getResponseFor(exception);
     if (response.getStatus() == Status.INTERNAL_SERVER_ERROR.getStatusCode())
     {
       LOGGER.error(errorMessage.getErrorMessage(), exception);
     }
     // fromResponse keeps the status and headers of the mapped response; its entity is replaced by
     // the error message as JSON.
     return Response.fromResponse(response).type(MediaType.APPLICATION_JSON).entity(errorMessage).build();
  }
}
