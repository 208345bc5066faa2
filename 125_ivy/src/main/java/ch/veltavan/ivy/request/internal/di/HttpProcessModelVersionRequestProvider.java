/*
 * Supplies the object returned by Request.current() for injection when it is an HTTP process model
 * version request. Any other request type, or null, yields null.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.Request;

import com.google.inject.Provider;

public class HttpProcessModelVersionRequestProvider implements Provider<IHttpProcessModelVersionRequest>
{
  @Override
  public IHttpProcessModelVersionRequest get()
  {
    IRequest currentRequest = Request.current();
    if (currentRequest instanceof IHttpProcessModelVersionRequest)
    {
      return (IHttpProcessModelVersionRequest) currentRequest;
    }
    return null;
  }
}
