/*
 * Supplies the current request to injection points that ask for an HttpProjectRequest; it yields
 * null when no request is current or the current one is of another type.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.ivy.request.HttpProjectRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.Request;

import com.google.inject.Provider;

public class HttpProjectRequestProvider implements Provider<HttpProjectRequest>
{

  @Override
  public HttpProjectRequest get()
  {
    IRequest currentRequest = Request.current();
    return currentRequest instanceof HttpProjectRequest i ? i : null;
  }

}
