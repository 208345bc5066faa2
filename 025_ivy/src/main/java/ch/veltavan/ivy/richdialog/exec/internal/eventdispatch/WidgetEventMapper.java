/*
 * Keeps a registry of event mappings, each linking a widget event to an action, and answers
 * lookups in both directions. Every add or remove goes through addMapping or removeMapping. Each
 * updates the mapping set first and then the two index maps, so the three stay in step, and the
 * bulk operations just loop over these two methods. The public methods that touch the collections
 * are synchronized on the mapper. Lookups return new arrays, or shared empty arrays when nothing
 * is found.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.ivy.richdialog.config.eventmapping.EventMappingFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.IWidgetEventMapper;
import ch.veltavan.log.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event mapper which registers widget event mappings in specific collections:
 * One for the event to action mapping and one for the action to event mapping.
 * Also keeps a reference to all event mappings.
 */
public class WidgetEventMapper implements IWidgetEventMapper
{
  private static final Logger LOGGER = Logger.getPackageLogger(WidgetEventMapper.class);

  /**
   * The master set: a mapping counts as present only if this set holds it, and the two index maps
   * mirror its contents.
   */
  private Set<IEventMapping> fMappings;
  /**
   * Index from each action to the events that trigger it. A key is dropped once its set becomes
   * empty, so keySet lists only actions still in use.
   */
  private Map<IEventMappingAction, Set<IWidgetEvent>> fAction2EventMap; //multiple action-to-event mappings
  /**
   * Index from each event to its actions, pruned the same way as the action index.
   */
  private Map<IWidgetEvent, Set<IEventMappingAction>> fEvent2ActionMap; //multiple event-to-action mappings
  
  /**
   * Shared zero-length results; sharing them is harmless because an empty array has no elements to
   * change.
   */
  private final static IEventMappingAction[] EMPTY_ACTION_LIST = new IEventMappingAction[0];
  private final static IWidgetEvent[] EMPTY_EVENT_LIST = new IWidgetEvent[0];

  /**
   * Creates an empty mapper.
   * 
   * @param initialCapacity
   *          Number of mappings to use as initial capacity for the internal
   *          maps. The minimal initial capacity is 100.
   */
  public WidgetEventMapper(int initialCapacity)
  {
    // Capacities below 100 are raised, so new WidgetEventMapper(5) still sizes each collection for
    // 100 entries.
    if (initialCapacity < 100)
    {
      initialCapacity = 100;
    }
    fEvent2ActionMap = new HashMap<IWidgetEvent, Set<IEventMappingAction>>(initialCapacity);
    fAction2EventMap = new HashMap<IEventMappingAction, Set<IWidgetEvent>>(initialCapacity);
    
    fMappings = new HashSet<IEventMapping>(initialCapacity);
  }
  
