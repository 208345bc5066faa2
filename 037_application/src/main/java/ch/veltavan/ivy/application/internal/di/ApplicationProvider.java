/*
 * Supplies the IApplication of the current context, reading ApplicationContext on every get, so
 * one singleton provider serves all callers.
 */
package ch.veltavan.ivy.application.internal.di;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import jakarta.inject.Singleton;

@Singleton
public class ApplicationProvider implements Provider<IApplication>
{
  @Override
  public IApplication get()
  {
    var app = ApplicationContext.current();
    // Outside an application context, injection fails with OutOfScopeException instead of yielding
    // null.
    if (app == null)
    {
      throw new OutOfScopeException("No application available in the current scope/context");
    }
    return app;
  }
}
