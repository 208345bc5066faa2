/*
 * Base event that carries a dialog base description next to the standard event source, plus an
 * error that handlers may set after construction.
 */
package ch.veltavan.ivy.dialog.execution.restricted;

import ch.veltavan.ivy.dialog.configuration.iface.IUdBaseDesc;

import java.util.EventObject;

public abstract class AbstractEvent extends EventObject
{
  /**
   * Mutable and null until setError is called.
   */
  private Throwable error;
  private final IUdBaseDesc baseDesc;

  protected AbstractEvent(IUdBaseDesc baseDesc, Object source)
  {
    super(source);
    this.baseDesc = baseDesc;
  }

  public Throwable getError()
  {
    return error;
  }

  public void setError(Throwable error)
  {
    this.error = error;
  }
  
  protected IUdBaseDesc getBaseDesc()
  {
    return baseDesc;
  }
  
}
