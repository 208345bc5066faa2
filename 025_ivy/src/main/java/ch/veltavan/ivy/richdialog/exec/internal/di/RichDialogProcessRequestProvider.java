/*
 * Guice provider that injects the current request cast to IRichDialogProcessRequest; any other
 * current request type fails with ClassCastException.
 */
package ch.veltavan.ivy.richdialog.exec.internal.di;

import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;

import com.google.inject.Provider;

public class RichDialogProcessRequestProvider implements Provider<IRichDialogProcessRequest>
{
  @Override
  public IRichDialogProcessRequest get()
  {
    return (IRichDialogProcessRequest)Request.current();
  }
}
