package ch.veltavan.ivy.richdialog.exec.eventdispatch;

import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.exec.internal.eventdispatch.EventMappingFilter;

import java.util.Collection;

/**
 * Widget events and mapping actions relate many to many: one trigger event may carry several
 * actions, and one action may have several trigger events.
 */
public interface IWidgetEventMapper
{
  public int addMappings(Collection<IEventMapping> mappings);
  public int addMappings(Collection<IEventMapping> mappings, EventMappingFilter filter);
  public Collection<IEventMapping> removeMappings(Collection<IEventMapping> mappings);
  public Collection<IEventMapping> removeMappings(EventMappingFilter filter);
  public boolean removeMapping(IEventMapping mapping);
  public boolean addMapping(IEventMapping mappingElement);
  /**
   * @param widgetEvent
   * @return all assigned actions for a given {@link IWidgetEvent}
   * @pre widgetEvent != null
   */
  public IEventMappingAction[] getMappingActions(IWidgetEvent widgetEvent);
  /**
   * @return all mapping actions
   */
  public IEventMappingAction[] getMappingActions();
  /**
   * @return all assigned {@link IWidgetEvent}s for a given {@link IEventMappingAction}
   * @pre eventAction != null
   */
  public IWidgetEvent[] getTriggerEvents(IEventMappingAction eventAction);
  public IWidgetEvent[] getTriggerEvents();
  /**
   * @return the number of TriggerEvents which are assigned to {@link IEventMappingAction}s
   */
  public int size();
  
  /**
   * Removes all mappings, after which size() is 0.
   */
  public void clear();
}
