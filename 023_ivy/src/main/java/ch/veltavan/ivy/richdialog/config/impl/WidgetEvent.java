package ch.veltavan.ivy.richdialog.config.impl;

import ch.veltavan.api.API;
import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;

/**
 * Implementation of {@link IWidgetEvent}
 */
public class WidgetEvent implements IWidgetEvent
{
  /**
   * Separator string used to separate widget path and action in the encoded form.
   */
  public static final String ACTION_SEPARATOR = "@";

  /**
   * The widget event data.
   */
  protected WidgetEventData fData;

  /**
   * Creates a new event by copy
   * @param other
   * @param withSpec - true to copy action with complex specs; false to copy action without specs.
   */
  public WidgetEvent(WidgetEvent other, boolean withSpec)
  {
    // Shares the path with the copied event. With withSpec false, the action keeps only its type,
    // with Spec.NONE and no arguments.
    fData = new WidgetEventData(other.fData, withSpec);
  }

  /**
   * Creates a new event from the given widget event data instance.
   * @param widgetEventData
   */
  public WidgetEvent(WidgetEventData widgetEventData)
  {
    API.checkNotNull(widgetEventData, "widgetEventData");
    // The data instance is shared as is, not copied.
    fData = widgetEventData;
  }

  /**
   * Creates a new event
   * @param encodedEvent
   * @throws InvalidFormatException
   */
  protected WidgetEvent(String encodedEvent) throws InvalidFormatException
  {
    fData = parse(encodedEvent);
  }

  /**
   * Creates a new event - the path and action instances are used as is.
   * @param widgetPath path
   * @param eventAction action
   * @throws InvalidFormatException
   */
  public WidgetEvent(IWidgetPath widgetPath, IWidgetEventAction eventAction) throws InvalidFormatException
  {
    fData = new WidgetEventData(widgetPath, eventAction);
  }

  /**
   * Parses the internal data from the given encoded form.
   * @param encodedEvent
   * @return the internal data instance.
   * @throws InvalidFormatException
   */
  private WidgetEventData parse(String encodedEvent) throws InvalidFormatException
  {
    // Splits at the first "@", so the path part must not contain "@". For example, "p@ACTION[ok]"
    // gives the path "p" and the action "ACTION[ok]". A null string throws NullPointerException
    // here.
    final int cut = encodedEvent.indexOf(ACTION_SEPARATOR);
    if (cut < 0)
    {
      throw new InvalidFormatException(encodedEvent, "WidgetEvent", "Missing action separator");
    }

    String pathStr = encodedEvent.substring(0, cut);
    String actionStr = encodedEvent.substring(cut + ACTION_SEPARATOR.length());

    WidgetPath path = new WidgetPath(pathStr);
    WidgetEventAction action = new WidgetEventAction(actionStr);
    return new WidgetEventData(path, action);
  }

  @Override
  public IWidgetPath getWidgetPath()
  {
    return fData.getWidgetPath();
  }

  @Override
  public IWidgetEventAction getAction()
  {
    return fData.getAction();
  }

  @Override
  public IWidgetEvent mount(IWidgetPath mountPoint, String mountName, boolean mountPointIsDisplay)
  {
    // A display mount point joins the path as a child; any other mount point joins it as a field.
    IWidgetPath wp = getWidgetPath().mount(
        mountPoint,
        mountName,
        mountPointIsDisplay ? IWidgetPath.OP_CHILD : IWidgetPath.OP_FIELD);
    // The mounted event reuses this event's action instance.
    return new WidgetEvent(wp, getAction());
  }

  @Override
  public String toString()
  {
    // Guards against fData being null, which only a subclass could leave unset.
    return fData != null ? getEncoding() : "<not initialized>";
  }

  public String getEncoding()
  {
    return fData.toString();
  }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof WidgetEvent))
    {
      return false;
    }
    if (this == other)
    {
      return true;
    }
    // Equality is based on the encoded string, so a subclass instance equals a plain WidgetEvent
    // with the same encoding.
    return other.toString().equals(this.toString());
  }

  @Override
  public int hashCode()
  {
    // Hashes the same string that equals compares, which keeps the two consistent.
    return toString().hashCode();
  }
}
