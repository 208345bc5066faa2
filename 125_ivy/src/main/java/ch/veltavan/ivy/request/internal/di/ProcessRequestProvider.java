/*
 * Provides Request.current() cast to IProcessRequest; any other request type throws
 * ClassCastException, while null passes through.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.impl.Request;

import com.google.inject.Provider;

public class ProcessRequestProvider implements Provider<IProcessRequest>
{
  @Override
  public IProcessRequest get()
  {
    return (IProcessRequest) Request.current();
  }
}
