/*
 * Wraps another JSF application factory so callers get an IvyApplication rather than the plain
 * application. The wrapper is cached in a field. setApplication passes the new application on to
 * the wrapped factory and drops the cache, so the next getApplication wraps the new application.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;

public class IvyApplicationFactory extends ApplicationFactory
{
  private final ApplicationFactory wrapped;
  private IvyApplication ivyApplication;

  public IvyApplicationFactory(ApplicationFactory wrapped)
  {
    this.wrapped = wrapped;
  }
  
  @Override
  public Application getApplication()
  {
    // The wrapper is created on the first request and reused until setApplication is called, so
    // configureIvySpecifics runs at most once per application.
    if (ivyApplication == null)
    {
      Application applicationToWrap = wrapped.getApplication();
      // An application that is already an IvyApplication is reused as it is, so it is never
      // wrapped twice or configured again.
      if(applicationToWrap instanceof IvyApplication)
      {
        ivyApplication = (IvyApplication)applicationToWrap;
      }
      else
      {
        ivyApplication = new IvyApplication(applicationToWrap);
        ivyApplication.configureIvySpecifics();
      }
    }
    return ivyApplication;
  }

  @Override
  public void setApplication(Application application)
  {
    wrapped.setApplication(application);
    ivyApplication = null;
  }

  @Override
  public ApplicationFactory getWrapped()
  {
    return wrapped;
  }
}
