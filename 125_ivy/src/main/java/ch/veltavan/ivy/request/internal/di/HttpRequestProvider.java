/*
 * Injection provider that hands out Request.current() when it implements IHttpRequest and null
 * otherwise, including when there is no current request.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.Request;

import com.google.inject.Provider;

public class HttpRequestProvider implements Provider<IHttpRequest>
{
  @Override
  public IHttpRequest get()
  {
    IRequest currentRequest = Request.current();
    if (currentRequest instanceof IHttpRequest)
    {
      return (IHttpRequest) currentRequest;
    }
    return null;
  }
}
