/*
 * Supplies the application of the current context to injection. Throwing OutOfScopeException
 * rather than returning null makes injection outside an application context fail at once.
 */
package ch.veltavan.ivy.application.di.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.context.ApplicationContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import jakarta.inject.Singleton;

@Singleton
public class ApplicationProvider implements Provider<Application>
{
  @Override
  public Application get()
  {
    Application app = ApplicationContext.current();
    if (app == null)
    {
      throw new OutOfScopeException("No application available in the current scope/context");
    }
    return app;
  }
}
