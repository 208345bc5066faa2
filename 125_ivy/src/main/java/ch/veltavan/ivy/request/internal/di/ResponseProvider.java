/*
 * Injection provider that returns IResponse.current() as it is, without any type check.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.ivy.request.IResponse;

import com.google.inject.Provider;

public class ResponseProvider implements Provider<IResponse>
{
  @Override
  public IResponse get()
  {
    return IResponse.current();
  }
}
