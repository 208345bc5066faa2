/*
 * Converts any Throwable raised by a REST resource into a JSON error response. The status and
 * headers come from the response ExceptionVisitor finds for the exception. Response.fromResponse
 * copies them, and the entity is then replaced by the IvyErrorMessage built from the same
 * exception.
 */
package ch.veltavan.ivy.webserver.internal.rest.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class IvyExceptionMapper implements ExceptionMapper<Throwable>
{
  @Override
  public Response toResponse(Throwable exception)
  {
    final IvyErrorMessage errorMessage = IvyErrorMessage.create(exception);
    return Response.fromResponse(ExceptionVisitor.getResponseFor(exception))
            .type("application/json")
            .entity(errorMessage)
            .build();
  }
}
