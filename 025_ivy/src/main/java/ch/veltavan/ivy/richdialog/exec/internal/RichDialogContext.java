/*
 * Gives rich dialog code one entry point that forwards the starting of tasks, dialogs and
 * processes, event mappings and switching of UI events to the panel API it wraps. It adds its own
 * logic in three places: finding a widget's validator, clicking a button in a later event cycle,
 * and exposing a user context that can be read but never replaced. The panel API given to the
 * constructor is shared by every method and by the user context built from it.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.IRichDialogContext;
import ch.veltavan.ivy.richdialog.exec.ProcessStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.RichDialogStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.TaskStartConfiguration;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContextImpl;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.panel.UiEventKind;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextApi;
import ch.veltavan.ivy.ulc.server.IULCYContainer;
import ch.veltavan.ivy.ulc.server.validation.IValidator;

import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCPollingTimer;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;

import java.lang.reflect.Method;

public class RichDialogContext implements IRichDialogContext
{
  private IRichDialogPanelAPI panelAPI;
  
  /**
   * Created once in the constructor over the same panel API, so getContext hands out this same
   * instance on every call.
   */
  private IRichDialogUserContextApi fRdUserContext;
  
  public RichDialogContext(IRichDialogPanelAPI _panelAPI)
  {
    // Checked only when assertions are enabled; otherwise a null API fails later, at the first
    // delegated call.
    assert _panelAPI != null : "Parameter _panelAPI must not be null";
    
    panelAPI = _panelAPI;
    fRdUserContext = new RichDialogUserContextImpl(panelAPI);
  }

  @Override
  public void startTask(TaskStartConfiguration startConfiguration)
  {
    panelAPI.startTask(startConfiguration);
  }
  
  @Override
  public void startRichDialog(RichDialogStartConfiguration startConfiguration)
  {
    panelAPI.startRichDialog(startConfiguration);
  }
  
  @Override
  public void startProcess(ProcessStartConfiguration startConfiguration)
  {
    panelAPI.startProcess(startConfiguration);
  }
  
  @Override
  public boolean addEventMapping(com.solvozo.base.application.ULCComponent eventSource,
                                 java.lang.String eventStartProcessName)
  {
    return panelAPI.addEventMapping(eventSource, eventStartProcessName);
  }

  @Override
  public void subscribeToSystemEvents(SystemEventCategory category)
  {
    // The panel's ULC container is cast to IRichDialogPanel, so a container of another type ends
    // in a ClassCastException rather than a subscription.
    panelAPI.getApplication().subscribeToSystemEvents(category,
        (IRichDialogPanel) panelAPI.getPanelAsUlcContainer());
  }

  @Override
  public IValidator getValidator(ULCComponent widget)
  {
    if (widget instanceof IULCYContainer)
    {
      // Containers carry their validator in their container context, so no reflection is needed
      // for them.
      return ((IULCYContainer) widget).getContainerContext().getValidator();
    }
    else
    {
      // Other widgets are searched among their public methods for the first one named
      // getValidator. A null widget fails here with a NullPointerException, since instanceof is
      // false for null.
      Method[] methods = widget.getClass().getMethods();
      for (Method method : methods)
      {
        if ("getValidator".equals(method.getName()))
        {
          try
          {
            // Invoked with no arguments: an overload that takes parameters, a result that is not
            // an IValidator, or an exception thrown inside it all end in the IllegalStateException
            // below.
            return (IValidator) method.invoke(widget);
          }
          catch (Exception ex)
          {
            throw new IllegalStateException("Calling getValidator() on widget (" + new WidgetPath(widget)
                    + ") has thrown an Exception. Is the method implemented propertly?.", ex);
          }
        }
      }
    }
    // Reached only when no public method named getValidator exists.
    throw new IllegalArgumentException("The given widget (" + new WidgetPath(widget)
          + ") has no validation implemented (getValidator()).");
  }

  @Override
  public void disableUiEventsTemporary(UiEventKind... eventKinds)
  {
    panelAPI.disableUiEventsTemporary(eventKinds);
  }

  @Override
  public void disableUiEvents(UiEventKind... eventKinds)
  {
    panelAPI.disableUiEvents(eventKinds);
  }

  @Override
  public void enableUiEvents(UiEventKind... eventKinds)
  {
    panelAPI.enableUiEvents(eventKinds);
  }

  @Override
  public boolean isUiEventEnabled(UiEventKind... eventKinds)
  {
    return panelAPI.isUiEventEnabled(eventKinds);
  }
  
  @Override
  public void clickDeferred(final ULCButton button) //in another event cycle
  {
    // one-shot timer that clicks the button later
    ULCPollingTimer timer = new ULCPollingTimer(0, new IActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            button.doClick();
          }
        });
    // With repeats off, the zero-delay timer fires a single time, so the button gets exactly one
    // click.
    timer.setRepeats(false);
    timer.start();
  }

  @Override
  public IRichDialogUserContextApi getContext()
  {
    return fRdUserContext;
  }
  
  @Override
  public void setContext(IRichDialogUserContextApi contextApi) throws IllegalAccessException
  {
    // Always throws, whatever is passed, so the context set in the constructor stays in place.
    throw new IllegalAccessException("A call to 'ivy.rd.setContext(...)' or 'ivy.rd.context = ...' " +
        "is not allowed. This is a read only property.");
  }
}
