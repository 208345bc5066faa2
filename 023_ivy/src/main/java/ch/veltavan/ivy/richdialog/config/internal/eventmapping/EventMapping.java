/*
 * Pairs one widget event with one mapping action and converts between that pair and a single text
 * line of the form event--->action. Parsing splits the line at the first separator and hands each
 * side to its factory. getMappingString goes the other way through the same two factories, so a
 * parsed line and its re-encoding match when the factories agree. mount builds a relocated copy
 * and leaves this instance unchanged. Equality and hash use both fields, while ordering uses the
 * encoded string.
 */
package ch.veltavan.ivy.richdialog.config.internal.eventmapping;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IProcessStartAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.impl.EventMappingActionFactory;
import ch.veltavan.ivy.richdialog.config.impl.WidgetEventFactory;
import ch.veltavan.log.Logger;
import ch.veltavan.util.ObjectCreationFailedException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class EventMapping implements IEventMapping
{
  /**
   * Separation sequence between event part and action part.
   */
  public static final String PROCESS_SEPARATOR = "--->";

 
  
  // ======
  // Fields
  // ======
  
  private IWidgetEvent fEvent;
  private IEventMappingAction fAction;
  
  
  
  // ============
  // Constructors
  // ============

  public EventMapping(IWidgetEvent widgetEvent, IEventMappingAction mappingAction)
  {
    fEvent = widgetEvent;
    fAction = mappingAction;
  }
  
  /**
   * Throws InvalidFormatException when the separator is missing or no provider recognises the
   * action. Factory failures reach the caller as RuntimeException instead.
   */
  public EventMapping(String encodedMapping) throws InvalidFormatException
  {
    parse(encodedMapping);
  }
  
  
  private void parse(String encodedMapping) throws InvalidFormatException
  {
    // indexOf finds the first separator, so for "a--->b--->c" the event part is "a" and the action
    // part is "b--->c".
    int cut = encodedMapping.indexOf(PROCESS_SEPARATOR);
    if (cut<0) throw new InvalidFormatException(encodedMapping, "Event-to-Process Mapping", "Missing process separator");
    // ### Create WidgetEvent
    try {
      // The event part is passed on untrimmed, while the action part below is trimmed: "click
      // --->  start " yields "click  " and "start".
      String eventEncoding = encodedMapping.substring(0, cut);
      fEvent = WidgetEventFactory.getInstance().createEvent(eventEncoding);
    }
    catch (ObjectCreationFailedException ex) {
      Logger.getLogger(getClass()).error("Could not create WidgetEvent", ex);
      throw new RuntimeException(ex);
    }
    // ### Create MappingAction
    try {
      String actionEncoding = encodedMapping.substring(cut+PROCESS_SEPARATOR.length()).trim();
      fAction = EventMappingActionFactory.getInstance().createAction(actionEncoding);
      // The catch below handles only ObjectCreationFailedException, so this InvalidFormatException
      // passes through to the caller.
      if (fAction==null) throw new InvalidFormatException(actionEncoding, "Mapping Action", "Action encoding has unknown format (no responsible provider found).");
    }
    catch (ObjectCreationFailedException ex) {
      Logger.getLogger(getClass()).error("Could not create MappingAction", ex);
      throw new RuntimeException(ex);
    }
  }

  
  // ========
  // Methods
  // ========
  
  public IWidgetEvent getEvent()
  {
    return fEvent;
  }

  
  public IEventMappingAction getAction()
  {
    return fAction;
  }

  
  public IEventMapping mount(IWidgetPath mountPoint, String mountName, boolean mountPointIsDisplay)
  {
    IWidgetEvent mountedEvent = getEvent().mount(mountPoint, mountName, mountPointIsDisplay);
    IEventMappingAction mountedAction;
    // Only process-start actions depend on the widget location, so they are remounted. Any other
    // action is shared unchanged with the new mapping.
    if (fAction instanceof IProcessStartAction)
    {
      // When the mount point is a display, the name is added as a child; otherwise it is added as
      // a field.
      IWidgetPath panelPath = mountPoint.getChildPath(mountName, mountPointIsDisplay ? IWidgetPath.OP_CHILD : IWidgetPath.OP_FIELD);
      mountedAction = ((IProcessStartAction)fAction).mount(panelPath);
    }
    else
    {
      mountedAction = fAction;
    }
    return new EventMapping(mountedEvent, mountedAction);
  }


  public String getMappingString()
  {
    String eventEncoding = WidgetEventFactory.getInstance().createEncoding(fEvent);
    String actionEncoding = EventMappingActionFactory.getInstance().createEncoding(fAction);
    // String.valueOf turns a null event encoding into the text "null" instead of failing.
    return new StringBuilder(String.valueOf(eventEncoding)).append(PROCESS_SEPARATOR).append(actionEncoding).toString();
  }
  
  
  @Override
  public String toString()
  {
    return getMappingString();
  }


  @Override
  public boolean equals(Object obj)
  {
    // The instanceof test also returns false for null.
    if ( ! (obj instanceof EventMapping) ) return false;
    if (obj == this) return true;
    EventMapping other = (EventMapping)obj;
    EqualsBuilder equalsBuilder = new EqualsBuilder();
    equalsBuilder.append(fEvent, other.fEvent);
    equalsBuilder.append(fAction, other.fAction);
    return equalsBuilder.isEquals();
  }


  public int compareTo(IEventMapping o)
  {
    // The comparison ignores case, so "A--->x" and "a--->x" compare as 0.
    return String.CASE_INSENSITIVE_ORDER.compare(getMappingString(), o.getMappingString());
  }


  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
    .append(fEvent)
    .append(fAction).toHashCode();
  }
  
}
