/*
 * Connects one REST call to each stage of the Jersey client pipeline by forwarding to
 * ExternalRestWebServiceCall. The pre-invocation hook binds the call to the request properties.
 * The request filter starts timing and logging. The writer interceptor captures the body once it
 * is serialized, and the response filter finishes the call. With the highest priority value, it
 * runs last among request filters and first among response filters.
 */
package ch.veltavan.ivy.rest.client.internal;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

import org.glassfish.jersey.client.spi.PreInvocationInterceptor;

@Priority(Integer.MAX_VALUE)
public class RestCallLoggingAndHistoryFilter implements ClientRequestFilter, ClientResponseFilter, WriterInterceptor, PreInvocationInterceptor
{
  @Override
  public void beforeRequest(ClientRequestContext requestContext)
  {
    ExternalRestWebServiceCall.beforeRequest(requestContext);
  }
  
  @Override
  public void filter(ClientRequestContext requestContext)
  {
    ExternalRestWebServiceCall.request(requestContext);
  }

  @Override
  public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException
  {
    // Proceed first so that the entity is already written when afterWrite records the request
    // body.
    context.proceed();
    ExternalRestWebServiceCall.afterWrite(context);
  }
  
  @Override
  public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext) throws IOException
  {
    ExternalRestWebServiceCall.response(requestContext, responseContext);
  }
}
