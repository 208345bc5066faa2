package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.richdialog.config.iface.IRdBaseDesc;

import java.util.EventObject;

/**
 * Abstract base class for events
 */
@SuppressWarnings("serial")
public abstract class AbstractRdEvent extends EventObject
{
  /**
   * Null until setError is called.
   */
  private Throwable fError;
  private IRdBaseDesc fBaseDesc;

  protected AbstractRdEvent (IRdBaseDesc baseDesc, Object source)
  {
    super(source);
    // A name of only blanks, such as "  ", fails. This is only checked with assertions enabled. A
    // null baseDesc throws NullPointerException here.
    assert baseDesc.getName() != null && baseDesc.getName().trim().length() > 0 : "Event description must have a name";
    fBaseDesc = baseDesc;
  }
  
  /**
   * @return the error that occurred when executing the event action or null if none occurred
   */
  public Throwable getError()
  {
    return fError;
  }
  
  /**
   * @param error the error that occurred when executing the event action
   */
  public void setError(Throwable error)
  {
    fError = error;
  }

  protected IRdBaseDesc getBaseDesc ()
  {
    return fBaseDesc;
  }
  
  
}
