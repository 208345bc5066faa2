/*
 * Injection provider that returns IResponse.current() only if it is an HTTP response; any other
 * response, or null, gives null.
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
    if (currentResponse instanceof IHttpResponse)
    {
      return (IHttpResponse) currentResponse;
    }
    return null;
  }
}
