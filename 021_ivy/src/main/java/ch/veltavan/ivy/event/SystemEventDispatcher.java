package ch.veltavan.ivy.event;

import ch.veltavan.log.Logger;
import ch.veltavan.util.CategorizedElementCollection;

import java.util.EnumSet;

/**
 * Collection to add/remove system event listeners and to send system events to registered
 * listeners
 */
public class SystemEventDispatcher 
       extends CategorizedElementCollection<SystemEventCategory, ISystemEventListener>
       implements ISystemEventDispatcher
{
  private static final Logger LOGGER = Logger.getPackageLogger(SystemEventDispatcher.class);  
  
  /**
   * Add a system event listener for multiple categories.
   * @param categories the categories
   * @param listener the listener
   */
  @Override
  public void addSystemEventListener(EnumSet<SystemEventCategory> categories,
                                     ISystemEventListener listener)
  {
    addElement(categories, listener);
  }

  /**
   * Remove a system event listener for multiple categories
   * @param categories the categories
   * @param listener the listener
   */
  @Override
  public void removeSystemEventListener(EnumSet<SystemEventCategory> categories,
                                        ISystemEventListener listener)
  {
    removeElement(categories,listener);
  }
  
  /**
   * Delivers the event to every listener registered for its category. Returns OK when none is
   * registered or none throws.
   */
  @Override
  public DispatchStatus sendSystemEvent(SystemEvent<?> event)
  {
    DispatchStatus eventDispatchStatus = DispatchStatus.OK;
    
    for(ISystemEventListener listener : getElements(event.getCategory()))
    {      
      // A throwing listener is logged and its exception recorded, and later listeners still get
      // the event. Errors are not caught and end the dispatch.
      try
      {
        listener.handleSystemEvent(event);
      }
      catch (Exception ex)
      {
        // Once any listener has failed, the result stays ERROR and collects every exception
        // thrown.
        if (eventDispatchStatus != DispatchStatus.ERROR)
        {
          eventDispatchStatus = DispatchStatus.ERROR;
        }
        
        eventDispatchStatus.addError(ex);
        LOGGER.error("System event listener ''{0}'' has thrown an exception during dispatching of system "
                + "event ''{1}''.", ex, new Object[]{listener, event});
      }
    }
    
    return eventDispatchStatus;
  }
}
