/*
 * Turns any Throwable that escapes a JAX-RS resource into a JSON response. The status and headers
 * come from ExceptionVisitor.getResponseFor, and the body is an IvyErrorMessage built from the
 * same exception.
 */
package ch.veltavan.ivy.webserver.internal.rest.exception;

import ch.veltavan.api.PublicAPI;

import javax.annotation.Priority;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(1)
@PublicAPI
public class IvyExceptionMapper implements ExceptionMapper<Throwable> 
{
  @Override
  public Response toResponse(Throwable exception) 
  {
    IvyErrorMessage errorMessage = IvyErrorMessage.create(exception);
    return Response
        .fromResponse(ExceptionVisitor.getResponseFor(exception))
        .type(MediaType.APPLICATION_JSON)
        .entity(errorMessage)
        .build();
  }
}
