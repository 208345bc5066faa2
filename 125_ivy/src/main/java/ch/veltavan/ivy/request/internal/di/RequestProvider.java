/*
 * Injection provider that returns Request.current() unchanged, without any type check.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.Request;

import com.google.inject.Provider;

public class RequestProvider implements Provider<IRequest>
{
  @Override
  public IRequest get()
  {
    return Request.current();
  }
}
