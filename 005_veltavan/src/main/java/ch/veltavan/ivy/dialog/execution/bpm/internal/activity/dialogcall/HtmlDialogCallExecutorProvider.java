/*
 * Chooses the HTML dialog executor each time one is requested: the mocked one when a MockedCall is
 * present in the current scope, otherwise the real one, both created through the injector.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.client.Mocker;

import com.google.inject.Injector;
import com.google.inject.Provider;

import jakarta.inject.Inject;

public class HtmlDialogCallExecutorProvider implements Provider<IHtmlDialogCallExecutor>
{
  @Inject
  private Injector injector;
  @Inject
  private jakarta.inject.Provider<Mocker.MockedCall> mockedCall;

  @Override
  public IHtmlDialogCallExecutor get()
  {
    if (mockedCall.get() == null)
    {
      return injector.getInstance(HtmlDialogCallExecutor.class);
    }
    return injector.getInstance(MockedHtmlDialogCallExecutor.class);
  }

}
