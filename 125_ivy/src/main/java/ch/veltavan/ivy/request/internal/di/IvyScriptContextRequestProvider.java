/*
 * Provides Request.current() as a script context request; the cast throws ClassCastException if
 * the current request is of another type.
 */
package ch.veltavan.ivy.request.internal.di;

import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;

import com.google.inject.Provider;

public class IvyScriptContextRequestProvider implements Provider<IIvyScriptContextRequest>
{
  @Override
  public IIvyScriptContextRequest get()
  {
    return (IIvyScriptContextRequest) Request.current();
  }
}
