/*
 * Base class for handlers of string messages; the owning application is set inside the package,
 * and subclasses read it through getApplication.
 */
package ch.veltavan.ivy.richdialog.exec.application;

public abstract class RichApplicationMessageHandler
{
  private IRichApplication fApp;

  void setApplication(IRichApplication app)
  {
    fApp = app;
  }

  public IRichApplication getApplication()
  {
    return fApp;
  }

  public abstract boolean handleMessage(String message);
}
