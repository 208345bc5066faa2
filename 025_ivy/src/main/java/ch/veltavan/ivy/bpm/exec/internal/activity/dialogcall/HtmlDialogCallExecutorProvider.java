/*
 * Chooses the HTML dialog executor on each get: when the MockedCall provider yields null, the
 * Guice injector builds the real executor, otherwise the mocked one.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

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
    // The provider is asked again on every call, so the choice follows the current mock state.
    if (mockedCall.get() == null)
    {
      return injector.getInstance(HtmlDialogCallExecutor.class);
    }
    return injector.getInstance(MockedHtmlDialogCallExecutor.class);
  }

}
