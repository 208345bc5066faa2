package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.request.IProcessRequest;

import java.util.Locale;

/**
 * The execution context for a Java test using the {@link ch.veltavan.ivy.bpm.engine.client.BpmClient}.
 */
public class ExecContext
{

  private final Application app;
  private final Locale defaultLocale;
  /**
   * Null until a request is set; isIvyScriptRequestRunning reads its flag from it.
   */
  private IProcessRequest currentRequest;

  public ExecContext(Application app)
  {
    // Tests that give no locale run with English.
    this(app, Locale.ENGLISH);
  }

  public ExecContext(Application app, Locale defaultLocale)
  {
    this.app = app;
    this.defaultLocale = defaultLocale;
  }

  public Application getTestApp()
  {
    return app;
  }

  public void setCurrentRequest(IProcessRequest request)
  {
    this.currentRequest = request;
  }

  /**
   * Checks whether a current request is running which invoked through IvyScript.
   * 
   * @return <code>true</code> if a current request was ivyscript
   */
  public boolean isIvyScriptRequestRunning()
  {
    if (currentRequest == null)
    {
      return false;
    }

    // A value that is not a Boolean fails on this cast; a missing one counts as false.
    Boolean scriptRunningParameter = (Boolean) currentRequest.getParameter("ivyScriptRunning");
    if (scriptRunningParameter == null)
    {
      return false;
    }
    return scriptRunningParameter;
  }

  public Locale getDefaultLocale()
  {
    return defaultLocale;
  }

}
