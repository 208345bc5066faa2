package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.exec.restricted.AbstractRdEvent;

/**
 * Base class for the events that are handled in a RichDialog.
 * 
 */
@PublicAPI
public abstract class RdEvent extends AbstractRdEvent
{

  /**
   * Event description that provides meta information of the event, like the events name.
   */
  private IRdFiredEventDesc fEventDesc;
  /**
   * Event parameter.
   */
  private Object fParam;

  /**
   * The event parameter defaults to null.
   */
  protected RdEvent(IRdFiredEventDesc eventDesc, Object panel)
  {
    this(eventDesc, panel, null);
  }

  protected RdEvent(IRdFiredEventDesc firedEventDesc, Object sourcePanel, Object parameter)
  {
    super(firedEventDesc, sourcePanel);
    // The non-blank name check runs only when assertions are enabled. equals and hashCode rely on
    // getEventName being non-null.
    assert (firedEventDesc.getName() != null && firedEventDesc.getName().trim().length() > 0) :
            "Event description must define a name";

    fEventDesc = firedEventDesc;
    fParam = parameter;
  }

  /**
   * Returns the name of the event (similar to Component.getName()).
   * 
   * @return event name
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public String getEventName()
  {
    return fEventDesc.getName();
  }

  /**
   * Returns the parameter.
   * 
   * @deprecated use {@link #getParameter()} instead
   * @return parameter or <code>null</code>
   */
  @Deprecated
  public Object getAttachment()
  {
    return fParam;
  }

  /**
   * Returns the parameter.
   * 
   * @return parameter or <code>null</code>
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public Object getParameter()
  {
    return fParam;
  }

  protected IRdFiredEventDesc getEventDesc()
  {
    return fEventDesc;
  }

  /**
   * Checks whether the compared object is equivalent to this one. Currently only the event name is checked for
   * equality (ignoring case).
   * 
   * @param obj
   * @return
   */
  @Override
  public boolean equals(Object obj)
  {
    // Equality looks only at the event name, ignoring case, so events with different parameters or
    // sources compare equal.
    if (obj == this)
    {
      return true;
    }

    if (obj instanceof RdEvent)
    {
      return ((RdEvent) obj).getEventName().equalsIgnoreCase(getEventName());
    }
    return false;
  }

  /**
   * Calculates the hash code of this event. Currently only the event name is used for the hash code.
   * 
   * @return hash code
   */
  @Override
  public int hashCode()
  {
    // The name is lowercased so that names differing only in case, which equals treats as equal,
    // hash alike.
    return getEventName().toLowerCase().hashCode();
  }

  @Override
  public String toString()
  {
    return getEventName();
  }

}
