/*
 * Supplies the current response to injection points that ask for an IHttpResponse, or null when
 * the current response is not an HTTP one.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IResponse;

import com.google.inject.Provider;

public class HttpResponseProvider implements Provider<IHttpResponse>
{

  @Override
  public IHttpResponse get()
  {
    IResponse currentResponse = IResponse.current();
    return currentResponse instanceof IHttpResponse i? i : null;
  }

}
