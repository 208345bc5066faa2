package ch.veltavan.ivy.richdialog.config.impl;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Encapsulates the complete data of a {@link WidgetEvent}.
 * The data can be shared between WidgetEvent instances.
 * WidgetEventData is immutable.
 */
public class WidgetEventData
{
  private IWidgetPath fPath;
  private IWidgetEventAction fAction;

  /**
   * Creates a new instance by copy
   * @param other
   * @param withSpec - true to copy action with complex specs; false to copy action without specs.
   */
  public WidgetEventData(WidgetEventData other, boolean withSpec)
  {
    // The path is shared with the other instance, not copied.
    fPath = other.fPath;
    // Without spec, the action is rebuilt from its type alone, so it gets Spec.NONE and loses any
    // arguments.
    fAction = withSpec ? other.fAction : new WidgetEventAction(other.fAction.getType());
  }

  /**
   * Creates a new instance from the given data.
   * @param widgetPath path of widget
   * @param eventAction event action
   */
  public WidgetEventData(IWidgetPath widgetPath, IWidgetEventAction eventAction)
  {
    fPath = widgetPath;
    fAction = eventAction;
  }

  @Override
  public String toString()
  {
    // Encoded as path + "@" + action. WidgetEvent.parse splits this at the first "@".
    return fPath + WidgetEvent.ACTION_SEPARATOR + fAction;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof WidgetEventData))
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }

    final WidgetEventData other = (WidgetEventData) obj;
    // Compares path and action with their own equals, whereas WidgetEvent compares encoded
    // strings.
    return new EqualsBuilder()
            .append(fPath, other.fPath)
            .append(fAction, other.fAction)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(fPath)
            .append(fAction)
            .toHashCode();
  }

  public IWidgetEventAction getAction()
  {
    return fAction;
  }

  public IWidgetPath getWidgetPath()
  {
    return fPath;
  }
}
