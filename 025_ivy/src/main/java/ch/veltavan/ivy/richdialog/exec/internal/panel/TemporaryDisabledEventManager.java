/*
 * Tracks, per rich dialog panel, which UI event kinds are temporarily disabled and which requests
 * disabled them. One instance is stored as a parameter of the root request of the current process
 * request and shared through it. Disabling records the request under each kind; clearing removes
 * that request from every kind and drops kinds, then panels, left with no requests. A kind
 * therefore stays disabled until every request that disabled it has cleared, and queries report
 * enabled for a panel with no entry.
 */
package ch.veltavan.ivy.richdialog.exec.internal.panel;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.ProcessRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.UiEventKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With the help of this manager temporary UI events could be disabled.
 */
public class TemporaryDisabledEventManager
{
  /**
   * Panels are removed once nothing is disabled for them, so a missing entry means everything is
   * enabled.
   */
  private Map<IRichDialogPanel, DisabledPanelAndEventManager> temporaryDisabledEvents =
          new HashMap<IRichDialogPanel, DisabledPanelAndEventManager>();
  
  // Get or create manager by RootRequest-Scope
  
  public static TemporaryDisabledEventManager getTemporaryDisabledEventManager()
  {
    // Returns null outside a ProcessRequest, so callers must check; otherwise the manager is
    // created lazily on the root request under a fixed key.
    IRequest request = MetaData.getRequest();
    
    if (request instanceof ProcessRequest)
    {
      Object requestManager =  ((ProcessRequest)request).getRootRequest().getParameter("ch.veltavan.ivy.richdialog.TemporaryDisabledEventManager");
      if (requestManager == null)
      {
        TemporaryDisabledEventManager newManager = new TemporaryDisabledEventManager();
        ((ProcessRequest)request).getRootRequest().setParameter("ch.veltavan.ivy.richdialog.TemporaryDisabledEventManager", newManager);
        return newManager;
      }
      else
      {
        return (TemporaryDisabledEventManager)requestManager;
      }
    }    
    
    return null;
  }

  
  
  /**
   * Passing no kinds disables every UiEventKind.
   */
  public void disableTemporaryUiEvents(IRichDialogPanel richDialogPanel, IRequest request, UiEventKind ... categories)
  {
    addOrCreateRDPanel(richDialogPanel).addDisabledEventKinds(request, categories);
  }

  
  
  private DisabledPanelAndEventManager addOrCreateRDPanel(IRichDialogPanel richDialogPanel)
  {
    DisabledPanelAndEventManager mng = temporaryDisabledEvents.get(richDialogPanel);
    
    if (mng == null)
    {
      mng = new DisabledPanelAndEventManager();
      temporaryDisabledEvents.put(richDialogPanel, mng);
    }
    
    return mng;
  }

  
  
  /**
   * Only the given request's entries are removed; kinds still held by other requests stay
   * disabled.
   */
  public void clearTemporaryUiEvents(IRichDialogPanel richDialogPanel, IRequest request)
  {
    DisabledPanelAndEventManager mng = temporaryDisabledEvents.get(richDialogPanel);
    if (mng != null)
    {
      mng.clearTemporaryUiEvents(request);
      
      if (!mng.hasEvents())
      {
        temporaryDisabledEvents.remove(richDialogPanel);
      }
    }
  }

  
  
  /**
   * Matches the event by its action type against the disabled kinds.
   */
  public boolean isUiEventEnabled(IRichDialogPanel richDialogPanel, UlcRuntimeEvent event)
  {
    DisabledPanelAndEventManager mng = temporaryDisabledEvents.get(richDialogPanel);
    if (mng != null)
    {
      return mng.isUiEventEnabled(event);
    }
    
    return true;
  }
  
  
  