  public WidgetEventMapper(Collection<IEventMapping> initialEntries)
  {
    // Sizes the collections from the entry count before filling them; a collection of 20 entries
    // still gets the minimum of 100.
    this(initialEntries.size());    
    addMappings(initialEntries);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int addMappings(Collection<IEventMapping> mappingList)
  {
    return addMappings(mappingList, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized int addMappings(Collection<IEventMapping> mappingList, EventMappingFilter filter)
  {
    int counter = 0;
    for (Iterator<?> iter = mappingList.iterator(); iter.hasNext();)
    {
      IEventMapping mapping = (IEventMapping) iter.next();
      // A null filter accepts every mapping. Only mappings not already in the set are counted, so
      // adding the same list twice returns 0 the second time.
      if ((filter == null) || filter.accepts(mapping))
      {
        boolean added = addMapping(mapping);
        if (added)
        {        
          ++counter;
        }
      }
    }
    return counter;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized Collection<IEventMapping> removeMappings(Collection<IEventMapping> toRemove) 
  { 
    // Changes the caller's collection: entries that were not registered are dropped through the
    // iterator, so the returned collection holds exactly the mappings actually removed. The passed
    // collection must therefore support Iterator.remove.
    for (Iterator<?> iter = toRemove.iterator(); iter.hasNext();)
    {
      IEventMapping mapping = (IEventMapping) iter.next();
      if (!removeMapping(mapping))
      {
        iter.remove();
      }
    }
    return toRemove;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized Collection<IEventMapping> removeMappings(EventMappingFilter filter) 
  { 
    // Candidates are gathered into a separate list first, because removing from fMappings while
    // iterating over it would make the HashSet iterator fail.
    Collection<IEventMapping> toRemove = new ArrayList<IEventMapping>();
    for (IEventMapping mapping : fMappings)
    {
      if (filter.accepts(mapping))
      {
        toRemove.add(mapping);  
      }
    }
    return removeMappings(toRemove);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized boolean removeMapping(IEventMapping mapping) 
  { 
    boolean removed = fMappings.remove(mapping);
    if (removed)
    {
      // The index entries are removed only when the set really held the mapping, so removing an
      // unknown mapping leaves both maps untouched.
      removeMappingAction(mapping.getEvent(), mapping.getAction());
      removeWidgetEvent(mapping.getAction(), mapping.getEvent());
      LOGGER.debug("Removed {0}", new Object[]{mapping});
    }
    return removed;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized boolean addMapping(IEventMapping mapping)
  {
    // The set's equality decides duplicates, and only a newly added mapping is indexed.
    boolean added = fMappings.add(mapping);
    if (added)
    {
      addMappingAction(mapping.getEvent(), mapping.getAction());
      addWidgetEvent(mapping.getAction(), mapping.getEvent());
      LOGGER.debug("Added {0}", new Object[]{mapping});
    }
    return added;
  }

  private void addMappingAction(IWidgetEvent event, IEventMappingAction action)
  {
    Set<IEventMappingAction> actions = fEvent2ActionMap.get(event);
    if (actions == null)
    {
      actions = new HashSet<IEventMappingAction>(3);
      fEvent2ActionMap.put(event, actions);
    }
    // Relies on no two distinct registered mappings sharing both event and action.
    assert !actions.contains(action) : "Action is already mapped";
    actions.add(action);
  }

  private void removeMappingAction(IWidgetEvent event, IEventMappingAction action)
  {
    Set<IEventMappingAction> actions = fEvent2ActionMap.get(event);
    if (actions != null)
    {
      actions.remove(action);
      // An emptied set is removed, so this event no longer appears in getTriggerEvents and its
      // lookup returns the empty result.
      if (actions.isEmpty())
      {
        fEvent2ActionMap.remove(event);
      }
    }
  }

  private void addWidgetEvent(IEventMappingAction action, IWidgetEvent event)
  {
    Set<IWidgetEvent> widgetEvents = fAction2EventMap.get(action);
    if (widgetEvents == null)
    {
      widgetEvents = new HashSet<IWidgetEvent>(3);
      fAction2EventMap.put(action, widgetEvents);
    }
    assert !widgetEvents.contains(event) : "Event is already mapped";
    widgetEvents.add(event);
  }

  private void removeWidgetEvent(IEventMappingAction action, IWidgetEvent event)
  {
    Set<IWidgetEvent> widgetEvents = fAction2EventMap.get(action);
    if (widgetEvents != null)
    {
      widgetEvents.remove(event);
      if (widgetEvents.isEmpty())
      {
        fAction2EventMap.remove(action);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized IEventMappingAction[] getMappingActions(IWidgetEvent widgetEvent)
  {
    Set<IEventMappingAction> actionSet = fEvent2ActionMap.get(widgetEvent);
    // An event carrying a spec also matches mappings registered for the same event without a spec.
    // If E with spec S maps to A and E without a spec maps to B, looking up E with S returns A and
    // B.
    if (!widgetEvent.getAction().getSpec().equals(IWidgetEventAction.Spec.NONE))
    {   
      IWidgetEvent widgetEventWithoutSpec = EventMappingFactory.createWidgetEventWithoutSpec(widgetEvent);
      Set<IEventMappingAction> moreActions = fEvent2ActionMap.get(widgetEventWithoutSpec);
      if (moreActions != null && moreActions.size() > 0)
      {
        if (actionSet == null)
        {
          actionSet = moreActions;
        }
        else
        {
          // copy, so the registered action set is not modified
          actionSet = new HashSet<IEventMappingAction>(actionSet);
          actionSet.addAll(moreActions);
        }
      }
    }
    if (actionSet == null || actionSet.size() == 0)
    {
      return EMPTY_ACTION_LIST;
    }
    // Copies into a new array, so callers cannot change the registered sets through the result.
    return actionSet.toArray(new IEventMappingAction[] {});
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized IEventMappingAction[] getMappingActions()
  {
    if (fAction2EventMap.size() == 0)
    {
      return EMPTY_ACTION_LIST;
    }
    // The keys of the action index are exactly the actions with at least one event, since emptied
    // sets are removed.
    return fAction2EventMap.keySet().toArray(new IEventMappingAction[] {});
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized IWidgetEvent[] getTriggerEvents(IEventMappingAction action)
  {
    Set<IWidgetEvent> eventSet = fAction2EventMap.get(action);
    if (eventSet == null || eventSet.size() == 0)
    {
      return EMPTY_EVENT_LIST;
    }    
    return eventSet.toArray(new IWidgetEvent[] {});
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized IWidgetEvent[] getTriggerEvents()
  {
    if (fEvent2ActionMap.size() == 0)
    {
      return EMPTY_EVENT_LIST;
    }
    return fEvent2ActionMap.keySet().toArray(new IWidgetEvent[] {});
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized int size()
  {
    return fMappings.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void clear()
  {
    // All three collections are cleared together to keep them consistent.
    fMappings.clear();
    fEvent2ActionMap.clear();
    fAction2EventMap.clear();
  }

  /**
   * Dumps the mappers content to the passed print writer. 
   * @param outputWriter dump target
   * @param sort <code>true</code>, to sort the contents by their natural order
   */
  public synchronized void dump(PrintWriter outputWriter, boolean sort)
  {
    Collection<IEventMapping> c;
    if (sort)
    {
      // Sorts a copy so the hash set itself is untouched. Collections.sort uses the natural order,
      // so the mappings must be mutually comparable.
      List<IEventMapping> v  = new ArrayList<IEventMapping>(fMappings);
      Collections.sort(v);
      c = v;
    }
    else
    {
      c = fMappings;
    }
    for (Iterator<?> iter = c.iterator(); iter.hasNext();)
    {
      outputWriter.println(iter.next());
    }
  }
  
  @Override
  public String toString()
  {
    // Yields the class name followed by, for example, " (12 Mappings)".
    return new StringBuilder(getClass().getName()).append(" (").append(fMappings.size()).append(" Mappings)").toString();
  }
}
