/*
 * Passes an event on to EventDispatcher.dispatch only when its source is an IRichApplication, or a
 * ULCComponent whose widget path is not pluggable; events from any other source are dropped
 * without notice. A failure inside dispatch comes back as EventDispatchException and is handled by
 * the base class.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.application.IRichApplication;
import ch.veltavan.util.IExceptionHandler;

import com.solvozo.base.application.ULCComponent;

import java.util.EventObject;

/**
 * Default ULC event listener which dispatches the incoming events of non-pluggable
 * widgets and rich applications to the {@link EventDispatcher}.
 */
public class EventDispatchAction extends AbstractEventDispatchAction
{
  private static final long serialVersionUID = 6595852902854447893L;
  protected ULCComponent fComponent;
  protected IProcessModelVersion fProcessModelVersion;

  public EventDispatchAction(ULCComponent component)
  {
    this(component, null);
  }

  public EventDispatchAction(ULCComponent component, IExceptionHandler exceptionHandler)
  {
    super(exceptionHandler);
    fComponent = component;
  }

  @Override
  protected void dispatchEvent(EventObject event, IWidgetEventAction.Spec hint) throws EventDispatchException
  {
    // Stays false for sources of any other type, and then nothing is dispatched.
    boolean doDispatch = false;
    
    Object src = event.getSource();
    if (src instanceof ULCComponent)
    {
      WidgetPath wp = new WidgetPath((ULCComponent)src);
      // Events from widgets on a pluggable path are not forwarded here.
      doDispatch = !wp.isPluggable();
    }
    else if (src instanceof IRichApplication)
    {
      doDispatch = true;
    }
    
    if (doDispatch)
    {
      // The hint is passed on unchanged from the listener method that received the event.
      EventDispatcher.dispatch(event, hint);  
    }
  }

}