  /**
   * With no kinds given, the answer is false as soon as any kind is disabled for the panel.
   */
  public boolean isUiEventEnabled(IRichDialogPanel richDialogPanel, UiEventKind ... events)
  {
    DisabledPanelAndEventManager mng = temporaryDisabledEvents.get(richDialogPanel);
    if (mng != null)
    {
      return mng.isUiEventEnabled(events);
    }
    
    return true;
  }
  
  
  
  // Manager classes to administrate disabled UI-Events
  
  private static class DisabledPanelAndEventManager
  {
    /**
     * Maps each disabled kind to the requests that disabled it.
     */
    Map<UiEventKind, DisabledEventAndRequestManager> events = new HashMap<UiEventKind, TemporaryDisabledEventManager.DisabledEventAndRequestManager>();
    
    /**
     * Example: with only kind A disabled, a query for (A, B) returns false, a query for (B)
     * returns true, and an empty query returns false.
     */
    public boolean isUiEventEnabled(UiEventKind[] eventCategories)
    {
      if (eventCategories == null || eventCategories.length == 0)
      {
        if (events.size() == 0)
        {
          return true;
        }
        else
        {
          return false;
        }
      }
      
      for(UiEventKind event : eventCategories)
      {
        if (events.containsKey(event))
        {
          return false;
        }
      }
      
      return true;
    }
    
    public boolean isUiEventEnabled(UlcRuntimeEvent widgetEvent)
    {
      IWidgetEventAction.Type type = widgetEvent.getWidgetEvent().getAction().getType();

      // Disabled as soon as any disabled kind maps to the event's widget event type.
      for (DisabledEventAndRequestManager event : events.values())
      {
        if (event.getEventCategory().getWidgetEventType().equals(type))
        {
          return false;
        }
      }

      return true;
    }

    public void clearTemporaryUiEvents(IRequest request)
    {
      // Kinds are collected first and removed afterwards, because removing from the map while
      // iterating its values would throw ConcurrentModificationException.
      Collection<UiEventKind> deleteEvents = new ArrayList<UiEventKind>();
      
      for (DisabledEventAndRequestManager event : events.values())
      {
        event.removeRequest(request);
        if (!event.hasRequests())
        {
          deleteEvents.add(event.getEventCategory());
        }
      }

      for (UiEventKind event : deleteEvents)
      {
        events.remove(event);
      }

    }

    public boolean hasEvents()
    {
      if (events.size() > 0)
      {
        return true;
      }
      
      return false;
    }

    public void addDisabledEventKinds(IRequest request, UiEventKind[] eventKinds)
    {
      // Null or empty means all kinds, matching the public disable method.
      if (eventKinds == null || eventKinds.length == 0)
      {
        eventKinds = UiEventKind.values();
      }
      
      for (UiEventKind eventCategory : eventKinds)
      {
        getOrCreateEvent(eventCategory).addRequest(request);
      }
      
    }
    
    private DisabledEventAndRequestManager getOrCreateEvent(UiEventKind category)
    {
      DisabledEventAndRequestManager mng = events.get(category);
      
      if (mng == null)
      {
        mng = new DisabledEventAndRequestManager(category);
        events.put(category, mng);
      }
      
      return mng;
    }
  }
  
  private static class DisabledEventAndRequestManager
  {
    UiEventKind eventCategory;
    /**
     * Duplicates are kept: a request that disabled a kind twice must clear twice, since each clear
     * removes only one occurrence.
     */
    List<IRequest> requests = new ArrayList<IRequest>();
    
    public DisabledEventAndRequestManager(UiEventKind _eventCategory)
    {
      eventCategory = _eventCategory;
    }

    public void removeRequest(IRequest request)
    {
      requests.remove(request);
    }

    public void addRequest(IRequest request)
    {
      requests.add(request);
    }

    public UiEventKind getEventCategory()
    {
      return eventCategory;
    }

    public boolean hasRequests()
    {
      if (requests.size() > 0)
      {
        return true;
      }
      return false;
    }
  }
}
