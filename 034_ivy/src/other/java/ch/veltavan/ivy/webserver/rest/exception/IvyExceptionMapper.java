/*
 * Maps any throwable handed to it to a JSON error response, reusing the status and headers chosen
 * by ExceptionVisitor and logging only server errors.
 */
package ch.veltavan.ivy.webserver.rest.exception;

import ch.veltavan.log.Logger;

import javax.annotation.Priority;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(1)
public class IvyExceptionMapper implements ExceptionMapper<Throwable> {

  private static final Logger LOGGER = Logger.getLogger(IvyExceptionMapper.class);

  @Override
  public Response toResponse(Throwable exception) {
    IvyErrorMessage errorMessage = IvyErrorMessage.create(exception);
    var response = ExceptionVisitor.getResponseFor(exception);
    if (response.getStatus() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
      LOGGER.error(errorMessage.getErrorMessage(), exception);
    }
    // fromResponse copies the mapped response, and the entity is then replaced by the error
    // message.
    return Response.fromResponse(response).type(MediaType.APPLICATION_JSON).entity(errorMessage).build();
  }
}
