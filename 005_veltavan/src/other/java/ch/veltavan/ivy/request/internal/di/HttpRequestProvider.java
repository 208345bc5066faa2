/*
 * Supplies the current request to injection points that ask for an IHttpRequest, or null when the
 * current request is not an HTTP one.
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
    return currentRequest instanceof IHttpRequest i ? i : null;
  }

}
